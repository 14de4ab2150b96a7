/*
 * Full-screen canvas that draws a short label in black, centred horizontally by its measured width
 * and vertically by the font's baseline position.
 */
package app.ui;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LoadingCanvas extends FullCanvas {

	protected final void paint(Graphics g) {
		String loadingLabel = "...";
		int textWidth = Font.getDefaultFont().stringWidth(loadingLabel);
		g.setColor(0);
		g.drawString(loadingLabel, (getWidth() - textWidth) / 2, (getHeight() - Font
				.getDefaultFont().getBaselinePosition()) / 2, Graphics.LEFT
				| Graphics.TOP);
	}
}
