/*
 * Unit of work that ProgressWorker.run invokes through execute.
 */
package app.thread;

public interface Task { public abstract void execute();
}
