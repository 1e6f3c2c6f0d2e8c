package com.example.message_gateways

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

suspend fun saveClientLoggedInStatusEdit(
    preferences: MutablePreferences,
    clientIdKey: Preferences.Key<String>,
    clientId: String
) {
    // Overwrites any value already held under clientIdKey within this edit.
    preferences[clientIdKey] = clientId
}
