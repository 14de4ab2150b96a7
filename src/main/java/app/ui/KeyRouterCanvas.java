/*
 * Full-screen canvas that sends painting and key events to the GameCanvas set through handle.
 * handle must be called before any event arrives, because every handler uses game. Softkey 1
 * toggles pause, softkey 2 opens the game menu, and any other key goes to the game.
 */
package app.ui;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

import app.game2.GameCanvas;
import game.framework.Component;
import game.framework.ComponentListener;

/**
 * Key listener canvas. This listener redirects events to the
 * special {@link game.framework.Component Component}
 * @see game.framework.Component
 */
public class KeyRouterCanvas extends FullCanvas implements ComponentListener {

	/**
	 * Redirections canvas.
	 */
	public GameCanvas game;

	protected final void keyPressed(int k) {
		if (k == FullCanvas.KEY_SOFTKEY1) {
			if (game.midlet.isPaused()) {
				game.midlet.resume();
			} else {
				game.midlet.pause();
			}
			// The repaint is serviced at once, so the new pause state shows before the handler
			// returns.
			repaint();
			serviceRepaints();
		} else if (k == FullCanvas.KEY_SOFTKEY2) {
			game.openMenu();
		} else {
			// While paused, any other key only resumes and is not passed to the game.
			if (game.midlet.isPaused()) {
				game.midlet.resume();
			} else {
				game.keyPressed(k);
			}
		}
	}

	protected final void keyReleased(int k) {
		game.keyReleased(k);
	}

	protected final void paint(Graphics g) {
		game.paint(g);
	}

	protected final void showNotify() {
		repaint();
		serviceRepaints();
	}

	protected final void hideNotify() {
		// Hiding the canvas pauses the midlet unless the game has already stopped.
		if (!game.isStopped()) {
			game.midlet.pause();
		}
	}

	public final void handle(Component handler) {
		game = (GameCanvas) handler;
	}

}
