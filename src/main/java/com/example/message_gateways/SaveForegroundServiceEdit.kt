/*
 * Writes the foreground-service flag, as a string, into an open DataStore preferences edit.
 */
package com.example.message_gateways

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

suspend fun saveForegroundServiceEdit(
    preferences: MutablePreferences,
    foregroundServiceKey: Preferences.Key<String>,
    shouldForegroundService: String
) {
    // Replaces any earlier value stored under this key.
    preferences[foregroundServiceKey] = shouldForegroundService
}
