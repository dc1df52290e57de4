/*
 * Handler that returns job results to a JobListener on its looper's thread. post runs the job on
 * the caller's thread and queues the result, while postInThread runs it on a new thread and tags
 * the result with a code. handleMessage routes code 0 to onResult and any other code to
 * onResultWithCode.
 */
package com.talverix.b7buyer.util;

import android.os.Handler;
import android.os.Message;

/**
 * 后台任务处理。
 * post:发送到主线程。
 * postInThread:在后台线程执行后发送到主线程。
 */
public class JobHandler extends Handler implements JobRunner {
    private JobListener listener;

    /**
     * 工作接口。
     * @param <U> 要处理的对象类型
     */
    public interface Job<U> {

        /**
         * 执行任务。
         * @param object 要处理的对象。
         * @return 执行结果。
         */
        Job execute(U object);
    }

    JobHandler(JobListener listener) {
        this.listener = listener;
    }


    @Override
    public void handleMessage(Message msg) {
        if (listener != null) {
            Job job = (Job) msg.obj;
            if (msg.what == 0) {
                listener.onResult(job);
            }
            else {
                listener.onResultWithCode(job, msg.what);
            }
        }
    }

    /**
     * 将任务发送到主线程执行。
     * @param job 要执行的任务。
     * @return 发送结果。
     */
    @Override
    public boolean post(Job job) {
        Message msg = obtainMessage();
        // execute runs synchronously here with the job as its own argument. The message carries
        // the Job it returns, with what left at 0.
        msg.obj = job.execute(job);
        return sendMessage(msg);
    }

    /**
     * 将任务发送到后台线程执行。
     * @param job 要执行的任务。
     * @param what 结果的分类。0表示正常，其他值为异常。
     * @return 启动结果。
     */
    @Override
    public boolean postInThread(final Job job, final int what) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = obtainMessage();
                msg.obj = job.execute(job);
                msg.what = what;
                sendMessage(msg);
            }
        });
        thread.start();
        // isAlive is sampled right after start, so a job that has already finished reports false
        // even though its result is still sent.
        return thread.isAlive();
    }


    /**
     * 清除所有在队列中的消息。消息将不在执行。
     */
    @Override
    public void cancelAll() {
        // Removing queued messages does not stop a thread that is already running, and that thread
        // still sends its result afterwards.
        removeCallbacksAndMessages(null);
    }
}
