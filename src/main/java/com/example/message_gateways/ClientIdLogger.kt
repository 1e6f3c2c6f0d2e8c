package com.example.message_gateways

import android.util.Log

/**
 * Handles logging of the client ID.
 */
object ClientIdLogger : (String) -> Unit {
    /**
     * Logs the stored client ID under the SMSGatewayAPI tag.
     */
    override fun invoke(id: String) {
        Log.d("SMSGatewayAPI", "Datastore clientId: $id")
    }
}
