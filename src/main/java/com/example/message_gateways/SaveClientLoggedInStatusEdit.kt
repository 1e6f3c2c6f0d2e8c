package com.example.message_gateways

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

suspend fun saveClientLoggedInStatusEdit(
    preferences: MutablePreferences,
    loggedInStatusKey: Preferences.Key<String>,
    loggedInStatus: String
) {
    // Overwrites any value already held under loggedInStatusKey within this edit.
    preferences[loggedInStatusKey] = loggedInStatus
}
