/*
 * Acts as the game's play state: it owns the board and level progress and keeps one Drawable
 * screen that paint delegates to. startGame resets the board, picks the next screen and starts a
 * thread running a GameLoop. completeLevel advances progress and picks a screen again: a
 * LevelBanner while levels remain, otherwise a congratulation iris. The static accessors let the
 * package's screens and loop read and change private fields such as the frame count and the
 * running and won flags, and isStopped reports true once stopGame or stop has nulled the thread
 * reference.
 */
package app.game2;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.framework.Component;
import game.framework.Controller;
import game.framework.State;
import game.sprite.Drawable;

public class GameCanvas extends Component implements State {
	public final Canvas canvas;
	/**
	 * Milliseconds each DelayScreen tick sleeps; GameMidlet parses it from the Speed-factor
	 * property with "50" as the fallback.
	 */
	public final int speedFactor;
	private final LevelProgress progress;
	private final GameBoard board;
	public GameMidlet midlet;
	private Thread gameThread;
	/**
	 * Shared font used by LevelBanner both to measure its banner box and to draw the level text.
	 */
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private int frameCount;
	private boolean won;
	private boolean running;
	/**
	 * Current phase drawn by paint; while null, only the frame border is drawn.
	 */
	private Drawable screen;

	public GameCanvas(int speedFactor, Canvas canvas, GameMidlet midlet) {
		this.speedFactor = speedFactor;
		this.canvas = canvas;
		this.midlet = midlet;
		progress = new LevelProgress();
		board = new GameBoard(this);
	}

	public final void keyPressed(int keyCode) {
		board.keyPressed(keyCode);
	}

	public final void keyReleased(int keyCode) {
		board.keyReleased(keyCode);
	}

	/**
	 * Ignored while running is false, which an IrisTransition sets from its construction until its
	 * final tick.
	 */
	public final void openMenu() {
		if (running) {
			midlet.showMenu();
		}
	}

	private void loadBoard() {
		board.loadTiles();
	}

	public final void paint(Graphics g) {
		if (screen != null) {
			screen.paint(g);
		}
		// The paused overlay covers the screen with blue, puts the cont and menu images in the
		// bottom corners and centres the paused image; an exception skips whatever part of the
		// overlay remains.
		if (midlet.isPaused() && running) {
			try {
				g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
				g.setColor(0x2F0BDA);
				g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
				Image imageSoft = midlet.getView().takeImage("cont", false);
				int imageX = 3;
				// Both soft-key images share this top edge, which puts the bottom of the first
				// image 2 pixels above the canvas bottom.
				int imageY = canvas.getHeight() - imageSoft.getHeight() - 2;
				g.drawImage(imageSoft, imageX, imageY, Graphics.LEFT | Graphics.TOP);
				imageSoft = midlet.getView().takeImage("menu", false);
				g.drawImage(imageSoft, canvas.getWidth() - imageSoft.getWidth() - 4, imageY, Graphics.LEFT | Graphics.TOP);
				imageSoft = midlet.getView().takeImage("paused", false);
				g.drawImage(imageSoft, canvas.getWidth() / 2 - imageSoft.getWidth() / 2, canvas.getHeight() / 2 - imageSoft.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
			}
			catch (Exception ex) {}
		}
		// The clip is reset because screens narrow it (IrisTransition clips to its box), so the
		// black border spans the full canvas.
		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		g.setColor(0);
		g.drawRect(0, 0, canvas.getWidth() - 1, canvas.getHeight() - 1);
	}

	public final void setScreen(Drawable drawable) {
		screen = drawable;
	}

	/**
	 * The board is reset and won cleared before the screen is chosen, so a LevelBanner built here
	 * takes its direct slide-in path rather than the score tally.
	 */
	private void startGame() {
		frameCount = 0;
		board.reset();
		won = false;
		showNextScreen();
		running = true;
		gameThread = new Thread(new GameLoop(this));
		gameThread.start();
	}

	public final void restartLevel() {
		try {
			board.newGame(progress);
		}
		catch (Exception ex) {}
	}

	/**
	 * Values below 1 become 1; there is no upper bound, so a level above levelCount makes
	 * showNextScreen choose the congratulation iris.
	 */
	public final void setLevel(int level) {
		if (level < 1) {
			level = 1;
		}
		progress.setCurrentLevel(level);
	}

	public final LevelProgress getProgress() {
		return progress;
	}

	public final void completeLevel() {
		// With won set, the next LevelBanner plays the closing box and score tally before showing
		// the new level.
		won = true;
		progress.advance();
		showNextScreen();
	}

	private void showNextScreen() {
		// Progress is saved only when a level remains; with levelCount 10, finishing level 10
		// advances to 11 and shows the congratulation iris without saving.
		if (progress.getCurrentLevel() <= LevelProgress.levelCount) {
			progress.save();
			setScreen(new LevelBanner(this));
		}
		else {
			setScreen(new IrisTransition(this, "congratulation"));
		}
	}

	public final void showGameOver() {
		setScreen(new IrisTransition(this, "game_o"));
	}

	/**
	 * Clears the board and drops the thread reference without interrupting the thread; isStopped
	 * then returns true.
	 */
	public final void stopGame() {
		board.clearBoard();
		gameThread = null;
	}

	public final void exit() {
		// Does nothing while paused, so leaving for the pause menu keeps the board and thread for
		// later.
		if (midlet == null || midlet.isPaused()) {
			return;
		}
		stopGame();
	}

	public final void enter(Controller controller) {
		// Tiles load only on the first entry, and a failure there is swallowed. An unpaused entry
		// starts a fresh game, while a paused entry only calls markDirty on the board.
		if (firstEnter) {
			try {
				loadBoard();
			}
			catch (Exception ex) {}
			firstEnter = false;
		}
		if (!midlet.isPaused()) {
			startGame();
		}
		else {
			board.markDirty();
		}
		Display.getDisplay(midlet.getMidlet()).setCurrent(canvas);
	}

	public final void stop() {
		stopGame();
		gameThread = null;
	}

	public final boolean isStopped() {
		return gameThread == null;
	}

	/**
	 * These setters return the value they store.
	 */
	static final boolean setRunning(GameCanvas gameCanvas, boolean running) {
		gameCanvas.running = running;
		return running;
	}

	static final GameBoard getBoard(GameCanvas gameCanvas) {
		return gameCanvas.board;
	}

	static final LevelProgress getProgressOf(GameCanvas gameCanvas) {
		return gameCanvas.progress;
	}

	static final boolean isWon(GameCanvas gameCanvas) {
		return gameCanvas.won;
	}

	static final boolean setWon(GameCanvas gameCanvas, boolean won) {
		gameCanvas.won = won;
		return won;
	}

	static final int getFrameCount(GameCanvas gameCanvas) {
		return gameCanvas.frameCount;
	}

	static final Thread getThread(GameCanvas gameCanvas) {
		return gameCanvas.gameThread;
	}

	static final int nextFrame(GameCanvas gameCanvas) {
		// Post-increment: returns the count from before this call.
		return gameCanvas.frameCount++;
	}

	static final Drawable getScreen(GameCanvas gameCanvas) {
		return gameCanvas.screen;
	}

	/**
	 * Stays true until the first enter has tried to load the tiles.
	 */
	private boolean firstEnter = true;
}
