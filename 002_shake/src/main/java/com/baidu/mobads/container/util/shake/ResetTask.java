/*
 * Runs as an executor task that re-arms the shared ShakeDetector by clearing its pending-delay
 * flag and marking it ready.
 */
package com.baidu.mobads.container.util.shake;

import com.baidu.mobads.container.executor.BaseTask;

class ResetTask extends BaseTask {
    final ShakeDetector detector;

    ResetTask(ShakeDetector detector) {
        this.detector = detector;
    }

    @Override
    protected Object doTask() {
        detector.delayPending = false;
        detector.ready = true;
        finish();
        return null;
    }
}
