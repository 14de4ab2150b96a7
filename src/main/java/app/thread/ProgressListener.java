package app.thread;

/* Task that is also notified
 * each time a worker advances its progress
 */
public interface ProgressListener extends Task { public abstract void onProgress();
}
