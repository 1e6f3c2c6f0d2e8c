package com.example.message_gateways

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

suspend fun saveVerificationEmailEdit(
    preferences: MutablePreferences,
    verificationCodeKey: Preferences.Key<String>,
    email: String
) {
    // Writes email under verificationCodeKey, replacing any earlier value there.
    preferences[verificationCodeKey] = email
}
