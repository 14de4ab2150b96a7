/*
 * Callbacks from Controller: enter when a state becomes current, and exit when it is replaced or
 * cleared.
 */
package game.framework;

public interface State {
    void enter(Controller controller);
    void exit();
}
