/*
 * Contract for objects that advance through tick and render through paint.
 */
package game.sprite;

import javax.microedition.lcdui.Graphics;

public interface Drawable {
   void tick();
   void paint(Graphics g);
}
