package com.example.message_gateways

import com.google.gson.annotations.SerializedName

/**
 * The newest app version the server offers, as a version name such as "1.1".
 */
data class AppVersion(
    @SerializedName("version") val version: String
)
