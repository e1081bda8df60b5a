/*
 * Binds watch-history dramas to item_drama_history rows and lets each row toggle its follow state.
 * Binding reads the follow flag through DramaLocalManager.setFavorStatus, and a tap calls the same
 * method with a third argument, relabels the button from the returned state, and posts event 401
 * with "refresh_follow" on the default EventBus. Unlike the drama list adapter, it keeps no page
 * counter.
 */
package com.veltazo.mzhd.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.sdk.djx.model.DJXDrama
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltazo.mzhd.R
import com.veltazo.mzhd.sdk.DramaLocalManager
import com.veltazo.mzhd.utils.FastClickUtil
import com.veltazo.mzhd.utils.loadImageRound
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import org.greenrobot.eventbus.EventBus

class HistoryAdapter(private var mActivity: Activity, data: MutableList<DJXDrama>) : BaseQuickAdapter<DJXDrama, HistoryAdapter.DramaHistoryViewHolder>(R.layout.item_drama_history, data), LoadMoreModule {

    inner class DramaHistoryViewHolder(view: View) : BaseViewHolder(view) {
        var img_his_cover: ImageView = view.findViewById(R.id.img_his_cover)
        var tv_his_title: TextView = view.findViewById(R.id.tv_his_title)
        var tv_follow: TextView = view.findViewById(R.id.tv_follow)
        var tv_cur_index: TextView = view.findViewById(R.id.tv_cur_index)
        var tv_status: TextView = view.findViewById(R.id.tv_status)
    }

    override fun convert(holder: DramaHistoryViewHolder, item: DJXDrama) {
        try {
            holder.tv_his_title.text = item.title
            holder.tv_cur_index.text = String.format("观看到第%s集", item.index)
            holder.tv_status.text = if (item.status == 0) "已完结" else "更新中"
            loadImageRound(holder.img_his_cover, item.coverImage,5)
            // The Boolean returned by the two-argument call becomes the selected state, and that
            // state picks the button label on the next line.
            holder.tv_follow.isSelected = DramaLocalManager.setFavorStatus(mActivity, item.id.toString())
            if (holder.tv_follow.isSelected) holder.tv_follow.text = "已追剧" else holder.tv_follow.text = "追剧"
            // Every bind sets a new listener, which replaces the one left on a recycled holder, so
            // a tap always acts on the item the row currently shows.
            holder.tv_follow.setOnClickListener {
                // Taps that FastClickUtil flags as too quick return early, so a rapid double tap
                // toggles only once and posts one event.
                if (FastClickUtil.isFastClick()) return@setOnClickListener
                holder.tv_follow.isSelected = DramaLocalManager.setFavorStatus(mActivity, item.id.toString(), true)
                if (holder.tv_follow.isSelected) holder.tv_follow.text = "已追剧" else holder.tv_follow.text = "追剧"
                EventBus.getDefault().post(MessageEvent(401, "refresh_follow"))
            }
        } catch (e: Exception) {

        }

    }

    fun clearData() {
        data.clear()
        notifyDataSetChanged()
    }
}
