/*
 * Draws an integer as a row of digit cells cut from a source image, where digit d uses the d-th
 * cell counted row by row. setValue splits the number into decimal digits, sets the width to digit
 * count × cell width, and draws them into an offscreen strip that paint blits. The strip is
 * recreated only when the digit count changes and is otherwise redrawn in place; toDigits sets
 * needsRebuild, so it must run before rebuild.
 */
package game.sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DigitImage extends Layer {

   private final Image sourceImage;
   private Image stripImage;
   private short cellCount;
   private short[] cellX;
   private short[] cellY;
   private int value;
   private byte[] digits;
   private final short cellWidth;
   private boolean needsRebuild;

   public DigitImage(Image source, int cellW, int cellH)
   {
      super(cellW, cellH);
      // The source must divide exactly into cells; a 70×10 strip with 7×10 cells, for example,
      // yields cells 0 to 9.
      if(cellW < 1 || cellH < 1 || source.getWidth() % cellW != 0 || source.getHeight() % cellH != 0) {
         throw new IllegalArgumentException();
      }
      cellWidth = (short) cellW;
      sourceImage = source;
      initCells((short) cellW, (short) cellH);
      setValue(0);
   }

   public final void paint(Graphics g)
   {
      if(g == null) {
         throw new NullPointerException();
      }
      if(visible) {
         g.drawImage(stripImage, x, y, Graphics.TOP | Graphics.LEFT);
      }
   }

   public final void setValue(int numberValue)
   {
      value = numberValue;
      digits = toDigits(value);
      // Width must be updated before rebuild, which sizes a new strip from it.
      width = cellWidth * digits.length;
      rebuild();
   }

   private final void rebuild()
   {
      if(needsRebuild) {
         stripImage = Image.createImage(width, height);
         needsRebuild = false;
      }
      Graphics g = stripImage.getGraphics();
      drawDigits(g);
   }

   private final void drawDigits(Graphics g)
   {
      int dx = 0;
      for(int i = 0; i < digits.length; i++) {
         if(i > 0) {
            dx += cellWidth;
         }
         g.setClip(dx, 0, cellWidth, getHeight());
         // The sheet is shifted so the wanted cell lands at dx under the clip; for digit 3 at
         // cellX 21 and dx 7, the sheet is drawn at x = −14.
         int rx = dx - cellX[digits[i]];
         int ry = -cellY[digits[i]];
         g.drawImage(sourceImage, rx, ry, Graphics.TOP | Graphics.LEFT);
      }
   }

   private void initCells(short cw, short ch)
   {
      int imageWidth = sourceImage.getWidth();
      int imageHeight = sourceImage.getHeight();
      cellCount = (short)((imageWidth / cw) * (imageHeight / ch));
      cellX = new short[cellCount];
      cellY = new short[cellCount];
      int idx = 0;
      for(short dy = 0; dy < imageHeight; dy += ch) {
         for(short dx = 0; dx < imageWidth; dx += cw) {
            cellX[idx] = dx;
            cellY[idx] = dy;
            idx++;
         }
      }
   }

   private byte[] toDigits(int n)
   {
      int digitCount = String.valueOf(n).length();
      // Compares against the previous digits array before setValue replaces it, and the first call
      // (with digits still null) always forces a new strip.
      needsRebuild = this.digits == null || digitCount != this.digits.length;
      byte[] result = new byte[digitCount];
      int divisor = 1;
      int temp = 0;
      for(int i = digitCount - 1; i >= 0; i--) {
         temp = divisor;
         divisor *= 10;
         // Takes one digit per pass, from the right; for 407 this gives 7, then 7 / 10 = 0, then
         // 407 / 100 = 4, so the result is [4, 0, 7].
         result[i] = (byte)(Math.abs(n % divisor) / temp);
      }
      return result;
   }

}
