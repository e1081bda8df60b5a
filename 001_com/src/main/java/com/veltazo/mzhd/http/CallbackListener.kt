package com.veltazo.mzhd.http

import org.json.JSONException

interface CallbackListener {
    /**
     * Empty default, so implementers override only what they handle.
     */
    suspend fun onFail(message:String){

    }

    suspend fun onFail(){

    }

    /**
     * The only abstract member; may throw JSONException.
     */
    @Throws(JSONException::class)
    suspend fun todo()
}
