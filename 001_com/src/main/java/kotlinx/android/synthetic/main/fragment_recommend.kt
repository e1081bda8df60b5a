// These replace the kotlinx.android.synthetic accessors the Kotlin Android Extensions plugin generated for fragment_recommend.xml.
package kotlinx.android.synthetic.main.fragment_recommend

import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.veltazo.mzhd.R
import com.veltazo.mzhd.view.MySwipeRefreshLayout

/**
 * Every read does a fresh requireView().findViewById lookup, so keeping the returned view is
 * cheaper inside loops or callbacks.
 */
val Fragment.ll_search: LinearLayout get() = requireView().findViewById(R.id.ll_search)
val Fragment.tabLayout: TabLayout get() = requireView().findViewById(R.id.tabLayout)
/**
 * sr_recommend is a MySwipeRefreshLayout, which stops intercepting once a drag turns sideways, so
 * horizontal swipes within it are not taken as a refresh pull.
 */
val Fragment.sr_recommend: MySwipeRefreshLayout get() = requireView().findViewById(R.id.sr_recommend)
val Fragment.vp_dram: ViewPager get() = requireView().findViewById(R.id.vp_dram)
