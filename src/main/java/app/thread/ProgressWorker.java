/*
 * Runs a listener's execute on its own thread and tracks progress reported through step or
 * advance, notifying the listener after each change. isFinished turns true once execute returns.
 */
package app.thread;

public class ProgressWorker extends Thread {
	private int max;
	private int progress;
	private ProgressListener listener;
	private boolean finished;
	private Task task;

	public ProgressWorker(ProgressListener listener) {
		this.listener = listener;
		task=listener;
		this.max = 0;
	}
	
	public final int getProgress() {
		return progress;
	}
	
	public final boolean isFinished() {
		return finished;
	}

	public final void run() {
		task.execute();
		finished = true;
	}

	public final void setMax(int max) {
		this.max = max;
	}

	public final int getMax() {
		return this.max;
	}

	public final synchronized void step() {
		advance(1);
	}

	/**
	 * Progress is capped at max, which starts at 0, so setMax must come first: with max 10 and
	 * progress 8, advance(5) leaves 10.
	 */
	public final synchronized void advance(int count) {
		this.progress += count;
		if (this.progress > this.max) {
            this.progress = this.max;
		}
		if (listener != null) {
			listener.onProgress();
            Thread.yield();
		}
	}
}
