/*
 * Edit transform that writes the given client id under one string preference key, replacing
 * whatever value was stored there before.
 */
package com.example.message_gateways

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

private class SaveClientIdEditBlock(
    private val clientIdKey: Preferences.Key<String>,
    private val clientId: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[clientIdKey] = clientId
    }
}
