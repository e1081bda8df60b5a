/*
 * Binds followed dramas into rows that show a title, a status label, the episode reached and a
 * rounded cover, and shows a selectable check area while edit mode is on. The selection is kept in
 * checkList as drama ids in string form. The row click handlers, setAllSelect and setIsEdit all
 * change that list, and after each change setListenerStatus turns it into a 0, 1 or 2 status for
 * the listener set through setListener or mListener. Calling setIsEdit resets the selection and
 * rebinds every row, so the check areas appear or disappear.
 */
package com.veltazo.mzhd.ui2.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.sdk.djx.model.DJXDrama
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltazo.mzhd.R
import com.veltazo.mzhd.utils.loadImageRound

class DramaFollowAdapter(data: List<DJXDrama?>?) :
    BaseQuickAdapter<DJXDrama?, DramaFollowAdapter.DramaFollowViewHolder>(
        R.layout.item_drama_history2,
        data as MutableList<DJXDrama?>?
    ), LoadMoreModule {
    /**
     * Edit flag read by convert; change it through setIsEdit so that the selection is reset and
     * every row is rebound.
     */
    private var isEdit = false
    var mListener: OnSelectChangeListener? = null
    /**
     * Selected ids are stored as strings, and convert and setAllSelect compare them through
     * item.id.toString(), so any new entry must use the same conversion.
     */
    var checkList: MutableList<String?> = ArrayList()
    override fun convert(helper: DramaFollowViewHolder, item: DJXDrama?) {
        try {
            helper.tv_his_title.text = item!!.title
            // A status of 0 gets the first label, and any other value gets the second.
            helper.tv_his_status.text = if (item.status == 0) "已完结" else "未完结"
            helper.tv_cur_index.text = "看到第" + item.index + "集"
            loadImageRound(helper.img_his_cover, item.coverImage, 5)
            if (isEdit) {
                helper.fl_check.visibility = View.VISIBLE
                // The click handler is set again on every bind, so a recycled row toggles the item
                // it shows now, not one it showed earlier.
                helper.fl_check.setOnClickListener { view: View? ->
                    if (checkList.contains(item.id.toString())) {
                        helper.img_follow_check.isSelected = false
                        checkList.remove(item.id.toString())
                    } else {
                        helper.img_follow_check.isSelected = true
                        checkList.add(item.id.toString())
                    }
                    setListenerStatus()
                }
                // Restores the check state from checkList, because a recycled view may still show
                // the selection of another item.
                helper.img_follow_check.isSelected = checkList.contains(item.id.toString())
            } else {
                helper.fl_check.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return super.getItemCount()
    }

    fun clearData() {
        data.clear()
        notifyDataSetChanged()
    }

    fun setListener(changeListener: OnSelectChangeListener) {
        mListener = changeListener
    }

    fun setAllSelect() {
        // Works as a toggle: when the selection is as large as the data (for example 5 of 5), it
        // is cleared; otherwise every missing id is added, so 2 of 5 selected becomes 5.
        if (checkList.size >= data.size) checkList.clear() else {
            var i = 0
            val count = data.size
            // The count > 0 guard stops the do-while from reading data[0] on an empty list.
            if (count > 0) do {
                if (!checkList.contains(data[i]!!.id.toString())) checkList.add(
                    data[i]!!.id.toString()
                )
            } while (++i < count)
        }
        setListenerStatus()
        notifyDataSetChanged()
    }

    // Reports 0 when nothing is selected, 1 for a partial selection, 2 when everything is selected
    fun setListenerStatus() {
        var status = 0
        try {
            // With 3 rows, 0 selected gives 0, 2 selected gives 1 and 3 selected gives 2; an empty
            // list with nothing selected stays 0, because size > 0 is required.
            if (checkList.size > 0 && checkList.size >= data.size) {
                status = 2
            } else if (checkList.size > 0) {
                status = 1
            }
            if (mListener != null) {
                mListener!!.OnSelectStatus(status)
            }
        } catch (e: Exception) {
        }
    }

    fun setIsEdit(isedit: Boolean = false) {
        isEdit = isedit
        checkList.clear()
        // A new list replaces the cleared one, so a reference to the old checkList held elsewhere
        // does not see later selections.
        checkList = ArrayList()
        setListenerStatus()
        notifyDataSetChanged()
    }

    interface OnSelectChangeListener {
        fun OnSelectStatus(status: Int)
    }

    inner class DramaFollowViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var img_his_cover: ImageView
        var tv_his_title: TextView
        var tv_his_status: TextView
        var tv_cur_index: TextView
        var fl_check: FrameLayout
        var img_follow_check: ImageView

        init {
            img_his_cover = itemView.findViewById(R.id.img_his_cover)
            tv_his_title = itemView.findViewById(R.id.tv_his_title)
            tv_his_status = itemView.findViewById(R.id.tv_his_status)
            tv_cur_index = itemView.findViewById(R.id.tv_cur_index)
            fl_check = itemView.findViewById(R.id.fl_check)
            img_follow_check = itemView.findViewById(R.id.img_follow_check)
        }
    }
}
