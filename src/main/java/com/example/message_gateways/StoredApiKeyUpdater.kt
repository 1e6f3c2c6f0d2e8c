package com.example.message_gateways

import android.widget.TextView

/**
 * Updates the stored client API key if different from the newly fetched key.
 */
class StoredApiKeyUpdater(
    private val newApiKey: String,
    private val activity: MainActivity
) : (String?) -> Unit {

    override fun invoke(currentApiKey: String?) {
        // Update if different from stored key
        if (currentApiKey != newApiKey) {
            // Reached when the stored key differs or is null; the view and stored copy change
            // together on the UI thread.
            activity.runOnUiThread {
                activity.clientApiKey = newApiKey
                val apiKeyTextView = activity.findViewById<TextView>(R.id.api_key)
                apiKeyTextView.text = newApiKey
                saveClientApiKey(activity, newApiKey)
            }
        }
    }
}
