/*
 * Maps an account's email, password and user ID to JSON keys of the same name for Gson.
 */
package com.example.message_gateways

import com.google.gson.annotations.SerializedName

data class MobileAccount(
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String,
    @SerializedName("userId") val userId: String
)
