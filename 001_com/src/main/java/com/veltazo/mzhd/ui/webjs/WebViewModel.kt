/*
 * Serves as the native side of a web page bridge: each public method either posts a value to one
 * of the LiveData fields for an observer to act on, or does the work itself and reports the
 * outcome through LiveData. requestByH5 runs an HTTP GET or POST in viewModelScope and delivers
 * the body, or a JSON error object, on ldH5Request tagged with the caller's method name. saveImage
 * takes a URL or Base64 image, writes it as a JPEG to the public Pictures folder and posts true or
 * false on saveImageLD.
 */
package com.veltazo.mzhd.ui.webjs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.os.Environment
import android.text.TextUtils
import android.util.Base64
import android.webkit.URLUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.veltazo.mzhd.base.BaseViewModel
import com.veltazo.mzhd.bean.LiveDataInfo
import com.veltazo.mzhd.http.RetrofitHelper
import com.veltazo.mzhd.sdk.ParamsBean
import java.io.File
import java.io.FileOutputStream
import java.util.HashMap
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

class WebViewModel : BaseViewModel() {
    val statusBarLD = MutableLiveData<Boolean>()
    /**
     * ParamsBean pairs the raw params JSON with the method name, so the observer can answer the
     * page through that method.
     */
    val tuiaLD = MutableLiveData<ParamsBean>()
    val showVideoLD = MutableLiveData<ParamsBean>()
    /**
     * The posted value is always 1; only the emission matters.
     */
    val closeVideoLD = MutableLiveData<Int>()
    val ldH5Request = MutableLiveData<LiveDataInfo>()
    val saveImageLD = MutableLiveData<Boolean>()
    val showNativeAdLD = MutableLiveData<String>()

    fun setStatusBar(isDark: Boolean) {
        statusBarLD.postValue(isDark)
    }

    fun openVideo(paramsJson: String,method: String) {
        try {
            showVideoLD.postValue(ParamsBean(paramsJson, method))
        } catch (e: Exception) {
        }
    }

    fun closeVideo() {
        closeVideoLD.postValue(1)
    }

    fun setTuiaIconAd(paramsJson: String, method: String) {
        try {
            tuiaLD.postValue(ParamsBean(paramsJson, method))
        } catch (e: Exception) {
        }
    }

    /**
     * Runs in viewModelScope, so the request is cancelled with the ViewModel, and the reply is
     * tagged with method so the page can match it to its call.
     */
    fun requestByH5(
        requestType: String,
        url: String,
        params: String,
        headerJson: String,
        method: String
    ) {
        viewModelScope.launch {
            var result = ""
            try {
                // requestType must be exactly "get" or "post"; any other value skips both branches
                // and still posts an empty result string.
                if (requestType == "get") {
                    result = String(
                        RetrofitHelper.apiService.requestGet(url, getHeader(headerJson))
                            .bytes()
                    )
                } else if (requestType == "post") {
                    result = String(
                        RetrofitHelper.apiService.requestPost(
                            url,
                            getHeader(headerJson),
                            RequestBody.create(MediaType.parse("application/json"), params)
                        ).bytes()
                    )
                }
                // Setting the value on the main thread delivers it at once, as LiveData.setValue
                // requires that thread.
                withContext(Dispatchers.Main) {
                    ldH5Request.value = LiveDataInfo(method, result)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    // Report the failure back to the page as an error response
                    var jsonObject = JSONObject()
                    // Failures are reported in-band as code 101 with empty data, so the page
                    // always receives some response.
                    jsonObject.put("code", 101)
                    jsonObject.put("data", "")
                    // e.message may be null, in which case toString() yields the text "null" and
                    // that becomes msg; an unresolved-host error is replaced by a fixed message.
                    if (e.message.toString().contains("Unable to resolve host")) {
                        jsonObject.put("msg", "网络连接异常！")
                    } else {
                        jsonObject.put("msg", e.message.toString())
                    }
                    withContext(Dispatchers.Main) {
                        ldH5Request.value = LiveDataInfo(method, jsonObject.toString())
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Starts with a JSON Content-Type, then putAll lets page headers overwrite it; e.g.
     * {"Content-Type":"text/plain","X":"1"} gives Content-Type text/plain plus X. Blank or
     * unparsable JSON leaves only the default.
     */
    fun getHeader(headerJson: String = ""): MutableMap<String, String> {
        var map = HashMap<String, String>()
        map["Content-Type"] = "application/json"
        try {
            if (!TextUtils.isEmpty(headerJson)) {
                var headers: Map<String, String> =
                    Gson().fromJson<Map<String, String>>(headerJson, Map::class.java)
                map.putAll(headers)
            }
        } catch (e: Exception) {
        }
        return map
    }

    fun saveImage(context: Context,data: String) {
        viewModelScope.launch {
            try {
                var imageBitmap:Bitmap?=null
                // A valid URL is fetched asynchronously by load, which saves and reports on its
                // own; anything else is treated as Base64.
                if (URLUtil.isValidUrl(data)){
                    load(context, data) {
                        imageBitmap = it
                    }
                } else{
                    // Drop a data-URI prefix before decoding the Base64 payload
                    var base64Data:String = data
                    // For "data:image/png;base64,AAAA" the split keeps "AAAA", the part after the
                    // first comma.
                    if (data.contains(",")){
                        base64Data = data.split(",")[1]
                    }
                    // Invalid Base64 throws IllegalArgumentException, which the outer catch turns
                    // into a false result.
                    val decodedByte: ByteArray = Base64.decode(base64Data, Base64.NO_WRAP)
                    // decodeByteArray returns null when the bytes are not a decodable image, which
                    // leads to the false branch.
                    imageBitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.size)
                    if (imageBitmap!=null){
                        saveBitmapToGallery(context, imageBitmap!!)
                    }else{
                        saveImageLD.postValue(false)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                saveImageLD.postValue(false)
            }
        }
    }

    /**
     * A random UUID name keeps saves from overwriting one another; the stream is opened outside
     * the try, so an error opening it reaches the caller instead of this method's catch.
     */
    private fun saveBitmapToGallery(context: Context, bitmap: Bitmap) {
        val filename: String =
            UUID.randomUUID().toString() + ".jpg"
        val file = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            filename
        )
        val stream = FileOutputStream(file)
        try {

            if (bitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    90, stream
                )
            ) {
                stream.flush()
            }
            // Scanning registers the new file with the media store so gallery apps can list it;
            // the scan result is ignored.
            MediaScannerConnection.scanFile(
                context, arrayOf(file.absolutePath),
                arrayOf("image/jpeg")
            ) { _, _ -> }
            saveImageLD.postValue(true)
        } catch (e: Exception) {
            saveImageLD.postValue(false)
        } finally {
            // Closing in finally releases the file handle whether or not compression threw.
            stream.close()
        }
    }

    /**
     * Glide decodes the URL off the main thread and calls onResourceReady with the bitmap, which
     * is saved directly there.
     */
    fun load(context: Context,url: String, success: (Bitmap) -> Unit) {
        Glide.with(context)
            .asBitmap()
            .load(url)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    saveBitmapToGallery(context,resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    saveImageLD.postValue(false)
                }

                // Nothing to release here, since the bitmap is not kept after it is saved.
                override fun onLoadCleared(placeholder: Drawable?) {

                }
            })
    }

    fun showNativeAd(codeId:String){
        showNativeAdLD.postValue(codeId)
    }
}
