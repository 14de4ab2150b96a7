/*
 * Shows a preloader image centred on white and moves to the splash screen after three seconds or
 * at the first key press. enter cancels any earlier timer before scheduling a PreloadTimeoutTask.
 * cancelPreload stops the timer before calling showSplash. exit clears the timer and controller,
 * so a task that fires later does nothing.
 */
package app.ui;

import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.game2.GameMidlet;
import game.framework.Controller;
import game.framework.State;

public class PreloaderCanvas extends FullCanvas implements State {

	private Image image;
	private Controller controller;
	private Timer timer;

	public final void enter(Controller c) {
		controller = c;
		try {
			image = controller.getView().takeImage("preloader", false);
		} catch (Exception e) {
		}
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		TimerTask task = new PreloadTimeoutTask(this);
		timer.schedule(task, 3000);
		Display.getDisplay(controller.getMidlet()).setCurrent(this);
	}

	public final void keyPressed(int k) {
		cancelPreload();
	}

	private void cancelPreload() {
		if (timer != null) {
			timer.cancel();
		}
		// controller is null after exit, so a late call does not switch screens.
		if (controller != null) {
			((GameMidlet)controller).showSplash();
		}
	}

	public final void exit() {
		image = null;
		controller = null;
		timer = null;
		System.gc();
	}

	protected final void paint(Graphics g) {
		// Nothing is drawn, not even the white background, while the image is missing.
		if (image != null) {
			int x = getWidth() / 2 - image.getWidth() / 2;
			int y = getHeight() / 2 - image.getHeight() / 2;
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Gives package-level access to the private timer for PreloadTimeoutTask.
	 */
	final static Timer getTimer(PreloaderCanvas preloader) {
		return preloader.timer;
	}

	final static void cancelPreloadOf(PreloaderCanvas preloader) {
		preloader.cancelPreload();
	}

}
