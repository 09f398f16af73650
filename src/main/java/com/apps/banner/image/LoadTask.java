/*
 * Base for queued work identified by URL. Subclasses put the work in execute, which QueueWorker
 * calls. Two tasks are equal when their URLs match.
 */
package com.apps.banner.image;

public abstract class LoadTask {
    public String url = "";

    public LoadTask (String url) {
        this.url = url;
    }

    public String getUrl () {
        return url;
    }

    public abstract void execute ();

    public boolean equals (Object object) {
        LoadTask task = (LoadTask) object;
        return url.equals (task.getUrl ());
    }
}
