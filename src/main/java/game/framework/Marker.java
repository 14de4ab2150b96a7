/*
 * Empty interface; implementing it adds no methods or behaviour.
 */
package game.framework;

public interface Marker {
}
