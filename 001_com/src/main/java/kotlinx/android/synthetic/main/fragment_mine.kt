// These replace the kotlinx.android.synthetic accessors the Kotlin Android Extensions plugin generated for fragment_mine.xml.
package kotlinx.android.synthetic.main.fragment_mine

import androidx.fragment.app.Fragment
import com.veltazo.mzhd.R
import com.veltazo.mzhd.view.MySwipeRefreshLayout
import com.veltazo.mzhd.view.x5.X5WebView

val Fragment.sr_mine: MySwipeRefreshLayout get() = requireView().findViewById(R.id.sr_mine)
val Fragment.web_mine: X5WebView get() = requireView().findViewById(R.id.web_mine)
