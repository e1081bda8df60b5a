// These replace the kotlinx.android.synthetic accessors the Kotlin Android Extensions plugin generated for fragment_drama_history.xml.
package kotlinx.android.synthetic.main.fragment_drama_history

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.veltazo.mzhd.R
import com.veltazo.mzhd.view.MySwipeRefreshLayout

/**
 * These accessors work only while the fragment has a view, since requireView() throws outside that
 * window, and each read searches the tree again.
 */
val Fragment.rv_history: RecyclerView get() = requireView().findViewById(R.id.rv_history)
/**
 * msp_follow resolves to MySwipeRefreshLayout, whose canChildScrollUp looks for an X5 WebView
 * among the visible children before falling back to the default check.
 */
val Fragment.msp_follow: MySwipeRefreshLayout get() = requireView().findViewById(R.id.msp_follow)
val Fragment.ll_empty: LinearLayout get() = requireView().findViewById(R.id.ll_empty)
val Fragment.tv_watch: TextView get() = requireView().findViewById(R.id.tv_watch)
val Fragment.ll_edit: LinearLayout get() = requireView().findViewById(R.id.ll_edit)
val Fragment.tv_select: TextView get() = requireView().findViewById(R.id.tv_select)
val Fragment.tv_delete: TextView get() = requireView().findViewById(R.id.tv_delete)
