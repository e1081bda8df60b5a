// These replace the kotlinx.android.synthetic accessors the Kotlin Android Extensions plugin generated for fragment_drama.xml.
package kotlinx.android.synthetic.main.fragment_drama

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.veltazo.mzhd.R

/**
 * Each accessor calls requireView(), so a read before the fragment has a view, or after that view
 * is destroyed, throws IllegalStateException. Otherwise it runs findViewById on the fragment's
 * root every time, with no caching.
 */
val Fragment.vp_drama: ViewPager get() = requireView().findViewById(R.id.vp_drama)
val Fragment.ll_history: LinearLayout get() = requireView().findViewById(R.id.ll_history)
val Fragment.tv_history: TextView get() = requireView().findViewById(R.id.tv_history)
val Fragment.line_history: View get() = requireView().findViewById(R.id.line_history)
val Fragment.ll_recommend: LinearLayout get() = requireView().findViewById(R.id.ll_recommend)
val Fragment.tv_recommend: TextView get() = requireView().findViewById(R.id.tv_recommend)
val Fragment.line_recommend: View get() = requireView().findViewById(R.id.line_recommend)
val Fragment.img_search: ImageView get() = requireView().findViewById(R.id.img_search)
val Fragment.tv_follow_edit: TextView get() = requireView().findViewById(R.id.tv_follow_edit)
val Fragment.tv_follow_exit: TextView get() = requireView().findViewById(R.id.tv_follow_exit)
/**
 * ll_right_icon, tv_zan, tv_collect and tv_share also exist as Activity extensions in
 * act_drama_detail. The receiver type decides which of the two a call resolves to.
 */
val Fragment.ll_right_icon: LinearLayout get() = requireView().findViewById(R.id.ll_right_icon)
val Fragment.tv_zan: TextView get() = requireView().findViewById(R.id.tv_zan)
val Fragment.tv_collect: TextView get() = requireView().findViewById(R.id.tv_collect)
val Fragment.tv_share: TextView get() = requireView().findViewById(R.id.tv_share)
val Fragment.rl_task: RelativeLayout get() = requireView().findViewById(R.id.rl_task)
val Fragment.img_task_close: ImageView get() = requireView().findViewById(R.id.img_task_close)
/**
 * Callers get the declared property type. If the view under this id is of another class, the read
 * fails with ClassCastException.
 */
val Fragment.ll_new_user: RelativeLayout get() = requireView().findViewById(R.id.ll_new_user)
val Fragment.img_new_user: ImageView get() = requireView().findViewById(R.id.img_new_user)
val Fragment.img_newuser_close: ImageView get() = requireView().findViewById(R.id.img_newuser_close)
