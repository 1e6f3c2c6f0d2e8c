/*
 * Persists a few client settings in one Preferences DataStore named settings: the API key and its
 * hidden flag, client id, login status, credit total, foreground-service choice, and verification
 * code and email. Each value has a save and get pair that share a key name, and each call launches
 * a fresh coroutine on Dispatchers.IO and returns at once. Saves write through DataStore.edit,
 * while gets read the current snapshot and pass the value to a callback. Separately launched saves
 * and gets have no ordering between them, so a get started right after a save may see the earlier
 * value.
 */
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
 * The preferencesDataStore delegate gives one DataStore per process for the file name settings,
 * and every function reaches it through the Context it is passed, so all keys here share that one
 * file.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/**
 * Returns before the write lands, because edit runs later on the new IO coroutine and applies the
 * change as a single transaction.
 */
fun saveClientApiKey(context: Context, apiKey: String) {
    CoroutineScope(Dispatchers.IO).launch {
        // Key names are the stored identifiers, so the matching getter must build the same name
        // and type, and renaming one leaves earlier values unread.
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
        // firstOrNull takes the current snapshot and stops collecting, so the callback fires once,
        // with null when the key was never set.
        val apiKey = flow.firstOrNull()
        // Runs on the IO coroutine, not the caller's thread, so UI work needs its own switch.
        callback(apiKey)
    }
}

fun saveClientApiKeyStatus(context: Context, isHidden: Boolean) {
    CoroutineScope(Dispatchers.IO).launch {
        // Stores isHidden unchanged, and getClientApiKeyStatus reports null when nothing was
        // saved, which callers must tell apart from false.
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

fun saveClientLoggedInStatus(context: Context, status: String) {
    CoroutineScope(Dispatchers.IO).launch {
        // The stored name is isClientLoggedIn, unlike the snake_case names of the other keys, and
        // the status is kept as a String rather than a Boolean.
        val CLIENT_LOGGED_IN_STATUS = stringPreferencesKey("isClientLoggedIn")
        context.dataStore.edit { settings ->
            settings[CLIENT_LOGGED_IN_STATUS] = status
        }
    }
}

fun getClientLoggedInStatus(context: Context, callback: (String?) -> Unit) {
    CoroutineScope(Dispatchers.IO).launch {
        val CLIENT_LOGGED_IN_STATUS = stringPreferencesKey("isClientLoggedIn")
        val flow: Flow<String?> = context.dataStore.data.map { preferences ->
            preferences[CLIENT_LOGGED_IN_STATUS]
        }
        val status = flow.firstOrNull()
        callback(status)
    }
}

fun saveClientTotalCredits(context: Context, credits: String) {
    CoroutineScope(Dispatchers.IO).launch {
        // Credits are stored as a String under the name credits, so the getter hands back text
        // that any arithmetic must parse first.
        val CLIENT_TOTAL_CREDITS = stringPreferencesKey("credits")
        context.dataStore.edit { settings ->
            settings[CLIENT_TOTAL_CREDITS] = credits
        }
    }
}

fun getClientTotalCredits(context: Context, callback: (String?) -> Unit) {
    CoroutineScope(Dispatchers.IO).launch {
        val CLIENT_TOTAL_CREDITS = stringPreferencesKey("credits")
        val flow: Flow<String?> = context.dataStore.data.map { preferences ->
            preferences[CLIENT_TOTAL_CREDITS]
        }
        val credits = flow.firstOrNull()
        callback(credits)
    }
}

fun saveForegroundService(context: Context, shouldForegroundService: String) {
    CoroutineScope(Dispatchers.IO).launch {
        // The choice is kept as a String under foreground_services, so getForegroundService
        // returns text rather than a Boolean.
        val FOREGROUND_SERVICE = stringPreferencesKey("foreground_services")
        context.dataStore.edit { settings ->
            settings[FOREGROUND_SERVICE] = shouldForegroundService
        }
    }
}

fun getForegroundService(context: Context, callback: (String?) -> Unit) {
    CoroutineScope(Dispatchers.IO).launch {
        val FOREGROUND_SERVICE = stringPreferencesKey("foreground_services")
        val flow: Flow<String?> = context.dataStore.data.map { preferences ->
            preferences[FOREGROUND_SERVICE]
        }
        val shouldForegroundService = flow.firstOrNull()
        callback(shouldForegroundService)
    }
}

fun saveVerificationCode(context: Context, code: Int?) {
    CoroutineScope(Dispatchers.IO).launch {
        val VERIFICATION_CODE = stringPreferencesKey("verification_code")
        // A null code deletes the key, so getVerificationCode then reports null. Otherwise the Int
        // is stored as text: 4821 becomes "4821", and a code passed as 0421 arrives as Int 421 and
        // reads back as "421".
        context.dataStore.edit { settings ->
            if (code == null) settings.remove(VERIFICATION_CODE) else settings[VERIFICATION_CODE] = code.toString()
        }
    }
}

fun getVerificationCode(context: Context, callback: (String?) -> Unit) {
    CoroutineScope(Dispatchers.IO).launch {
        val VERIFICATION_CODE = stringPreferencesKey("verification_code")
        val flow: Flow<String?> = context.dataStore.data.map { preferences ->
            preferences[VERIFICATION_CODE]
        }
        val code = flow.firstOrNull()
        callback(code)
    }
}

fun saveVerificationEmail(context: Context, email: String) {
    CoroutineScope(Dispatchers.IO).launch {
        val VERIFICATION_EMAIL = stringPreferencesKey("verification_email")
        context.dataStore.edit { settings ->
            settings[VERIFICATION_EMAIL] = email
        }
    }
}

fun getVerificationEmail(context: Context, callback: (String?) -> Unit) {
    CoroutineScope(Dispatchers.IO).launch {
        val VERIFICATION_EMAIL = stringPreferencesKey("verification_email")
        val flow: Flow<String?> = context.dataStore.data.map { preferences ->
            preferences[VERIFICATION_EMAIL]
        }
        // A null here means no email was ever saved under verification_email.
        val email = flow.firstOrNull()
        callback(email)
    }
}
