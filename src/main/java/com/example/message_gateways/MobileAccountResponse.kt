/*
 * Gson reply model; the snake-case JSON keys user_id and sms_api_key map to camel-case properties,
 * all typed String.
 */
package com.example.message_gateways

import com.google.gson.annotations.SerializedName

data class MobileAccountResponse(
    @SerializedName("success") val success: String,
    @SerializedName("user_id") val userId: String,
    @SerializedName("sms_api_key") val smsApiKey: String,
    @SerializedName("credits") val credits: String
)
