/*
 * Gson response for one sent SMS, mapping sms_id, status and message to strings.
 */
package com.example.message_gateways

import com.google.gson.annotations.SerializedName

data class SendSingleMessageResponse (
    @SerializedName("sms_id") val sms_id: String,
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String
)
