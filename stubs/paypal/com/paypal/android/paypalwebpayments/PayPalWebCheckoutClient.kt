// Stand-in for the PayPal Android SDK's web checkout (not served here). A billing service: start()
// approves nothing. A real checkout ends when the browser opens "<urlScheme>://...?token=..&PayerID=.."
// and the activity's onNewIntent receives it; here only that return, sent by a test, comes back.
package com.paypal.android.paypalwebpayments

import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.paypal.android.corepayments.CoreConfig

enum class PayPalWebCheckoutFundingSource { PAYPAL }

data class PayPalWebCheckoutRequest(
    val orderId: String,
    val fundingSource: PayPalWebCheckoutFundingSource = PayPalWebCheckoutFundingSource.PAYPAL
)

class PayPalWebCheckoutClient(
    activity: FragmentActivity,
    private val configuration: CoreConfig,
    private val urlScheme: String
) {
    /**
     * Only logs here and opens no browser, whereas the SDK's start launches the PayPal checkout
     * page.
     */
    fun start(activity: FragmentActivity, request: PayPalWebCheckoutRequest) {
        Log.d("PayPalStandIn", "Checkout of ${request.orderId} (${configuration.environment}) waits for a $urlScheme:// return")
    }
}
