package com.baidu.mobads.container.util.shake;

/** Told by ShakeDetector of each shake (its strength) and of the progress towards one (0..1). */
public interface ShakeListener {
    void onShake(float strength);

    void onProgress(float progress);
}
