package com.example.message_gateways

/**
 * Reloads the SMS API key once a client ID is available.
 */
class ReloadSmsApiKeyHandler(
    private val apiService: ApiService,
    private val activity: MainActivity,
    private val callback: SmsApiKeyCallback
) : (String?) -> Unit {

    override fun invoke(id: String?) {
        // If client ID exists, make API call to reload SMS key
        id?.let {
            // A null ID skips the request; the result arrives asynchronously through the callback.
            apiService.reloadSmsApiKey(it).enqueue(callback)
        }
    }
}
