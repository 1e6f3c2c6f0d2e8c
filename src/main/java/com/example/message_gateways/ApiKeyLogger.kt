package com.example.message_gateways

import android.util.Log

/**
 * Handles logging of the API key.
 */
object ApiKeyLogger : (String) -> Unit {
    /**
     * Logs the stored SMS API key under the SMSGatewayAPI tag.
     */
    override fun invoke(apiKey: String) {
        Log.d("SMSGatewayAPI", "Datastore sms api key: $apiKey")
    }
}
