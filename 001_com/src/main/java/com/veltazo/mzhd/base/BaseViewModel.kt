/*
 * Base class for screen view models. baseHttp runs a request block in viewModelScope and turns its
 * outcome into LiveData events that BaseViewModelActivity observes: errorLD for failures and
 * finishLD after every run. toastLD carries user-facing messages.
 */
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
 * ViewModel基类：baseHttp统一发起请求，异常回调onFail并通知errorLD，结束后通知finishLD
 */
open class BaseViewModel : ViewModel(), LifecycleObserver {
    // 需要提示给用户的消息
    @JvmField
    val toastLD = MutableLiveData<String>()

    // 请求异常
    val errorLD = MutableLiveData<Exception>()

    // 请求结束（成功或失败）
    val finishLD = MutableLiveData<Int>()

    fun getToastLD(): MutableLiveData<String> = toastLD

    fun baseHttp(callbackListener: CallbackListener) {
        viewModelScope.launch {
            try {
                callbackListener.todo()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                // The value is set directly, which works here because viewModelScope runs on the
                // main dispatcher.
                errorLD.value = e
                try {
                    // Both onFail overloads run, the one with the message first. A null exception
                    // message is passed as an empty string.
                    callbackListener.onFail(e.message ?: "")
                    callbackListener.onFail()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            } finally {
                // Set on success, failure and cancellation alike, so observers can always close
                // their loading state.
                finishLD.value = 1
            }
        }
    }

    /**
     * JSON请求体
     */
    fun getRequestBody(json: String): RequestBody {
        // Wraps the string as a JSON body with a UTF-8 charset, using the OkHttp 3
        // create(MediaType, String) form.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
    }
}
