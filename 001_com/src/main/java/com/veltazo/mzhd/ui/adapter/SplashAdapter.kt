/*
 * Builds the splash banner's pages: each page is a full-size, center-cropped ImageView made in
 * code, and each data item is an image resource id handed to loadImage on bind.
 */
package com.veltazo.mzhd.ui.adapter

import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.veltazo.mzhd.utils.loadImage
import com.youth.banner.adapter.BannerAdapter

class SplashAdapter(datas: MutableList<Int>) :
    BannerAdapter<Int, SplashAdapter.BannerViewHolder>(datas) {

    class BannerViewHolder(view: ImageView) : RecyclerView.ViewHolder(view) {
        /**
         * Keeps the view given to the constructor so onBindView can use it without a lookup.
         */
        var imageView: ImageView

        init {
            imageView = view
        }
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return BannerViewHolder(imageView)
    }

    override fun onBindView(holder: BannerViewHolder, data: Int?, position: Int, size: Int) {
        // The !! makes a null item throw here rather than load nothing.
        loadImage(holder.imageView, data!!)
    }
}
