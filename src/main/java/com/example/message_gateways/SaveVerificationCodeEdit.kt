/*
 * Stores a verification code as text inside a DataStore preferences edit.
 */
package com.example.message_gateways

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

suspend fun saveVerificationCodeEdit(
    preferences: MutablePreferences,
    verificationCodeKey: Preferences.Key<String>,
    code: Int?
) {
    // A null code is written as the string "null", not removed.
    preferences[verificationCodeKey] = code.toString()
}
