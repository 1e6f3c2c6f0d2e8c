package com.example.message_gateways

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

suspend fun saveClientTotalCreditsEdit(
    preferences: MutablePreferences,
    totalCreditsKey: Preferences.Key<String>,
    credits: String
) {
    // Stores credits as given, replacing any earlier value under totalCreditsKey.
    preferences[totalCreditsKey] = credits
}
