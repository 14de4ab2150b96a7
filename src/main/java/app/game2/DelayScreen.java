/*
 * Drives the play phase: each paint draws the board at the current frame count, and each tick
 * sleeps for the canvas speed factor in milliseconds.
 */
package app.game2;

import javax.microedition.lcdui.Graphics;

import game.sprite.Drawable;

class DelayScreen implements Drawable {
	private final GameCanvas owner;

	DelayScreen(GameCanvas gameCanvas) {
		owner = gameCanvas;
		// Turns the board timer on, which LevelBanner switches off while a level is introduced.
		GameCanvas.getBoard(gameCanvas).timed = true;
	}

	public final void paint(Graphics g) {
		GameCanvas.getBoard(owner).render(g, GameCanvas.getFrameCount(owner));
	}

	public final void tick() {
		try {
			Thread.sleep(owner.speedFactor);
		}
		catch (Exception ex) {}
	}
}
