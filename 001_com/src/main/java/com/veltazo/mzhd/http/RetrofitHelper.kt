/*
 * Builds the one OkHttp client and the Retrofit instance that reach the server API. Requests pass
 * through body logging and then HeaderInterceptor, with 30-second connect, write and read
 * timeouts. Gson turns responses into the ApiService result types.
 */
package com.veltazo.mzhd.http

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitHelper {
    private val okHttpClient = OkHttpClient().newBuilder().apply {
        // Logging runs before HeaderInterceptor, so the logged requests don't show the added
        // headers.
        addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
        addInterceptor(HeaderInterceptor())
        connectTimeout(30000, TimeUnit.MILLISECONDS)
        writeTimeout(30000, TimeUnit.MILLISECONDS)
        readTimeout(30000, TimeUnit.MILLISECONDS)
        retryOnConnectionFailure(true)
    }.build()


    private fun retrofit() = Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(System.getProperty("mzhd.base.url", "https://api.service.example"))
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .build()


    /**
     * Renames the property getter so it doesn't clash with getApiService() on the JVM.
     */
    @get:JvmName("apiServiceValue")
    val apiService: ApiService by lazy {
        retrofit().create(ApiService::class.java)
    }

    fun getApiService(): ApiService = apiService

}
