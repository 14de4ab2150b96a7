/*
 * Splash screen that loads every theme image in execute, one worker step per image, while paint
 * draws a progress bar and onProgress repaints. After loading finishes, the left or middle softkey
 * opens the menu and the right softkey quits. pressState records which half of the two-part button
 * image to draw while a key is held.
 */
package app.ui;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.game2.GameMidlet;
import app.thread.ProgressListener;
import app.thread.ProgressWorker;
import game.framework.Controller;
import game.framework.State;

public class SplashCanvas extends FullCanvas implements State,
ProgressListener {

	private ProgressWorker worker;
	private GameMidlet controller;
	private Image background;
	private Image button;
	private int buttonY;
	private byte pressState;

	public final void enter(Controller c) {
		controller = (GameMidlet) c;
		try {
			background = controller.getView().takeImage("splash", false);
			button = controller.getView().takeImage("splash_butt", false);
			// The button sits one pixel above the bottom edge. If an image fails to load, buttonY
			// stays 0.
			buttonY = getHeight() - button.getHeight() - 1;
		} catch (Exception e) {
		}
		// -1 means no key is held, so paint draws no button half.
		pressState = -1;
		worker = new ProgressWorker(this);
		// One step per theme name, matching the steps execute makes.
		worker.setMax((controller.themeNames.length));
		Display.getDisplay(controller.getMidlet()).setCurrent(this);
		worker.start();
	}

	public final void exit() {
		background = null;
		System.gc();
	}

	protected final void paint(Graphics g) {
		if (background != null) {
			g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
		}
		// The bar sits 14 pixels above the button, and its fill is inset by 2 pixels and scaled by
		// progress over max. For example, on a 128-wide screen at 3 of 6 steps the fill is 57
		// pixels.
		int y = buttonY - 14;
		if (worker != null && !worker.isFinished()) {
			g.setColor(0x3165AD);
			g.drawRect(5, y, getWidth() - 10, 7);
			g.fillRect(7, y + 2, (getWidth() - 14) * worker.getProgress()
					/ worker.getMax(), 4);
		}
		int buttonLockedX;
		switch (pressState) {
		case 0: // left button held
			buttonLockedX = 2;
			// The clip keeps drawing to the left half of the button image.
			g.setClip(buttonLockedX, buttonY, button.getWidth() / 2, button
					.getHeight());
			g.drawImage(button, buttonLockedX, buttonY, Graphics.LEFT
					| Graphics.TOP);
			break;
		case 1: // right button held
			buttonLockedX = getWidth() - 2 - button.getWidth() / 2;
			g.setClip(buttonLockedX, buttonY, button.getWidth() / 2, button
					.getHeight());
			// Shifting left by half the width moves the image's right half into the clipped area
			// at the right edge.
			buttonLockedX = buttonLockedX - button.getWidth() / 2;
			g.drawImage(button, buttonLockedX, buttonY, Graphics.LEFT
					| Graphics.TOP);
			break;
		}
	}

	public final void onProgress() {
		repaint();
	}

	public final void execute() {
		int i;
		try {
			for (i = 0; i < controller.themeNames.length; i++) {
				// The returned image is not kept here. Any exception ends the loop early, and the
				// final repaint still runs.
				controller.getView().getImage(controller.themeNames[i], false);
				worker.step();
				Thread.sleep(50);
			}
		} catch (Exception e) {
		}
		repaint();
	}

	protected final void keyPressed(int k) {
		// Presses are ignored until loading has finished and the button image exists.
		if (worker != null && worker.isFinished() && button != null) {
			if (k == FullCanvas.KEY_SOFTKEY3 || k == FullCanvas.KEY_SOFTKEY1) {
				pressState = 0;
			} else if (k == FullCanvas.KEY_SOFTKEY2) {
				pressState = 1;
			}
			repaint();
			serviceRepaints();
		}
	}

	protected final void keyReleased(int k) {
		// A release acts without checking button, so the softkeys still work if the button image
		// failed to load.
		if (worker != null && worker.isFinished()) {
			if (k == FullCanvas.KEY_SOFTKEY3 || k == FullCanvas.KEY_SOFTKEY1) {
				controller.showMenu();
			} else if (k == FullCanvas.KEY_SOFTKEY2) {
				controller.quit();
			}
			pressState = -1;
		}
	}

}
