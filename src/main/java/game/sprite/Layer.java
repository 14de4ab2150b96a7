/*
 * Base for a positioned rectangle with a visibility flag, starting visible at (0, 0). Negative
 * sizes are rejected only at construction; subclasses can change the fields directly, as
 * DigitImage does with width.
 */
package game.sprite;

public abstract class Layer {

   protected int x, y;
   protected int width, height;
   boolean visible;

   protected Layer(int w, int h) {
      if(w < 0 || h < 0) {
         throw new IllegalArgumentException();
      }
      width = w;
      height = h;
      visible = true;
   }
   
   public final void setPosition(int dx, int dy) {
      x = dx;
      y = dy;
   }
   
   public final void move(int dx, int dy) {
      x += dx;
      y += dy;
   }
   
   public final int getX() {
      return x;
   }
   
   public final int getY() {
      return y;
   }
   
   public final int getWidth() {
      return width;
   }
   
   public final int getHeight() {
      return height;
   }
   
   public final void setVisible(boolean v) {
      visible = v;
   }
   
   public final boolean isVisible() {
      return visible;
   }

}
