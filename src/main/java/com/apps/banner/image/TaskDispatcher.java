/*
 * Queues LoadTasks for a single worker thread, which is started lazily on the first submit. stop
 * ends the worker, clears the deque and drops it, so the next submit starts a fresh thread and
 * deque.
 */
package com.apps.banner.image;

import java.util.concurrent.LinkedBlockingDeque;

public class TaskDispatcher {
    private volatile QueueWorker worker;
    volatile LinkedBlockingDeque<LoadTask> tasks;
    /**
     * Overwritten by every submit and read by the worker at each poll, so the latest submit's mode
     * governs all pending tasks.
     */
    int mode;

    public void stop () {
        if (worker != null) {
            worker.running = false;
        }
        if (tasks != null) {
            tasks.clear ();
        }
        worker = null;
        tasks = null;
    }

    public boolean submit (LoadTask task, int mode) {
        if (worker == null) {
            synchronized (this) {
                if (worker == null) {
                    tasks = new LinkedBlockingDeque<LoadTask> ();
                    worker = new QueueWorker (this);
                    Thread queueThread = new Thread (worker);
                    queueThread.start ();
                }
            }
        }
        this.mode = mode;
        // The deque is unbounded, so offer succeeds whenever tasks is non-null.
        return tasks.offer (task);
    }
}
