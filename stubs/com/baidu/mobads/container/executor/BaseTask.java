/** Stand-in for Baidu's BaseTask (com.baidu.mobads.container.executor, not served): a task whose run() calls doTask(). */
package com.baidu.mobads.container.executor;

public abstract class BaseTask implements Runnable {
    protected abstract Object doTask();

    @Override
    public void run() {
        doTask();
    }

    /** Marks the task done; the stand-in has nothing to release. */
    protected void finish() {
    }
}
