/*
 * Builds Retrofit service proxies for the dictionary server, all sharing one logging interceptor
 * and one OkHttpClient builder. Each service gets a new OkHttpClient with a 60 second connect
 * timeout. Responses are converted by Scalars first, then by Gson.
 */
package com.cyleto.russiantool.net

import android.text.TextUtils
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ApiClient {
    val instance get() = this

    /**
     * BASIC level logs only the request and response lines, not headers or bodies.
     */
    private val loggingInterceptor = HttpLoggingInterceptor()
    private var baseUrl = "https://dict-server.example/RussianDictionaryServer/"
    private val retrofitBuilder: Retrofit.Builder
    private val clientBuilder: OkHttpClient.Builder

    init {
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)
        retrofitBuilder = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
        clientBuilder = OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
    }

    // The system property dict.server (e.g. http://127.0.0.1:8765/) points the app at the server stand-in for a run.
    fun getBaseUrl(): String {
        return System.getProperty("dict.server") ?: baseUrl
    }

    fun <T : Any> createService(serviceClass: Class<T>): T {
        // This mutates the shared builder, so the base URL is read again from the system property
        // on every call, and the newest value applies to every later build.
        retrofitBuilder.baseUrl(getBaseUrl()).client(clientBuilder.build())
        return retrofitBuilder.build().create(serviceClass)
    }

    /**
     * Uses a fresh builder, so the shared builder's base URL is left alone. Retrofit rejects a
     * base URL whose path does not end with a slash.
     */
    fun <T : Any> createService(serviceClass: Class<T>, url: String): T {
        return Retrofit.Builder()
                .baseUrl(if (TextUtils.equals(url, ApiClient.getBaseUrl())) ApiClient.getBaseUrl() else url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientBuilder.build())
                .build()
                .create(serviceClass)
    }
}
