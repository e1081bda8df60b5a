package com.veltazo.mzhd.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veltazo.mzhd.http.CallbackListener
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * ViewModel基类：baseHttp统一发起请求，异常回调onFail并通知error_2，结束后通知finally_2
 */
open class BaseViewModel : ViewModel(), LifecycleObserver {
    // 需要提示给用户的消息
    @JvmField
    val toastLD = MutableLiveData<String>()

    // 请求异常
    val error_2 = MutableLiveData<Exception>()

    // 请求结束（成功或失败）
    val finally_2 = MutableLiveData<Int>()

    fun getToastLD(): MutableLiveData<String> = toastLD

    fun baseHttp(callbackListener: CallbackListener) {
        viewModelScope.launch {
            try {
                callbackListener.todo()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                error_2.value = e
                try {
                    callbackListener.onFail(e.message ?: "")
                    callbackListener.onFail()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            } finally {
                finally_2.value = 1
            }
        }
    }

    /**
     * JSON请求体
     */
    fun getRequestBody(json: String): RequestBody {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
    }
}
