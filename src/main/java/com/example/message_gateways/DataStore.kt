package com.example.message_gateways

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The delegate keeps a single DataStore for the "settings" file per process. Every function here
 * reads and writes that one file, and DataStore allows only one active instance per file.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

fun saveClientApiKey(context: Context, apiKey: String) {
    // The write is launched and the function returns at once, so the value may not be stored yet
    // when the caller continues. Nothing orders it before a read launched right after.
    CoroutineScope(Dispatchers.IO).launch {
        // Key names are the names stored on disk. Changing one leaves earlier saved values
        // unreachable under the new name.
        val CLIENT_API_KEY = stringPreferencesKey("client_api_key")
        context.dataStore.edit { settings ->
            settings[CLIENT_API_KEY] = apiKey
        }
    }
}

fun getClientApiKey(context: Context, callback: (String?) -> Unit) {
    CoroutineScope(Dispatchers.IO).launch {
        val CLIENT_API_KEY = stringPreferencesKey("client_api_key")
        val flow: Flow<String?> = context.dataStore.data.map { preferences ->
            preferences[CLIENT_API_KEY]
        }
        // Takes the current snapshot and stops collecting. It yields null when the key was never
        // saved.
        val apiKey = flow.firstOrNull()
        // Runs on an IO thread, so a callback that touches views has to switch to the main thread
        // first.
        callback(apiKey)
    }
}

fun saveClientApiKeyStatus(context: Context, isHidden: Boolean) {
    CoroutineScope(Dispatchers.IO).launch {
        // Only this key is stored as a boolean; every other value in this file is a string.
        val CLIENT_API_KEY_STATUS = booleanPreferencesKey("client_api_key_status")
        context.dataStore.edit { settings ->
            settings[CLIENT_API_KEY_STATUS] = isHidden
        }
    }
}

fun getClientApiKeyStatus(context: Context, callback: (Boolean?) -> Unit) {
    CoroutineScope(Dispatchers.IO).launch {
        val CLIENT_API_KEY_STATUS = booleanPreferencesKey("client_api_key_status")
        val flow: Flow<Boolean?> = context.dataStore.data.map { preferences ->
            preferences[CLIENT_API_KEY_STATUS]
        }
        val apiKeyStatus = flow.firstOrNull()
        callback(apiKeyStatus)
    }
}

fun saveClientId(context: Context, clientId: String) {
    CoroutineScope(Dispatchers.IO).launch {
        val CLIENT_ID = stringPreferencesKey("client_id")
        context.dataStore.edit { settings ->
            settings[CLIENT_ID] = clientId
        }
    }
}

fun getClientId(context: Context, callback: (String?) -> Unit) {
    CoroutineScope(Dispatchers.IO).launch {
        val CLIENT_ID = stringPreferencesKey("client_id")
        val flow: Flow<String?> = context.dataStore.data.map { preferences ->
            preferences[CLIENT_ID]
        }
        val clientId = flow.firstOrNull()
        callback(clientId)
    }
}

fun saveClientLoggedInStatus(context: Context, clientId: String) {
    CoroutineScope(Dispatchers.IO).launch {
        // The login status is kept as a string under this key, not as a boolean.
        val CLIENT_ID = stringPreferencesKey("isClientLoggedIn")
        context.dataStore.edit { settings ->
            settings[CLIENT_ID] = clientId
        }
    }
}

fun getClientLoggedInStatus(context: Context, callback: (String?) -> Unit) {
    CoroutineScope(Dispatchers.IO).launch {
        val CLIENT_ID = stringPreferencesKey("isClientLoggedIn")
        val flow: Flow<String?> = context.dataStore.data.map { preferences ->
            preferences[CLIENT_ID]
        }
        val clientId = flow.firstOrNull()
        callback(clientId)
    }
}

fun saveClientTotalCredits(context: Context, clientId: String) {
    CoroutineScope(Dispatchers.IO).launch {
        // Credits are stored as text, exactly as passed, with no numeric check.
        val CLIENT_ID = stringPreferencesKey("credits")
        context.dataStore.edit { settings ->
            settings[CLIENT_ID] = clientId
        }
    }
}

fun getClientTotalCredits(context: Context, callback: (String?) -> Unit) {
    CoroutineScope(Dispatchers.IO).launch {
        val CLIENT_ID = stringPreferencesKey("credits")
        val flow: Flow<String?> = context.dataStore.data.map { preferences ->
            preferences[CLIENT_ID]
        }
        val clientId = flow.firstOrNull()
        callback(clientId)
    }
}

fun saveForegroundService(context: Context, shouldForegroundService: String) {
    CoroutineScope(Dispatchers.IO).launch {
        val CLIENT_ID = stringPreferencesKey("foreground_services")
        context.dataStore.edit { settings ->
            settings[CLIENT_ID] = shouldForegroundService
        }
    }
}

fun getForegroundService(context: Context, callback: (String?) -> Unit) {
    CoroutineScope(Dispatchers.IO).launch {
        val CLIENT_ID = stringPreferencesKey("foreground_services")
        val flow: Flow<String?> = context.dataStore.data.map { preferences ->
            preferences[CLIENT_ID]
        }
        val clientId = flow.firstOrNull()
        callback(clientId)
    }
}

fun saveVerificationCode(context: Context, shouldForegroundService: Int?) {
    CoroutineScope(Dispatchers.IO).launch {
        val CLIENT_ID = stringPreferencesKey("verification_code")
        context.dataStore.edit { settings ->
            if (shouldForegroundService == null) settings.remove(CLIENT_ID) else settings[CLIENT_ID] = shouldForegroundService.toString()
        }
    }
}

fun getVerificationCode(context: Context, callback: (String?) -> Unit) {
    CoroutineScope(Dispatchers.IO).launch {
        val CLIENT_ID = stringPreferencesKey("verification_code")
        val flow: Flow<String?> = context.dataStore.data.map { preferences ->
            preferences[CLIENT_ID]
        }
        val clientId = flow.firstOrNull()
        callback(clientId)
    }
}

fun saveVerificationEmail(context: Context, shouldForegroundService: String) {
    CoroutineScope(Dispatchers.IO).launch {
        val CLIENT_ID = stringPreferencesKey("verification_email")
        context.dataStore.edit { settings ->
            settings[CLIENT_ID] = shouldForegroundService
        }
    }
}

fun getVerificationEmail(context: Context, callback: (String?) -> Unit) {
    CoroutineScope(Dispatchers.IO).launch {
        val CLIENT_ID = stringPreferencesKey("verification_email")
        val flow: Flow<String?> = context.dataStore.data.map { preferences ->
            preferences[CLIENT_ID]
        }
        val clientId = flow.firstOrNull()
        callback(clientId)
    }
}
