/*
 * Edit transform that stores a fixed API key under one preference key, replacing any earlier value
 * each time it runs.
 */
package com.example.message_gateways

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

private class SaveClientApiKeyEditBlock(
    private val clientApiKeyKey: Preferences.Key<String>,
    private val apiKey: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[clientApiKeyKey] = apiKey
    }
}
