// Stand-in for the PayPal Android SDK (not served here): a billing service, so it approves nothing
// by itself. Only the members this app calls.
package com.paypal.android.corepayments

enum class Environment { LIVE, SANDBOX }

class CoreConfig(val clientId: String, val environment: Environment = Environment.SANDBOX)
