/*
 * Passes MIDlet lifecycle calls to its Controller: start, pause, and clearState on destroy, with
 * any exception printed. setController must be called before the platform calls startApp.
 * terminate runs destroyApp itself, notifies the platform, then drops the controller.
 */
package game.framework;

import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
   private Controller controller;
   
   public final void setController(Controller c) {
      controller = c;
   }
   
   /**
    * Falls back to defaultValue only when the property is absent.
    */
   public final String getPropertyOr(String key, String defaultValue) {
      String value = getAppProperty(key);
      return value == null ? defaultValue : value;
   }
   
   public final void startApp() {
      controller.start();
   }

   public final void pauseApp() {
      controller.pause();
   }

   public final void destroyApp(boolean unconditional) {
      try {
         controller.clearState();
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   public final void terminate() {
      destroyApp(true);
      notifyDestroyed();
      controller = null;
   }

}
