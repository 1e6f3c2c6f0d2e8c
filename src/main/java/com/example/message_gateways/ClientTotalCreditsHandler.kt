/*
 * Shows the credit total captured at construction on the account button and reveals sign-out, but
 * only for the exact status "YES".
 */
package com.example.message_gateways

import android.util.Log
import android.view.View
import android.widget.Button

/**
 * Handles client login status and updates UI accordingly.
 */
class ClientTotalCreditsHandler(
    private val accountBtn: Button,
    private val credits: String,
    private val activity: MainActivity
) : (String) -> Unit {

    override fun invoke(isClientLoggedIn: String) {
        Log.d("SMSGatewayAPI", "Is client logged in? $isClientLoggedIn")
        if (isClientLoggedIn == "YES") {
            accountBtn.text = "BUY CREDITS - TOTAL CREDITS: $credits"
            // Views are changed directly rather than posted, so this must be invoked on the UI
            // thread.
            activity.findViewById<Button>(R.id.sign_out).visibility = View.VISIBLE
        }
    }
}
