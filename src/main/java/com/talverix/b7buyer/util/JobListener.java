package com.talverix.b7buyer.util;

/**
 * 后台任务执行结果监听器。
 */
public interface JobListener {

    /**
     * 正常的执行结果。
     * @param job 返回的Job。
     */
    void onResult(JobHandler.Job job);

    /**
     * 带其他状态码的执行结果。
     * @param job 返回的Job。
     * @param result 结果码。
     */
    void onResultWithCode(JobHandler.Job job, int result);
}
