package com.talverix.b7buyer.util;

/**
 * Forwards jobs to a JobHandler created for the given listener.
 */
public class PresenterHolder {

    private JobRunner delegate;

    public PresenterHolder(JobListener listener) {
        this.delegate = new JobHandler(listener);
    }

    /**
     * Forwards to post and returns its result.
     */
    public boolean isShown(final JobHandler.Job runnable) {
         return delegate.post(runnable);
    }

    /**
     * The delay is passed unchanged to postInThread.
     */
    public boolean isShownAt(final JobHandler.Job runnable, final int delay) {

        return   delegate.postInThread(runnable, delay);
    }


    /**
     * Cancels through the single JobHandler this holder created.
     */
    public void clear() {
        this.delegate.cancelAll();
    }
}
