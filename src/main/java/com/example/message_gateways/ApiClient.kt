/*
 * Builds the ApiService used for every server call. Each call to create reloads the properties
 * into env and reads the base URL from them. It then pairs Retrofit's Gson converter with an
 * OkHttp client whose connect, read and write limits all share one timeout.
 */
package com.example.message_gateways

import android.content.Context
import java.util.Properties
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    private const val TIMEOUT_SECONDS = 60L;
    /**
     * Replaced on every create call and read only through RETROFIT_API_CLIENT.
     */
    private var env: Properties? = null

    private val RETROFIT_API_CLIENT: String?
        get() = env?.getProperty("RETROFIT_API_CLIENT")

    fun create(context: Context): ApiService {
        env = loadEnv(context);
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, java.util.concurrent.TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, java.util.concurrent.TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, java.util.concurrent.TimeUnit.SECONDS)
            .build();

        val retrofit = Retrofit.Builder()
            .baseUrl(checkNotNull(RETROFIT_API_CLIENT))
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        return retrofit.create(ApiService::class.java)
    }
}
