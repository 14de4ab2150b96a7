/*
 * Base for the application controller, holding the current State, a paused flag and the owning
 * midlet. setState ignores null, calls exit on the old state, then enter on the new one;
 * clearState exits the current state and drops it. pause and resume only flip the flag. Subclasses
 * supply start and the image cache through getView.
 */
package game.framework;

import app.store.ImageCache;

public abstract class Controller {

   private State state;
   private boolean paused;
   private final GameMidlet midlet;
   
   public Controller(GameMidlet midlet)
   {
      this.midlet = midlet;
   }
   
   public void clearState() {
      if(state != null) {
         state.exit();
      }
      state = null;
   }
   
   public final void setState(State s) {
      if(s == null) {
         return;
      }
      if(state != null) {
         state.exit();
      }
      state = s;
      state.enter(this);
   }
   
   public final State getState() {
      return state;
   }
   
   public final boolean isPaused() {
      return paused;
   }
   
   public final void pause() {
      paused = true;
   }
   
   public final void resume() {
      paused = false;
   }
   
   public final GameMidlet getMidlet() {
      return midlet;
   }
   
   public abstract ImageCache getView();
   public abstract void start();

   public final void quit() {
      midlet.terminate();
   }

}
