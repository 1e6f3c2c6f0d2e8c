package com.example.message_gateways

import com.google.gson.annotations.SerializedName

/**
 * The server's message after a password change.
 */
data class ResetPasswordMessage(
    @SerializedName("message") val message: String
)
