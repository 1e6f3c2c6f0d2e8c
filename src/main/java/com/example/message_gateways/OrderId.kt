/*
 * Gson model wrapping a single order ID under the JSON key orderId.
 */
package com.example.message_gateways

import com.google.gson.annotations.SerializedName

data class OrderId(
    @SerializedName("orderId") val orderId: String
)
