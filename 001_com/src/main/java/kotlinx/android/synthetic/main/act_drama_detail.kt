// These replace the kotlinx.android.synthetic accessors the Kotlin Android Extensions plugin generated for act_drama_detail.xml.
package kotlinx.android.synthetic.main.act_drama_detail

import android.app.Activity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.veltazo.mzhd.R

/**
 * Each property runs findViewById on every read and caches nothing, so it only works after the
 * layout is set and costs a tree search each time it is used.
 */
val Activity.rl_drama_number: RelativeLayout get() = findViewById(R.id.rl_drama_number)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.ll_right_icon: LinearLayout get() = findViewById(R.id.ll_right_icon)
val Activity.tv_zan: TextView get() = findViewById(R.id.tv_zan)
val Activity.tv_collect: TextView get() = findViewById(R.id.tv_collect)
val Activity.tv_share: TextView get() = findViewById(R.id.tv_share)
