/*
 * A Gson model that maps the JSON "code" number and "message" text.
 */
package com.example.message_gateways

import com.google.gson.annotations.SerializedName

data class VerificationCode(
    @SerializedName("code")
    val code: Int,
    @SerializedName("message")
    val message: String
)
