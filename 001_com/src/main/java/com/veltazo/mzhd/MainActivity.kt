/*
 * Shows the app's main screen and turns its buttons into entry points: opening the web view
 * screen, picking one image from the gallery, posting a local notification, or opening the video
 * screen with a type extra. Setup first asks the ad manager for any permissions it needs, then
 * attaches the click handlers. A separate helper captures the current activity's window as a
 * bitmap, saves it to the gallery and logs it as a Base64 string.
 */
package com.veltazo.mzhd

import android.content.Intent
import android.util.Log
import android.widget.Button
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.veltazo.mzhd.advert.TTAdManagerHolder
import com.veltazo.mzhd.base.BaseActivity
import com.veltazo.mzhd.ui.HuoshanVideoAct
import com.veltazo.mzhd.ui.MainWebViewAct
import com.veltazo.mzhd.utils.BitmapConverter
import com.veltazo.mzhd.utils.BitmapUtils
import com.veltazo.mzhd.utils.GlideEngine
import com.veltazo.mzhd.utils.NotificationUtils
import java.util.ArrayList
import kotlinx.coroutines.runBlocking

class MainActivity : BaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        // Runs before the buttons are wired, on each call of initView.
        TTAdManagerHolder.get().requestPermissionIfNecessary(this)
        initButtons()
    }

    /**
     * Wires up the click handlers of the demo buttons.
     */
    private fun initButtons() {
        findViewById<Button>(R.id.btn_web).setOnClickListener {
            startActivity(Intent(this@MainActivity, MainWebViewAct::class.java))
        }
        findViewById<Button>(R.id.btn_dy_list).setOnClickListener {
        }
        findViewById<Button>(R.id.btn_video).setOnClickListener {
            // The gallery shows images only and allows one selection, with Glide loading the
            // thumbnails.
            PictureSelector.create(this@MainActivity).openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine()).setMaxSelectNum(1)
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>) {
                        if (result.size > 0)
                            return
                    }

                    override fun onCancel() {}
                })
        }
        findViewById<Button>(R.id.btn_mogu_list).setOnClickListener {
            // The singleton is force-unwrapped, so a null instance throws on click.
            NotificationUtils.instance!!.createNotificationForNormal(
                this@MainActivity, "通知标题", "通知内容测试"
            )
        }
        findViewById<Button>(R.id.btn_yl_video).setOnClickListener {
            startActivity(Intent(mContext, HuoshanVideoAct::class.java).apply {
                // The video screen receives 3 under the "type" key.
                putExtra("type", 3)
            })
        }
        findViewById<Button>(R.id.btn_yw_cpl).setOnClickListener {
        }
        findViewById<Button>(R.id.btn_xw).setOnClickListener {
        }
        findViewById<Button>(R.id.btn_novel).setOnClickListener {
        }
    }

    private fun getImageBase64() {
        try {
            // runBlocking holds the calling thread until capture, save and encoding finish.
            runBlocking {
                // Captures MyApp.curActivity's decor view, which need not be this activity; a null
                // activity throws a NullPointerException that the surrounding catch swallows.
                var bitmap = BitmapUtils.getViewBitmap(MyApp.curActivity?.getWindow()?.getDecorView()!!)
                BitmapUtils.saveBitmapGallery(
                    mContext,
                    bitmap!!
                )

               var str = BitmapConverter.convertBitmap2String(bitmap)
                Log.e("****base64", str)

            }
        } catch (e: Exception) {
        }
    }

    override fun intData() {

    }


}
