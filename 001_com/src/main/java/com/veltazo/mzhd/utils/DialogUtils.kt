/*
 * Builds and shows modal dialogs from layout resources. createDialog fills a generic two-button
 * dialog whose buttons run an optional callback and then dismiss. showUserHints shows a consent
 * prompt whose text has two clickable, coloured ranges that open web pages in MyX5WebViewAct, and
 * it can only be left through its agree or cancel buttons. Each call builds a new Dialog and shows
 * it at once, and nothing is kept between calls.
 */
package com.veltazo.mzhd.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.veltazo.mzhd.R
import com.veltazo.mzhd.ui.MyX5WebViewAct

object DialogUtils {

    /**
     * Callback a dialog button calls with the clicked view before the dialog is dismissed.
     */
    interface OnDiaLogClickListener {
        fun OnDiaLogClick(view: View)
    }

    /**
     * mContext must be non-null or the !! throws before any view is built; null texts just leave
     * those views empty.
     */
    fun createDialog(
        mContext: Context?, title: String?, content: String?,
        leftTxt: String?, rightTxt: String?, hideLeft: Boolean, hideRight: Boolean,
        leftListener: OnDiaLogClickListener?, rightListener: OnDiaLogClickListener?
    ) {
        val dialog = Dialog(mContext!!, R.style.MyDialog)
        val view = View.inflate(mContext, R.layout.dialog_normal, null)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvContent = view.findViewById<TextView>(R.id.tv_content)
        val tvLeft = view.findViewById<TextView>(R.id.tv_left)
        val tvRight = view.findViewById<TextView>(R.id.tv_right)

        tvTitle.text = title
        tvContent.text = content
        tvLeft.text = leftTxt
        tvRight.text = rightTxt
        // Hiding only removes the button from the layout, and its click handler stays attached.
        if (hideLeft) tvLeft.visibility = View.GONE
        if (hideRight) tvRight.visibility = View.GONE

        // The callback runs before dismiss, so it still sees the dialog open; with a null listener
        // the tap only closes the dialog.
        tvLeft.setOnClickListener {
            leftListener?.OnDiaLogClick(it)
            dialog.dismiss()
        }
        tvRight.setOnClickListener {
            rightListener?.OnDiaLogClick(it)
            dialog.dismiss()
        }
        //触摸dialog外部，取消dialog
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.setContentView(view)
        dialog.show()
    }

    fun showUserHints(mContext: Activity, listener: OnDiaLogClickListener) {
        val dialog = Dialog(mContext, R.style.MyDialog)
        val view = View.inflate(mContext, R.layout.dialog_user_hints, null)
        val tvContent = view.findViewById<TextView>(R.id.tv_content)
        val tvAgree = view.findViewById<TextView>(R.id.tv_agree)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)

        val string = mContext.getString(R.string.dialog_hints)
        // Span offsets are fixed counts from the first "《", so the resource text must contain it
        // with at least 15 characters from there, or setSpan rejects the range. For index 10 the
        // first link covers 10 to 17 and the second 19 to 24, ends exclusive, skipping 18.
        val index = string.indexOf("《")

        val style = SpannableStringBuilder(string)
        style.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(mContext, MyX5WebViewAct::class.java)
                intent.putExtra("wb_url", "https://docs.example/agreement/user.html")
                intent.putExtra("wb_title", "用户服务协议")
                mContext.startActivity(intent)
            }
        }, index, (index + 8), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        style.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(mContext, MyX5WebViewAct::class.java)
                intent.putExtra("wb_url", "https://docs.example/agreement/usery.html")
                intent.putExtra("wb_title", "隐私政策")
                mContext.startActivity(intent)
            }
        }, (index + 9), (index + 15), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        //设置文字的前景色
        style.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_2b76d1)),
            index, (index + 8), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        //设置文字的前景色
        style.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_2b76d1)),
            (index + 9), (index + 15), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // Without LinkMovementMethod the ClickableSpans would not react to taps.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        tvContent.text = style

        // The flag is stored before the callback runs, so the callback can already read it.
        tvAgree.setOnClickListener {
            SpUtil.put("sp.user.hints", false)
            listener.OnDiaLogClick(view)
            dialog.dismiss()
        }
        // Cancel finishes the activity without dismissing the dialog first.
        tvCancel.setOnClickListener {
            mContext.finish()
        }
        // Back presses and outside touches are ignored, so only the two buttons close this prompt.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setContentView(view)
        dialog.show()
    }

}
