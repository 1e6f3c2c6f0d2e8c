/*
 * Shows a credit total on the account button and reveals sign-out, posted to the UI thread so
 * callers on any thread may invoke it; a null value changes nothing.
 */
package com.example.message_gateways

import android.view.View
import android.widget.Button

class CreditsUpdateHandler(
    private val activity: MainActivity
) : (String?) -> Unit {

    override fun invoke(credits: String?) {
        // If credits exist, update UI
        credits?.let {
            activity.runOnUiThread {
                activity.findViewById<Button>(R.id.account).text =
                    "BUY CREDITS - TOTAL CREDITS: $it"
                activity.findViewById<Button>(R.id.sign_out).visibility = View.VISIBLE
            }
        }
    }
}
