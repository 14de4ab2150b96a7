package game.framework;

/**
 * Declares no members; subclasses supply all behaviour.
 */
public abstract class Component {}  // Base component class
