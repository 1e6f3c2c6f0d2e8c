/*
 * Gson body holding one SMS API key under the JSON name sms_api_key.
 */
package com.example.message_gateways

import com.google.gson.annotations.SerializedName

data class SMSApiKey (
    @SerializedName("sms_api_key")
    val smsApiKey: String
    )
