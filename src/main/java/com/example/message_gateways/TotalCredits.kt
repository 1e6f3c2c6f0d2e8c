/*
 * A Gson model that reads the JSON "credits" field as a string.
 */
package com.example.message_gateways

import com.google.gson.annotations.SerializedName

data class TotalCredits(
    @SerializedName("credits")
    val credits: String
)
