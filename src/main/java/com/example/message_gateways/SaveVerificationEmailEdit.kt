package com.example.message_gateways

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

suspend fun saveVerificationEmailEdit(
    preferences: MutablePreferences,
    verificationEmailKey: Preferences.Key<String>,
    email: String
) {
    // Writes email under verificationEmailKey, replacing any earlier value there.
    preferences[verificationEmailKey] = email
}
