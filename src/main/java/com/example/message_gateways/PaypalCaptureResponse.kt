package com.example.message_gateways

import com.google.gson.annotations.SerializedName

/**
 * The server's answer to a PayPal capture: the order id and its capture status.
 */
data class PaypalCaptureResponse(
    @SerializedName("orderId") val orderId: String,
    @SerializedName("status") val status: String
)
