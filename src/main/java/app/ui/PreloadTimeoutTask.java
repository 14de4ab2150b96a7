/*
 * Timer task that ends the preloader when it fires, but only while the preloader still holds a
 * timer.
 */
package app.ui;

import java.util.TimerTask;

class PreloadTimeoutTask extends TimerTask {

	private final PreloaderCanvas owner;

	PreloadTimeoutTask(PreloaderCanvas preloader) {
		owner = preloader;
	}

	public final void run() {
		if (PreloaderCanvas.getTimer(owner) != null) {
			PreloaderCanvas.cancelPreloadOf(owner);
		}
	}
}
