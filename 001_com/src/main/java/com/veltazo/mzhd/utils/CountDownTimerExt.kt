/*
 * Wraps Android's CountDownTimer so that a countdown can pause and resume. Each resume builds a
 * fresh timer from remainingTime. pause cancels that timer and keeps the last ticked value, and
 * stop also rewinds to the full duration. Subclasses receive ticks and the finish through the two
 * abstract callbacks.
 */
package com.veltazo.mzhd.utils

import android.os.CountDownTimer

/**
 * 可暂停/继续的倒计时：resume()开始或继续，pause()暂停，stop()停止并重置
 * @param millisInFuture 总时长(ms)
 * @param countDownInterval 回调间隔(ms)
 */
abstract class CountDownTimerExt(private val millisInFuture: Long, private val countDownInterval: Long) {
    private var timer: CountDownTimer? = null
    private var remainingTime = millisInFuture
    private var isRunning = false
    private var isFinished = false

    /**
     * 剩余时长(ms)
     */
    abstract fun onTimerTick(value: Long)

    abstract fun onTimerFinish()

    @Synchronized
    fun resume() {
        // After the countdown finishes, only stop() re-arms it. Without the running check, a
        // second resume would start two timers at once.
        if (isRunning || isFinished) return
        isRunning = true
        timer = object : CountDownTimer(remainingTime, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                remainingTime = millisUntilFinished
                onTimerTick(millisUntilFinished)
            }

            override fun onFinish() {
                remainingTime = 0
                isRunning = false
                isFinished = true
                onTimerFinish()
            }
        }.start()
    }

    @Synchronized
    fun pause() {
        timer?.cancel()
        timer = null
        isRunning = false
    }

    @Synchronized
    fun stop() {
        pause()
        remainingTime = millisInFuture
        isFinished = false
    }
}
