/*
 * Shows a centered, screen-wide reward popup that displays an amount and lets the user either
 * close it or tap to open the reward. One second after creation, the open button starts an endless
 * pulse, unless a flip has already begun. Tapping open, once the login check passes, swaps the
 * pulse for an endless two-image flip. One second later it reports onNext to the listener and
 * dismisses. Every running animator is kept in one list, so clearAnimator can stop the current
 * effect before another starts or the popup closes.
 */
package com.veltazo.mzhd.ui.popup

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.veltazo.mzhd.R
import com.veltazo.mzhd.utils.AppUtils

class NewUserPopup(context: Activity, val amount: String) : CenterPopupView(context) {
    override fun getMaxWidth(): Int {
        return XPopupUtils.getScreenWidth(context)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.pop_new_user
    }

    /**
     * Set true by rotateAnim and false by scaleAnim, so the delayed pulse and repeated taps cannot
     * replace or restack a running flip.
     */
    var isRotating = false
    private val animators = mutableListOf<Animator>()
    override fun onCreate() {
        super.onCreate()
        if(amount.isNotEmpty()){
            findViewById<TextView>(R.id.tv_amount).text = "${amount}金币"
        }
        findViewById<ImageView>(R.id.img_close).setOnClickListener {
            mListener?.onClose()
            dismiss()
        }

        findViewById<ImageView>(R.id.img_open).setOnClickListener {
            // Only when the check passes does the flip start and the delayed onNext-and-dismiss
            // get scheduled; a failed check leaves the popup as it is.
            if(AppUtils.isLogin(activity, true)){
                rotateAnim()
                //延迟关闭页面
                Handler(Looper.getMainLooper()).postDelayed({
                    mListener?.onNext()
                    dismiss()
                }, 1000)
            }
        }

        findViewById<ImageView>(R.id.img_open).postDelayed({
            if (!isRotating) scaleAnim()
        }, 1000)
    }

    fun scaleAnim(){
        clearAnimator()
        isRotating = false
        // Each axis goes from 1 to 1.2 and back within the set's 1000 ms duration, and repeats
        // until clearAnimator cancels it.
        val scaleX = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.img_open), "scaleX", 1f, 1.2f, 1f)
        scaleX.repeatCount = ObjectAnimator.INFINITE
        val scaleY = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.img_open), "scaleY", 1f, 1.2f, 1f)
        scaleY.repeatCount = ObjectAnimator.INFINITE
        val animatorSetBg = AnimatorSet()
        animatorSetBg.setDuration(1000)
        animatorSetBg.playTogether(scaleX, scaleY)
        animatorSetBg.start()
        animators.add(animatorSetBg)
    }

    fun rotateAnim(){
        if(isRotating)
            return

        findViewById<ImageView>(R.id.img_open).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.img_open2).visibility = View.GONE
        clearAnimator()
        val visToInvis = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.img_open), "rotationY", 0f, 90f)
        visToInvis.duration = 100
        visToInvis.interpolator = AccelerateInterpolator()
        val invisToVis = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.img_open2), "rotationY", -90f, 0f)
        invisToVis.duration = 100
        invisToVis.interpolator = AccelerateInterpolator()
        // The two end listeners start each other, so img_open turns from 0 to 90 degrees and then
        // img_open2 turns from -90 to 0. The cycle repeats every 200 ms with no natural end.
        visToInvis.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(anim: Animator) {
                findViewById<ImageView>(R.id.img_open).visibility = View.INVISIBLE
                invisToVis.start()
                findViewById<ImageView>(R.id.img_open2).visibility = View.VISIBLE
            }
        })
        invisToVis.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: Animator) {
                findViewById<ImageView>(R.id.img_open2).visibility = View.GONE
               visToInvis.start()
                findViewById<ImageView>(R.id.img_open).visibility = View.VISIBLE
            }
        })
        visToInvis.start()
        animators.addAll(listOf(visToInvis, invisToVis))
        isRotating = true
    }

    private fun clearAnimator(){
        try {
            // Listeners are removed before cancel because cancelling fires onAnimationEnd, which
            // would otherwise start the partner flip again.
            animators.forEach { it.removeAllListeners(); it.cancel() }
            animators.clear()
            if(findViewById<ImageView>(R.id.img_open)!=null && findViewById<ImageView>(R.id.img_open).animation!=null){
                findViewById<ImageView>(R.id.img_open).clearAnimation()
            }
            if(findViewById<ImageView>(R.id.img_open2)!=null && findViewById<ImageView>(R.id.img_open2).animation!=null){
                findViewById<ImageView>(R.id.img_open2).clearAnimation()
            }
        }catch (e:Exception){

        }
    }

    override fun dismiss() {
        // Stops the endless pulse or flip before the popup closes.
        clearAnimator()
        super.dismiss()
    }

    private var mListener: OnPopupListener? = null

    fun setPopupListener(listener: OnPopupListener?) {
        this.mListener = listener
    }

}
