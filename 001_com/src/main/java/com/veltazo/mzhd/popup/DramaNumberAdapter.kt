/*
 * Binds each DramaNumInfo into an episode cell showing its index, a lock icon and a playing
 * animation. The lock appears only for non-VIP users on episodes past the free count that are not
 * unlocked locally. The cell matching curIndex gets the main color, selected state and the running
 * animation. While binding, the adapter also records the first locked episode it meets in
 * nextNumber.
 */
package com.veltazo.mzhd.popup

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltazo.mzhd.R
import com.veltazo.mzhd.bean.DramaNumInfo
import com.veltazo.mzhd.sdk.DramaLocalManager
import com.veltazo.mzhd.utils.SpUtil
import com.veltazo.mzhd.view.VoicePlayingView

/**
 * 选择剧集适配器
 */
class DramaNumberAdapter(data: MutableList<DramaNumInfo>?, var curIndex: Int) : BaseQuickAdapter<DramaNumInfo, DramaNumberAdapter.DramaNumberViewHolder>(
    R.layout.item_drama_number2, data
) {

    inner class DramaNumberViewHolder(view: View) : BaseViewHolder(view) {
        val tv_num_text: TextView = view.findViewById(R.id.tv_num_text)
        val ll_number: LinearLayout = view.findViewById(R.id.ll_number)
        val vp_play: VoicePlayingView = view.findViewById(R.id.vp_play)

        //是否锁定的imageView
        val img_lock: ImageView = view.findViewById(R.id.img_lock)
    }

    /**
     * Index of the first locked episode bound so far, or -1. It is written only while still -1, so
     * its value depends on which rows have been bound.
     */
    var nextNumber = -1

    override fun convert(helper: DramaNumberViewHolder, item: DramaNumInfo) {
        try {
            helper.tv_num_text.text = item.index.toString()
            // The VIP flag is read from preferences on every bind, and VIP hides the lock for
            // every episode.
            val isVip = SpUtil.getBoolean("sp.is.vip", false) as Boolean
            //非VIP，免费集数之后就锁定
            if (isVip) {
                helper.img_lock.visibility = View.GONE
            } else if (item.index > DramaLocalManager.FREE_EPISODE) {
                if (DramaLocalManager.isUnlock(item.dramaId, item.index)) {
                    helper.img_lock.visibility = View.GONE
                } else {
                    helper.img_lock.visibility = View.VISIBLE
                    if (nextNumber == -1) {
                        nextNumber = item.index
                    }
                }
            } else {
                helper.img_lock.visibility = View.GONE
            }
            // Both branches set color, selection and animation, because recycled holders would
            // otherwise keep the previous cell's playing state.
            if (item.index == curIndex) {
                helper.tv_num_text.setTextColor(ContextCompat.getColor(context, R.color.color_main))
                helper.ll_number.isSelected = true

                //正在播放的显示动画
                helper.vp_play.visibility = View.VISIBLE
                helper.vp_play.start()
            } else {
                helper.tv_num_text.setTextColor(Color.parseColor("#333333"))
                helper.ll_number.isSelected = false

                helper.vp_play.visibility = View.GONE
                helper.vp_play.stop()
            }
        } catch (e: Exception) {
        }
    }

    // 清空数据
    fun clearAdapter() {
        // Empties the backing list in place, then refreshes the whole list.
        data.clear()
        notifyDataSetChanged()
    }
}
