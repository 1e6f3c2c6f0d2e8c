/*
 * Gson body carrying a user id, an integer cost and a PayPal order id.
 */
package com.example.message_gateways

import com.google.gson.annotations.SerializedName

data class SendPaypalCaptureId (
    @SerializedName("userId") val userId: String,
    @SerializedName("cost") val cost: Int,
    @SerializedName("orderId") val orderId: String
    )
