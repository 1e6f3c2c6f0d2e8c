/*
 * Edit transform that stores a fixed Boolean hidden flag under one preference key, overwriting the
 * previous value each time an edit invokes it.
 */
package com.example.message_gateways

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

private class SaveClientApiKeyStatusEditBlock(
    private val clientApiKeyStatusKey: Preferences.Key<Boolean>,
    private val isHidden: Boolean
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[clientApiKeyStatusKey] = isHidden
    }
}
