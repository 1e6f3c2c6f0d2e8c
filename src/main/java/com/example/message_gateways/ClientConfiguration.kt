/*
 * Holds the mobile account data that Gson reads from retrieveMobileAccount, with credits kept as a
 * String.
 */
package com.example.message_gateways

import com.google.gson.annotations.SerializedName

data class ClientConfiguration(
    @SerializedName("androidId") val androidId: String,
    @SerializedName("userId") val userId: String,
    @SerializedName("smsApiKey") val smsApiKey: String,
    @SerializedName("credits") val credits: String,
)
