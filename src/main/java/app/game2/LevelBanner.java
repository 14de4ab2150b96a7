/*
 * Runs the between-level sequence as a state machine that advances one step per paint, with tick
 * choosing the frame delay. State -1 starts the new level's board. After a win it goes to 0, a
 * growing blue box, then -2, a score tally, then -3, a pause; otherwise it goes straight to 1.
 * State 1 slides a box with the level text across the screen, 2 shrinks a blue box to reveal the
 * board, and 3 hands over to a DelayScreen for play.
 */
package app.game2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.sprite.Drawable;

class LevelBanner implements Drawable {
	/**
	 * initX and initY serve as box offsets in states 0 and 2 and as the score panel's position in
	 * -2.
	 */
	private int initX, initY, boxWidth, boxHeight;
	/**
	 * boxLeft and boxTop hold the canvas centre; boxRight and boxBottom are the banner's width and
	 * height, not edges.
	 */
	private int left, top, boxLeft, boxTop, boxRight, boxBottom;
	private int flashCounter;
	private String text;
	private byte state;
	private Image scoreLabel;
	private final GameCanvas gameCanvas;

	public LevelBanner(GameCanvas gameCanvas) {
		this.gameCanvas = gameCanvas;
		boxLeft = gameCanvas.canvas.getWidth() / 2;
		boxTop = gameCanvas.canvas.getHeight() / 2;
		initX = boxLeft;
		initY = boxTop;
		// String 32, a space and the current level number.
		text = new StringBuffer().append(((TextBundle)gameCanvas.midlet.getView()).getString(32)).append(" ").append(GameCanvas.getProgressOf(gameCanvas).getCurrentLevel()).toString();
		boxRight = GameCanvas.font.stringWidth(text) + 10;
		boxBottom = GameCanvas.font.getHeight() + 4;
		// The banner starts just off the left edge and is centred vertically.
		left = -boxRight;
		top = boxTop - boxBottom / 2;
		state = -1;
		// Stops the board timer and copies its remaining value, which the tally turns into points.
		GameCanvas.getBoard(gameCanvas).timed = false;
		flashCounter = GameCanvas.getBoard(gameCanvas).timer;
	}

	public final void paint(Graphics g) {
		try {
			g.setColor(0x2F0BDA);
			switch (state) {
				case 0: {
					// The box grows 4 pixels per side until both offsets are negative, then the
					// tally starts.
					if (initX < 0 && initY < 0) {
						state = -2;
						break;
					}
					initX -= 4;
					initY -= 4;
					boxWidth = gameCanvas.canvas.getWidth() - initX * 2;
					boxHeight = gameCanvas.canvas.getHeight() - initY * 2;
					g.fillRect(initX, initY, boxWidth, boxHeight);
					break;
				}
				case 1: {
					if (left < gameCanvas.canvas.getWidth()) {
						// Each step is a quarter of the distance to the centred position, minimum
						// 1 pixel. With width 176 and banner width 60, the target is 58 and left
						// goes -60, -31, -9, 7, so the banner slows near the centre and speeds up
						// again once past it.
						int dx = Math.abs(boxLeft - boxRight / 2 - left) / 4;
						if (dx < 1) {
							dx = 1;
						}
						left += dx;
						g.setColor(0x2F0BDA);
						g.fillRect(0, 0, gameCanvas.canvas.getWidth(), gameCanvas.canvas.getHeight());
						g.setFont(GameCanvas.font);
						g.setColor(0x33D1FF);
						g.fillRect(left, top, boxRight, boxBottom);
						g.setColor(0);
						g.drawString(text, left + 6, top + 3, Graphics.LEFT | Graphics.TOP);
						g.drawRect(left, top, boxRight, boxBottom);
						break;
					}
					state = 2;
					// Offsets restart at 0 so that state 2 shrinks the box from full screen toward
					// the centre.
					initX = 0;
					initY = 0;
					break;
				}
				case 2: {
					// Each frame redraws the background and board, then covers the middle with a
					// box that shrinks by 4 per side, revealing the board from the edges inward.
					if (initX < gameCanvas.canvas.getWidth() / 2 && initY < gameCanvas.canvas.getHeight() / 2) {
						GameCanvas.getBoard(gameCanvas).drawBackground(g);
						initX += 4;
						initY += 4;
						boxWidth = gameCanvas.canvas.getWidth() - initX * 2;
						boxHeight = gameCanvas.canvas.getHeight() - initY * 2;
						GameCanvas.getBoard(gameCanvas).render(g, GameCanvas.getFrameCount(gameCanvas));
						g.setClip(0, 0, gameCanvas.canvas.getWidth(), gameCanvas.canvas.getHeight());
						g.setColor(0x2F0BDA);
						g.fillRect(initX, initY, boxWidth, boxHeight);
						break;
					}
					state = 3;
					break;
				}
				case -1: {
					// The level's board is loaded before any drawing; won chooses the tally path
					// or the direct slide-in and is then cleared so it affects one transition
					// only.
					GameCanvas.getBoard(gameCanvas).newGame(GameCanvas.getProgressOf(gameCanvas));
					if (GameCanvas.isWon(gameCanvas)) {
						state = 0;
					}
					else {
						state = 1;
					}
					GameCanvas.setWon(gameCanvas, false);
					break;
				}
				case 3: {
					gameCanvas.setScreen(new DelayScreen(gameCanvas));
					break;
				}
				case -2: {
					// Each frame turns one timer unit into 5 points; a timer of 12 takes 12 frames
					// of 200 ms and adds 60.
					if (flashCounter > 0) {
						GameCanvas.getBoard(gameCanvas).score += 5;
						--flashCounter;
					}
					else {
						state = -3;
					}
					try {
						if (scoreLabel == null) {
							scoreLabel = gameCanvas.midlet.getView().takeImage("score", false);
						}
						GameCanvas.getBoard(gameCanvas).digits.setValue(GameCanvas.getBoard(gameCanvas).score);
						boxWidth = GameCanvas.getBoard(gameCanvas).digits.getWidth() + scoreLabel.getWidth() + 3;
						// Centres the label-and-digits panel on the canvas, with 3 pixels between
						// label and digits.
						initX = boxLeft - boxWidth / 2;
						initY = boxTop - GameCanvas.getBoard(gameCanvas).digits.getHeight() / 2;
						GameCanvas.getBoard(gameCanvas).digits.setPosition(initX + scoreLabel.getWidth() + 3, initY);
						g.setColor(0x33D1FF);
						g.fillRect(initX - 2, initY - 2, boxWidth + 4, GameCanvas.getBoard(gameCanvas).digits.getHeight() + 4);
						g.drawImage(scoreLabel, initX, initY + 1, Graphics.LEFT | Graphics.TOP);
						GameCanvas.getBoard(gameCanvas).digits.paint(g);
						g.setColor(0xFFFFFF);
						g.drawRect(initX - 2, initY - 2, boxWidth + 4, GameCanvas.getBoard(gameCanvas).digits.getHeight() + 4);
					}
					catch (Exception ex) {
						// If the label image or digit layout fails, the tally skips straight to
						// the pause.
						state = -3;
					}
					break;
				}
			}
		}
		catch (Exception ex) {}
	}

	public final void tick() {
		try {
			if (state == -2) {
				Thread.sleep(200L);
			}
			else if (state == -3) {
				// Holds the final score for 1.5 seconds before the level text slides in.
				Thread.sleep(1500L);
				state = 1;
			}
			else {
				Thread.sleep(30L);
			}
		}
		catch (Exception ex) {}
	}
}
