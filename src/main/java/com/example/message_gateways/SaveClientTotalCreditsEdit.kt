package com.example.message_gateways

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

suspend fun saveClientTotalCreditsEdit(
    preferences: MutablePreferences,
    clientIdKey: Preferences.Key<String>,
    clientId: String
) {
    // Stores clientId as given, replacing any earlier value under clientIdKey.
    preferences[clientIdKey] = clientId
}
