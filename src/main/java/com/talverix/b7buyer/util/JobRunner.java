package com.talverix.b7buyer.util;

/**
 * 后台任务处理。
 * post:发送到主线程。
 * postInThread:在后台线程执行后发送到主线程。
 */
public interface JobRunner {

    /**
     * 清除所有在队列中的消息。消息将不在执行。
     */
    void cancelAll();

    /**
     * 将任务发送到主线程执行。
     * @param job 要执行的任务。
     * @return 发送结果。
     */
    boolean post(JobHandler.Job job);

    /**
     * 将任务发送到后台线程执行。
     * @param job 要执行的任务。
     * @param what 结果的分类。0表示正常，其他值为异常。
     * @return 启动结果。
     */
    boolean postInThread(JobHandler.Job job, int what);
}
