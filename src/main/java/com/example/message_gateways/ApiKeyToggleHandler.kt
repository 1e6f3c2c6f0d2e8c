package com.example.message_gateways

import android.util.Log
import android.widget.Button
import android.widget.TextView

/**
 * Switches the API key view between masked and visible based on the stored status,
 * then saves the new status.
 */
class ApiKeyToggleHandler(
    private val activity: MainActivity,
    private val apiKeyTextView: TextView,
    private val toggleButton: Button
) : (Boolean?) -> Unit {

    override fun invoke(isHidden: Boolean?) {
        Log.d("SMSGatewayAPI", "Client API Key Status: $isHidden")
        // A null status counts as hidden, so the key is masked by default.
        if(isHidden == true || isHidden == null) {
            activity.runOnUiThread {
                apiKeyTextView.text = "••••-••••-••••-••••-••••-••••-••••-••••"
                toggleButton.text = "SHOW"
                // Saving the opposite of the state just shown makes the next call with the stored
                // value flip the view.
                saveClientApiKeyStatus(activity, false)
            }
        } else {
            activity.runOnUiThread {
                apiKeyTextView.text = activity.clientApiKey
                toggleButton.text = "HIDE"
                saveClientApiKeyStatus(activity, true)
            }
        }
    }
}
