/*
 * Handles the reply to an SMS API key reload: a successful reply carrying a non-null key passes
 * that key to getClientApiKey together with a StoredApiKeyUpdater, while error codes and network
 * failures are only logged.
 */
package com.example.message_gateways

import android.util.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles callback from SMS API key reload request.
 */
class SmsApiKeyCallback(
    private val activity: MainActivity
) : Callback<SMSApiKey> {

    override fun onResponse(call: Call<SMSApiKey>, response: Response<SMSApiKey>) {
        if (response.isSuccessful) {
            // If successful, update stored API key
            val newApiKey = response.body()?.smsApiKey
            Log.d("SMSGatewayAPI", "New Api Key is : $newApiKey")
            // A 2xx reply with an empty body or a missing key skips the update entirely.
            newApiKey?.let {
                getClientApiKey(activity, StoredApiKeyUpdater(it, activity))
            }
        } else {
            Log.e("SMSGatewayAPI", "Request failed - Code: ${response.code()}, Error Body: ${response.errorBody()?.string()}");
        }
    }

    override fun onFailure(call: Call<SMSApiKey>, t: Throwable) {
        Log.e("SMSGatewayAPI", "Network request failed: ${t.message}")
        t.printStackTrace()
    }
}
