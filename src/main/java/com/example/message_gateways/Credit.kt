/*
 * Holds one purchasable credit option, mapping snake_case JSON keys to fields. The cost is kept
 * both as an Int and as a String.
 */
package com.example.message_gateways

import com.google.gson.annotations.SerializedName

data class Credit(
    @SerializedName("credit_charge") val creditCharge: Int,
    @SerializedName("cost") val cost: Int,
    @SerializedName("currency_code") val currencyCode: String,
    @SerializedName("qr_ph_image_url") val imageQrPhUrl: String,
    @SerializedName("cost_php") val costPhp: String,
)
