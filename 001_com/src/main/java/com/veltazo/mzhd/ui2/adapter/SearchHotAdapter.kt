/*
 * Renders a ranked list of dramas as rows with a cover, a status label, a rank number, a follower
 * line, the title, the type with the episode total, and a description. The rank and its styling
 * come from the row's layout position, not from the drama, so the first three positions each get
 * their own badge background and follower-text color, and every later position shares one style.
 * The adapter keeps no state of its own; each bind reads only the item and the holder.
 */
package com.veltazo.mzhd.ui2.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.sdk.djx.model.DJXDrama
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltazo.mzhd.R
import com.veltazo.mzhd.utils.loadImageRound
import com.veltazo.mzhd.utils.Utils

class SearchHotAdapter :
    BaseQuickAdapter<DJXDrama, SearchHotAdapter.SearchHotViewHolder>(R.layout.item_search_hot) {
    override fun convert(holder: SearchHotViewHolder, item: DJXDrama) {
        try {
            loadImageRound(holder.img_cover, item.coverImage, 5)
            holder.tv_status.text = if (item.status == 0) "已完结" else "未完结"
            // The rank counts from one: layout position 0 shows "1" and position 9 shows "10".
            holder.tv_number.text = (holder.layoutPosition + 1).toString()
            holder.tv_follow_count.text =
                Utils.formatForWan((item.favoriteCount * 10).toString()) + "人正在追"
            holder.tv_title.text = item.title
            holder.tv_label.text = item.type + " 共" + item.total + "集"
            holder.tv_desc.text = item.desc
            // Every branch sets both the badge background and the text color, so a recycled holder
            // never keeps the top-three style of an earlier position.
            when (holder.layoutPosition) {
                0 -> {
                    holder.tv_number.setBackgroundResource(R.mipmap.ic_search_top1)
                    holder.tv_follow_count.setTextColor(Color.parseColor("#1CC069"))
                }

                1 -> {
                    holder.tv_number.setBackgroundResource(R.mipmap.ic_search_top2)
                    holder.tv_follow_count.setTextColor(Color.parseColor("#94A0C8"))
                }

                2 -> {
                    holder.tv_number.setBackgroundResource(R.mipmap.ic_search_top3)
                    holder.tv_follow_count.setTextColor(Color.parseColor("#DAA979"))
                }

                else -> {
                    holder.tv_number.setBackgroundResource(R.mipmap.ic_search_top_other)
                    holder.tv_follow_count.setTextColor(Color.parseColor("#AEAEAF"))
                }
            }
        } catch (e: Exception) {
        }
    }

    inner class SearchHotViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var img_cover: ImageView
        var tv_number: TextView
        var tv_status: TextView
        var tv_follow_count: TextView
        var tv_title: TextView
        var tv_label: TextView
        var tv_desc: TextView

        init {
            img_cover = itemView.findViewById(R.id.img_cover)
            tv_number = itemView.findViewById(R.id.tv_number)
            tv_status = itemView.findViewById(R.id.tv_status)
            tv_follow_count = itemView.findViewById(R.id.tv_follow_count)
            tv_title = itemView.findViewById(R.id.tv_title)
            tv_label = itemView.findViewById(R.id.tv_label)
            tv_desc = itemView.findViewById(R.id.tv_desc)
        }
    }
}
