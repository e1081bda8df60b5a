/*
 * Lists past search strings, one text row each. The library adapter inflates item_search_his,
 * ViewHolder finds tv_text once, and convert writes each string into it.
 */
package com.veltazo.mzhd.ui2.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltazo.mzhd.R

class SearchHisAdapter : BaseQuickAdapter<String, SearchHisAdapter.ViewHolder>(R.layout.item_search_his) {
    override fun convert(holder: ViewHolder, item: String) {
        try {
            holder.tv_text.text = item
        } catch (e: Exception) {
        }
    }

    /**
     * Clears the backing list in place and redraws, so the adapter keeps the same list object.
     */
    fun clearData() {
        data.clear()
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var tv_text: TextView

        init {
            tv_text = itemView.findViewById(R.id.tv_text)
        }
    }
}
