/*
 * Runs the frame loop on the thread that GameCanvas reports, and stops once that thread changes.
 * While paused, it sleeps 50 ms and flags a full repaint for when play resumes. Otherwise it
 * advances a frame and repaints synchronously, then lets the screen tick or sleeps for speedFactor
 * milliseconds.
 */
package app.game2;


class GameLoop implements Runnable {

   private final GameCanvas game;

   GameLoop(GameCanvas g)
   {
      game = g;
   }

   public final void run()
   {
      while(Thread.currentThread() == GameCanvas.getThread(game)) {
         if(game.midlet.isPaused()) {
            try {
               Thread.sleep(50L);
            } catch(Exception e) {}
            GameCanvas.getBoard(game).markDirty();
            continue;
         }
         GameCanvas.nextFrame(game);
         game.canvas.repaint();
         // Blocks until the paint finishes, so the next frame never starts while one is still
         // being drawn.
         game.canvas.serviceRepaints();
         try {
            if(GameCanvas.getScreen(game) != null) {
               GameCanvas.getScreen(game).tick();
            } else {
               Thread.sleep(game.speedFactor);
            }
         } catch(Exception e) {}
      }
   }

}
