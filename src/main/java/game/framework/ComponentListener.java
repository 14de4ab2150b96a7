package game.framework;

public interface ComponentListener {  // Event callback for components
    /**
     * Sole callback; implementations must accept any Component subclass.
     */
    void handle(Component c);
}
