// These replace the kotlinx.android.synthetic accessors the Kotlin Android Extensions plugin generated for activity_drama_history.xml.
package kotlinx.android.synthetic.main.activity_drama_history

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veltazo.mzhd.R

val Activity.img_back: ImageView get() = findViewById(R.id.img_back)
val Activity.rv_history: RecyclerView get() = findViewById(R.id.rv_history)
val Activity.tv_empty: TextView get() = findViewById(R.id.tv_empty)
