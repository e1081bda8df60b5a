/*
 * Builds the view for a full-screen draw-style native ad entirely in code, then fills it from the
 * ad data and registers its views with the ad SDK. createView must run before renderAdView on the
 * same instance, because rendering uses the view references saved during creation. updateAdAction
 * can change the button text at any time afterwards.
 */
package com.veltazo.mzhd.advert.tobid

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.velrilio.sdk.natives.WMNativeAdData
import com.velrilio.sdk.natives.WMNativeAdRender

/**
 * 描述: 抖音流（draw）自渲染广告的渲染器
 * 整屏媒体区 + 底部图标、标题、描述、按钮；按钮文字随下载状态更新（updateAdAction）
 */
class NativeAdDrawRender : WMNativeAdRender<WMNativeAdData> {

    /**
     * Filled by createView and read by renderAdView and updateAdAction. A second createView on the
     * same instance replaces them, so earlier views stop receiving updates.
     */
    private var flMedia: FrameLayout? = null
    private var ivIcon: ImageView? = null
    private var tvTitle: TextView? = null
    private var tvDesc: TextView? = null
    private var tvAction: TextView? = null

    override fun createView(context: Context, adPatternType: Int): View {
        val root = FrameLayout(context)
        // The black root fills its parent; the media frame below fills the root and receives the
        // ad's video or image in renderAdView.
        root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        root.setBackgroundColor(Color.BLACK)

        val media = FrameLayout(context)
        root.addView(media, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        flMedia = media

        val llInfo = LinearLayout(context)
        llInfo.orientation = LinearLayout.VERTICAL
        // The bottom padding of 40dp is larger than the 15dp on the other sides, which lifts the
        // info block off the bottom edge.
        llInfo.setPadding(dp(context, 15), dp(context, 15), dp(context, 15), dp(context, 40))

        val llTitle = LinearLayout(context)
        llTitle.orientation = LinearLayout.HORIZONTAL
        llTitle.gravity = Gravity.CENTER_VERTICAL
        val icon = ImageView(context)
        icon.scaleType = ImageView.ScaleType.CENTER_CROP
        llTitle.addView(icon, LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)))
        ivIcon = icon
        val title = TextView(context)
        title.setTextColor(Color.WHITE)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        title.maxLines = 1
        title.ellipsize = TextUtils.TruncateAt.END
        val titleParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        titleParams.leftMargin = dp(context, 10)
        llTitle.addView(title, titleParams)
        tvTitle = title
        llInfo.addView(llTitle)

        val desc = TextView(context)
        desc.setTextColor(Color.WHITE)
        desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        desc.maxLines = 2
        desc.ellipsize = TextUtils.TruncateAt.END
        val descParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        descParams.topMargin = dp(context, 8)
        llInfo.addView(desc, descParams)
        tvDesc = desc

        val action = TextView(context)
        action.gravity = Gravity.CENTER
        action.setTextColor(Color.WHITE)
        action.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        // The default label stays until renderAdView gets a non-empty ctaText or updateAdAction
        // sets one.
        action.setBackgroundColor(Color.parseColor("#FE2C55"))
        action.text = "查看详情"
        val actionParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 40))
        actionParams.topMargin = dp(context, 12)
        llInfo.addView(action, actionParams)
        tvAction = action

        // Added after the media frame, so the FrameLayout draws the info block on top of the
        // media, anchored to the bottom.
        root.addView(
            llInfo,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        )
        return root
    }

    /**
     * Refills the saved views from adData. Empty ctaText keeps the current button label, and an
     * empty iconUrl leaves the icon unloaded.
     */
    override fun renderAdView(view: View, adData: WMNativeAdData) {
        val context = view.context
        tvTitle?.text = adData.title
        tvDesc?.text = adData.desc
        if (!TextUtils.isEmpty(adData.ctaText)) {
            tvAction?.text = adData.ctaText
        }
        if (!TextUtils.isEmpty(adData.iconUrl) && ivIcon != null) {
            try {
                // A failed Glide call is ignored, so the ad still binds without an icon.
                Glide.with(context).load(adData.iconUrl).into(ivIcon!!)
            } catch (e: Exception) {
            }
        }
        if (flMedia != null) {
            adData.bindMediaView(context, flMedia!!)
        }
        // Only the action button is passed as a click view. Title, description and icon go in the
        // creative list, and the root is the container passed to the SDK.
        val clickViews = mutableListOf<View>()
        if (tvAction != null) clickViews.add(tvAction!!)
        val creativeViews = mutableListOf<View>()
        if (tvTitle != null) creativeViews.add(tvTitle!!)
        if (tvDesc != null) creativeViews.add(tvDesc!!)
        if (ivIcon != null) creativeViews.add(ivIcon!!)
        adData.bindViewForInteraction(context, view, clickViews, creativeViews, null)
    }

    /**
     * 更新按钮文字（下载状态）
     */
    fun updateAdAction(action: String) {
        // Does nothing if createView has not run yet.
        tvAction?.text = action
    }

    private fun dp(context: Context, value: Int): Int {
        // Converts dp to pixels rounded to the nearest whole pixel. For example, density 2.75 and
        // 15dp give 41.25 + 0.5 = 41.75, which truncates to 41.
        return (context.resources.displayMetrics.density * value + 0.5f).toInt()
    }
}
