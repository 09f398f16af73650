/*
 * Background loop that drains the TaskDispatcher's deque one task at a time on its own thread. It
 * reads the dispatcher's shared tasks and mode fields on each pass and stops once running is
 * cleared.
 */
package com.apps.banner.image;

class QueueWorker implements Runnable {
    final TaskDispatcher dispatcher;
    /**
     * Volatile so that stop, called on another thread, is seen by the loop. It is set true when
     * run begins.
     */
    public volatile boolean running;
    private LoadTask currentTask;

    QueueWorker(TaskDispatcher taskDispatcher) {
        this.dispatcher = taskDispatcher;
        this.running = false;
        this.currentTask = null;
    }

    public void run () {
        // A task's exception is printed and the loop goes on.
        try {
            running = true;
            while (running) {
                // Polls every 50 ms while the queue is empty. The wait also ends when stop clears
                // running.
                while (running && dispatcher.tasks != null && dispatcher.tasks
                        .isEmpty ()) {
                    try {
                        Thread.sleep (50);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace ();
                    }
                }

                // Rechecked because stop may have cleared running or nulled tasks during the wait.
                if(running && dispatcher.tasks != null){
                    // Mode 0 takes the newest task from the tail; any other mode takes the oldest
                    // from the head. For example, after submitting A then B, mode 0 runs B first
                    // and mode 1 runs A first.
                    if(dispatcher.mode == 0) {
                        currentTask = dispatcher.tasks.pollLast ();
                    } else {
                        currentTask = dispatcher.tasks.pollFirst ();
                    }
                    // Null when the deque emptied between the wait and the poll, so nothing runs
                    // this pass.
                    if(currentTask != null) {
                        try {
                            currentTask.execute ();
                        }
                        catch (RuntimeException e) {
                            e.printStackTrace ();
                        }
                    }
                }
            }
        }
        catch (Exception e) {
        }
    }
}
