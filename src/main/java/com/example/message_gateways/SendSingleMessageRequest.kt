/*
 * Gson request for sending one SMS: the API key, the chosen SIM, the destination phone and the
 * message text, all strings.
 */
package com.example.message_gateways

import com.google.gson.annotations.SerializedName

data class SendSingleMessageRequest(
    @SerializedName("sms_api_key") val smsApiKey: String,
    @SerializedName("sim") val sim: String,
    @SerializedName("phone") val phone: String,
    @SerializedName("message") val message: String
    )
