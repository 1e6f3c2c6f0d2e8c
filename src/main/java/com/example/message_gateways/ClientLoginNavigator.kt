package com.example.message_gateways

import android.content.Intent

/**
 * Handles client login status and navigates to the appropriate screen.
 */
class ClientLoginNavigator(
    private val activity: MainActivity
) : (String) -> Unit {

    override fun invoke(isClientLoggedIn: String) {
        // Any value other than the exact string "YES" opens registration, so an unexpected status
        // never reaches the purchase screen.
        if (isClientLoggedIn == "YES") {
            // Navigate to BuyCreditsActivity if logged in
            val intent = Intent(activity, BuyCreditsActivity::class.java)
            activity.startActivity(intent)
        } else {
            // Navigate to AccountRegistration if not logged in
            val intent = Intent(activity, AccountRegistration::class.java)
            activity.startActivity(intent)
        }
    }
}
