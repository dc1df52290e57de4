/*
 * Thin wrapper over one JobRunner, built as a JobHandler for the listener. Three methods pass a
 * job to post, three pass a job and an int to postInThread, and clear cancels all jobs through
 * cancelAll. Each method returns the delegate's boolean result unchanged.
 */
package com.talverix.b7buyer.util;

/**
 * Forwards jobs to a JobHandler created for the given listener.
 */
public class PresenterHolder {

    private JobRunner delegate;

    public PresenterHolder(JobListener listener) {
        this.delegate = new JobHandler(listener);
    }

    public boolean isShown(final JobHandler.Job runnable) {
         return delegate.post(runnable);
    }

    public boolean isShownAt(final JobHandler.Job runnable, final int delay) {

        return   delegate.postInThread(runnable, delay);
    }


    public boolean post(JobHandler.Job job) {
        return delegate.post(job);
    }

    public boolean execute(JobHandler.Job job) {
        return delegate.post(job);
    }

    public boolean postInThread(JobHandler.Job job, int what) {
        return delegate.postInThread(job, what);
    }

    public boolean submit(JobHandler.Job job, int what) {
        return delegate.postInThread(job, what);
    }

    public void clear() {
        this.delegate.cancelAll();
    }
}
