/*
 * Glide-backed extension helpers that load a URL or resource id into the receiving ImageView,
 * either as is or center-cropped with rounded corners.
 */
package com.veltazo.mzhd.utils

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * 无圆角
 * @param url String
 */
fun ImageView.loadImage(url: String?) {
    Glide.with(this)
        .load(url)
        .into(this)
}

fun ImageView.loadImage(resId: Int?) {
    Glide.with(this)
        .load(resId)
        .into(this)
}

/**
 * CenterCrop runs first, so the corners are cut from the cropped image. The radius is given in dp
 * and converted to pixels for this view's context.
 */
fun ImageView.loadImageRound(url: String?, radius: Int) {
    Glide.with(this)
        .load(url)
        .apply(
            RequestOptions().transforms(
                CenterCrop(),
                RoundedCorners(AbScreenUtils.dp2px(this.context, radius))
            )
        )
        .into(this)
}
