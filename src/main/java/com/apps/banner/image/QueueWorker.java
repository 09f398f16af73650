package com.apps.banner.image;

/**
 * Runs tasks one at a time on a single thread until running is cleared.
 */
class QueueWorker implements Runnable {
    final TaskDispatcher dispatcher;
    public boolean running;
    private LoadTask currentTask;

    QueueWorker(TaskDispatcher taskDispatcher) {
        this.dispatcher = taskDispatcher;
        this.running = false;
        this.currentTask = null;
    }

    public void run () {
        // Any exception, including one thrown by a task, ends the loop and the thread.
        try {
            running = true;
            while (running) {
                // Polls every 50 ms while the queue is empty. The wait also ends when stop sets
                // tasks to null.
                while (dispatcher.tasks != null && dispatcher.tasks
                        .isEmpty ()) {
                    try {
                        Thread.sleep (50);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace ();
                    }
                }

                if(dispatcher.tasks != null){
                    if(dispatcher.mode == 0) {
                        // Mode 0 is last-in first-out, so the most recent request is served first.
                        currentTask =  (LoadTask) dispatcher.tasks.removeLast ();
                    } else {
                        currentTask =  (LoadTask) dispatcher.tasks.removeFirst ();
                    }
                    if(currentTask != null) {
                        currentTask.execute ();
                    }
                }
            }
        }
        catch (Exception e) {
        }
    }
}
