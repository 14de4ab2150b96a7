/*
 * Ends a run with a blue box that grows from the centre and shows a centred image, such as game
 * over or congratulation, clipped to the box. paint widens the box by 4 pixels per side each frame
 * until both offsets are negative, then drops the image and enters the finished state. In the
 * finished state, tick sleeps 2 seconds and shows the score screen, whereas while the box grows it
 * sleeps 20 ms per frame.
 */
package app.game2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.sprite.Drawable;

class IrisTransition implements Drawable {
	private int boxX, boxY, boxWidth, boxHeight;
	private Image image;
	private byte state;
	private final GameCanvas gameCanvas;

	IrisTransition(GameCanvas gameCanvas, String imageName) {
		this.gameCanvas = gameCanvas;
		// Clearing running makes openMenu ignore requests until the finishing tick restores it.
		GameCanvas.setRunning(gameCanvas, false);
		Image image = null;
		try {
			image = gameCanvas.midlet.getView().takeImage(imageName, false);
		}
		catch (Exception ex) {
		}
		this.image = image;
		boxX = gameCanvas.canvas.getWidth() / 2;
		boxY = gameCanvas.canvas.getHeight() / 2;
		state = 0;
	}

	public final void paint(Graphics g) {
		if (state == 0 && (boxX >= 0 || boxY >= 0)) {
			g.setColor(0x2F0BDA);
			boxX -= 4;
			boxY -= 4;
			// On a 176x208 canvas the first frame gives boxX 84 and boxY 100, so the box is 8 by
			// 8.
			boxWidth = gameCanvas.canvas.getWidth() - boxX * 2;
			boxHeight = gameCanvas.canvas.getHeight() - boxY * 2;
			g.fillRect(boxX, boxY, boxWidth, boxHeight);
			g.setClip(boxX, boxY, boxWidth, boxHeight);
			g.drawImage(image, gameCanvas.canvas.getWidth() / 2 - image.getWidth() / 2, gameCanvas.canvas.getHeight() / 2 - image.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
		}
		else {
			image = null;
			state = 1;
		}
	}

	public final void tick() {
		if (state == 0) {
			try {
				Thread.sleep(20L);
			}
			catch (Exception ex1) {
			}
		}
		else {
			try {
				// The image reference is already dropped, so collection before the 2-second pause
				// can reclaim it.
				System.gc();
				Thread.sleep(2000L);
			}
			catch (Exception ex) {}
			gameCanvas.midlet.resume();
			// After the pause, the board's score goes to the score form and running is set again.
			gameCanvas.midlet.showScore(GameCanvas.getBoard(gameCanvas).score);
			GameCanvas.setRunning(gameCanvas, true);
		}
	}
}
