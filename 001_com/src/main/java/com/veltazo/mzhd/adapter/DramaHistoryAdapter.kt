/*
 * Shows a list of dramas, each row with a title, a completion label, a cover and a current-episode
 * line that the DJX SDK fills in asynchronously. An edit mode adds a checkbox to each row. Checked
 * rows are tracked by spid in checkList, and each change reports a 0/1/2 selection status to the
 * registered OnSelectChangeListener. setIsEdit, setAllSelect and the row click handler all go
 * through setListenerStatus. setIsEdit and setAllSelect also rebind the whole list, so checkbox
 * visibility and state follow checkList.
 */
package com.veltazo.mzhd.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.model.DJXDrama
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltazo.mzhd.R
import com.veltazo.mzhd.bean.DramaFollowInfo
import com.veltazo.mzhd.utils.loadImageRound

class DramaHistoryAdapter(data: MutableList<DramaFollowInfo>) : BaseQuickAdapter<DramaFollowInfo, DramaHistoryAdapter.DramaHistoryViewHolder>(R.layout.item_drama_history2, data), LoadMoreModule {

    inner class DramaHistoryViewHolder(view: View) : BaseViewHolder(view) {
        var img_his_cover: ImageView = view.findViewById(R.id.img_his_cover)
        var tv_his_title: TextView = view.findViewById(R.id.tv_his_title)
        var tv_his_status: TextView = view.findViewById(R.id.tv_his_status)
        var tv_cur_index: TextView = view.findViewById(R.id.tv_cur_index)
        var fl_check: FrameLayout = view.findViewById(R.id.fl_check)
        var img_follow_check: ImageView = view.findViewById(R.id.img_follow_check)
    }

    /**
     * Any exception while binding, including a non-numeric spid failing toLong in setNumber, is
     * printed and leaves the row partly bound.
     */
    override fun convert(holder: DramaHistoryViewHolder, item: DramaFollowInfo) {
        try {
            holder.tv_his_title.text = item.title
            // sp_status 0 selects the first label; any other value selects the second.
            holder.tv_his_status.text = if (item.sp_status == 0) "已完结" else "未完结"
            setNumber(item.spid, holder.tv_cur_index)
            loadImageRound(holder.img_his_cover, item.cover, 5)

            if (isEdit) {
                holder.fl_check.visibility = View.VISIBLE
                // Toggles this row's spid in checkList and updates the checkbox in place, without
                // a rebind, then reports the new status.
                holder.fl_check.setOnClickListener {
                    if (checkList.contains(item.spid)) {
                        holder.img_follow_check.isSelected = false
                        checkList.remove(item.spid)
                    } else {
                        holder.img_follow_check.isSelected = true
                        checkList.add(item.spid)
                    }
                    setListenerStatus()
                }
                // Recycled views take their check state from checkList rather than keeping a stale
                // state.
                holder.img_follow_check.isSelected = checkList.contains(item.spid)
            } else {
                holder.fl_check.visibility = View.GONE
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun setNumber(spId: String, textView: TextView) {
        // The tag records which drama this view last asked for. When the view is rebound for
        // another row it gets a new tag, so a late reply for the old row fails the tag check below
        // and is dropped.
        textView.tag = spId
        DJXSdk.service().requestDrama(listOf(spId.toLong()), object : IDJXService.IDJXDramaCallback {
            override fun onSuccess(dramaDataList: List<DJXDrama>?, extraData: Map<String, Any>?) {
                dramaDataList?.firstOrNull()?.takeIf { textView.tag == spId }?.run {
                    // Only the first returned drama is used; onError leaves the text unchanged.
                    textView.text = String.format("看到第%s集", this.index)
                }
            }

            override fun onError(code: Int, msg: String?) {
            }
        })
    }

    /**
     * Holds the spids of checked rows, not their positions.
     */
    var checkList: MutableList<String> = mutableListOf()
    private var isEdit = false
    var mListener: OnSelectChangeListener? = null

    fun setListener(changeListener: OnSelectChangeListener) {
        this.mListener = changeListener
    }

    interface OnSelectChangeListener {
        fun OnSelectStatus(status: Int)
    }

    fun clearData() {
        data.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return super.getItemCount()
    }

    fun setAllSelect() {
        // Works as a toggle: when every row is already checked it clears all; otherwise it adds
        // only the missing spids, so no duplicates arise.
        if (checkList.size >= itemCount) {
            checkList.clear()
        } else {
            for (i in 0 until itemCount) {
                if (!checkList.contains(data[i].spid)) {
                    checkList.add(data[i].spid)
                }
            }
        }
        setListenerStatus()
        notifyDataSetChanged()
    }

    fun setListenerStatus() {
        try {
            // 0 means none, 1 some, 2 all. With 3 rows and 3 checked the status is 2. With no
            // rows, both sizes are 0, so the status is also 2.
            val status = if (checkList.size >= itemCount) {
                2
            } else if (checkList.size > 0) {
                1
            } else {
                0
            }
            mListener?.OnSelectStatus(status)
        } catch (e: Exception) {
        }
    }

    fun setIsEdit(isedit: Boolean = false) {
        isEdit = isedit
        checkList.clear()
        // Each edit session starts with a fresh, empty selection, and the rebind shows or hides
        // every checkbox.
        checkList = mutableListOf()
        setListenerStatus()
        notifyDataSetChanged()
    }

}
