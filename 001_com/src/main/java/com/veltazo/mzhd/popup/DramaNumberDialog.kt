/*
 * Shows a bottom dialog for picking an episode of a drama, with range labels across the top and a
 * six-column grid of episode numbers below. Field initializers build the adapter, init stores the
 * starting index, and onCreate wires the views and builds the labels. The label matching curIndex
 * fills the grid at first, and tapping another label swaps the grid's contents. Tapping a grid
 * cell reports an episode number to the unlock listener, if one is set, and closes the dialog.
 */
package com.veltazo.mzhd.popup

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.djx.model.DJXDrama
import com.veltazo.mzhd.R
import com.veltazo.mzhd.bean.DramaNumInfo
import com.veltazo.mzhd.sdk.DramaLocalManager
import com.veltazo.mzhd.utils.SpUtil
import com.veltazo.mzhd.utils.UIUtils

/**
 * Description 剧集选择弹框
 */
class DramaNumberDialog constructor(context: Context, drama: DJXDrama, index: Int) : Dialog(context, R.style.MyTransDialog) {
    private var mSelectTv: TextView? = null
    private var curIndex: Int = 1
    /**
     * Field initializers run before init, so this adapter is built with curIndex still 1; onCreate
     * copies the real index into it later.
     */
    private var adapter = DramaNumberAdapter(ArrayList(), curIndex)
    private val dramaInfo = drama
    private var unlockListener: OnDramaUnlockListener? = null

    init {
        this.curIndex = index
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_drama_number)
        if (window != null) {
            try {
                window?.setWindowAnimations(R.style.ttdp_animation_share_style)
            } catch (ignored: Throwable) {
            }
        }
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        findViewById<TextView>(R.id.tv_title).text = dramaInfo.title
        findViewById<TextView>(R.id.tv_number_total).text =
            (if (dramaInfo.status == 0) "已完结" else "未完结") + "共${dramaInfo.total}集"

        findViewById<RecyclerView>(R.id.rv_number).layoutManager = GridLayoutManager(context, 6)
        findViewById<RecyclerView>(R.id.rv_number).adapter = adapter
        //设置default Index
        adapter.curIndex = curIndex
        //设置选集Label
        setNumberLabel()

        findViewById<View>(R.id.img_close).setOnClickListener { dismiss() }
        findViewById<View>(R.id.view_touch).setOnClickListener { dismiss() }
        // Taps do nothing beyond dismissing until setUnlockListener has been called.
        adapter.setOnItemClickListener { _, _, position ->
            try {
                val item = adapter.getItem(position)
                if (unlockListener != null) {
                    //未解锁，则给提示解锁
                    if (SpUtil.getBoolean("sp.is.vip") != true && !DramaLocalManager.isUnlock(item.dramaId, item.index) && item.index > DramaLocalManager.FREE_EPISODE) {
                        unlockListener!!.onDramaUnlockNumber(adapter.nextNumber)
                    } else {
                        unlockListener!!.onDramaUnlockNumber(item.index)
                    }
                }
                // If getItem or the listener throws, the catch below swallows it and this dismiss
                // is skipped, so the dialog stays open.
                dismiss()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 设置选集Label
     */
    private fun setNumberLabel() {
        try {
            val llLabel = findViewById<LinearLayout>(R.id.ll_number_label)
            val count = 30
            val total = dramaInfo.total
            // Labels cover blocks of 30 episodes, and the last block is cut short at total; for
            // total 75 this gives 1-30, 31-60 and 61-75. A total of 0 or less adds no labels and
            // leaves the grid empty.
            for (i in 1..total step count) {//每隔30个取一个集数label
                val end = if (i + count - 1 <= total) {
                    i + count - 1
                } else {
                    total
                }
                val tv = TextView(context)
                tv.textSize = 13f
                tv.text = String.format("%d-%d", i, end)
                tv.setTextColor(Color.parseColor("#333333"))
                tv.gravity = Gravity.CENTER
                tv.setPadding(UIUtils.dp2px(context, 10f), UIUtils.dp2px(context, 5f), UIUtils.dp2px(context, 10f), UIUtils.dp2px(context, 5f))
                // Clicking a label clears the old selection's state and colour, marks this one,
                // reloads the grid with its range and scrolls back to the first cell.
                tv.setOnClickListener {
                    mSelectTv?.apply {
                        isSelected = false
                        setTextColor(Color.parseColor("#333333"))
                    }
                    mSelectTv = tv
                    tv.isSelected = true
                    mSelectTv?.setTextColor(ContextCompat.getColor(context, R.color.color_main))
                    adapter.setNewInstance(getNumberList(i, end))
                    findViewById<RecyclerView>(R.id.rv_number).scrollToPosition(0)
                }

                //默认显示tag
                if (curIndex in i..end) {
                    mSelectTv = tv
                    tv.isSelected = true
                    mSelectTv?.setTextColor(ContextCompat.getColor(context, R.color.color_main))
                    adapter.setNewInstance(getNumberList(i, end))
                }

                val lp = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                llLabel.addView(tv, lp)
            }
        } catch (e: Exception) {
        }
    }

    private fun getNumberList(start: Int, end: Int): MutableList<DramaNumInfo> {
        // The range is inclusive, so start 31 and end 60 yield 30 items, each carrying the drama
        // id and cover.
        return (start..end).map {
            DramaNumInfo().apply {
                dramaId = dramaInfo.id
                index = it
                cover_url = dramaInfo.coverImage
            }
        }.toMutableList()
    }

    override fun show() {
        // The window's attributes are set after super.show, making the window fill the screen and
        // sit at the bottom.
        super.show()
        if (window != null) {
            try {
                val window = this.window
                val attrs = window!!.attributes
                attrs.gravity = Gravity.BOTTOM
                attrs.width = ViewGroup.LayoutParams.MATCH_PARENT
                attrs.height = ViewGroup.LayoutParams.MATCH_PARENT
                window.attributes = attrs
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * The dialog keeps only one listener; a later call replaces the earlier one.
     */
    fun setUnlockListener(unlockListener: OnDramaUnlockListener) {
        this.unlockListener = unlockListener
    }

    interface OnDramaUnlockListener {
        fun onDramaUnlockNumber(number: Int)
    }
}
