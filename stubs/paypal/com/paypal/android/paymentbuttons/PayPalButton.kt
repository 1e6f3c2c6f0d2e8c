// Stand-in for the PayPal Android SDK's button (not served here): a plain button with its word.
package com.paypal.android.paymentbuttons

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.Button

class PayPalButton(context: Context, attrs: AttributeSet? = null) : Button(context, attrs) {
    init {
        text = "PayPal"
        setTextColor(Color.parseColor("#FF003087"))
        setBackgroundColor(Color.parseColor("#FFFFC439"))
    }
}
