package app.game2;

import game.framework.Controller;

class GameLoop implements Runnable {

   private final GameCanvas game;

   GameLoop(GameCanvas g)
   {
      game = g;
   }

   public final void run()
   {
      while(Thread.currentThread() == GameCanvas.getThread(game)) {
         if(((Controller) game.midlet).isPaused()) {
            try {
               Thread.currentThread();
               Thread.sleep(50L);
            } catch(Exception e) {}
            GameCanvas.getBoard(game).markDirty();
            continue;
         }
         GameCanvas.nextFrame(game);
         game.canvas.repaint();
         game.canvas.serviceRepaints();
         try {
            if(GameCanvas.getScreen(game) != null) {
               GameCanvas.getScreen(game).tick();
            } else {
               Thread.currentThread();
               Thread.sleep(game.speedFactor);
            }
         } catch(Exception e) {}
      }
   }

}
