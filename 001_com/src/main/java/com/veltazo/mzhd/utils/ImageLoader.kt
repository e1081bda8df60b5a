/*
 * Plain-function forms of the ImageView extensions loadImage and loadImageRound, which pass their
 * arguments on unchanged.
 */
package com.veltazo.mzhd.utils

import android.widget.ImageView

/**
 * ImageLoadUtils.kt 扩展函数的普通函数写法：loadImage(iv, res) / loadImageRound(iv, url, radius)
 */
fun loadImage(imageView: ImageView, resId: Int?) = imageView.loadImage(resId)

fun loadImageRound(imageView: ImageView, url: String?, radius: Int) = imageView.loadImageRound(url, radius)
