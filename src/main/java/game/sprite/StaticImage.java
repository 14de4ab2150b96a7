/*
 * Copies one cell of a sheet into its own image at construction, so each later draw blits only
 * that cell. For 12-pixel cells, column 3 starts at pixel 36, shifted further by offX and offY.
 */
package game.sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StaticImage {

   private final Image image;

   public StaticImage(Image src, int imgX, int imgY, byte cellWidth, byte cellHeight, int offX, int offY)
   {
      Image img = Image.createImage(cellWidth, cellHeight);
      Graphics g = img.getGraphics();
      g.drawImage(src, -offX - imgX * cellWidth, -offY - imgY * cellHeight, Graphics.TOP | Graphics.LEFT);
      image = img;
   }

   public final void draw(Graphics graphics, int tx, int ty)
   {
      graphics.drawImage(image, tx, ty, Graphics.TOP | Graphics.LEFT);
   }

}
