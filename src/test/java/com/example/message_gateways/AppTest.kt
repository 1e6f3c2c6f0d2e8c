/*
 * A shared Robolectric base for the app's tests. Before each test it grants the SMS, phone-state
 * and notification permissions, empties the DataStore and starts the backend. After each test it
 * closes the WebSocket client and stops the backend. Subclasses drive activities and then poll
 * with waitFor, which runs queued main-thread work between checks so that callbacks from network
 * threads get delivered.
 */
package com.example.message_gateways

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import java.net.URI
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStandIn

/**
 * Starts the backend stand-in where the settings file points, on a fresh install of the app.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Application = ApplicationProvider.getApplicationContext()
    val backend = BackendStandIn()

    @Before
    fun startBackend() {
        // As on a phone, Retrofit then hands its callbacks to the main thread.
        System.setProperty("java.vm.name", "Dalvik")
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS)
        // The DataStore lives for the whole process: start each test with nothing stored.
        runBlocking { app.dataStore.edit { it.clear() } }
        // Only the port is taken from the RETROFIT_API_CLIENT URL, so the backend listens on the
        // port the app's Retrofit client calls.
        backend.start(URI(loadEnv(app).getProperty("RETROFIT_API_CLIENT")).port)
    }

    @After
    fun stopBackend() {
        WebSocketClient.close()
        backend.stop()
    }

    /** Runs the main looper until the condition holds, while network and IO threads work. */
    fun waitFor(condition: () -> Boolean) {
        // There are at most 500 rounds with a 10 ms sleep in each, so a condition gets roughly
        // five seconds, plus the time spent running the looper, before the test fails.
        repeat(500) {
            // idle runs every task already queued on the main looper. With the Dalvik property
            // set, Retrofit callbacks are delivered there.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("Condition not met in time")
    }

    /** The intent with which `from` opened an activity of the given type. */
    fun openedIntent(from: Activity, type: Class<out Activity>): Intent {
        waitFor { shadowOf(from).peekNextStartedActivity() != null }
        // peekNextStartedActivity above leaves the intent queued. nextStartedActivity removes it,
        // so a second call sees the next start.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return intent
    }

    /** The activity that `from` opened, started with the intent it was given. */
    fun <T : Activity> opened(from: Activity, type: Class<T>): T =
        Robolectric.buildActivity(type, openedIntent(from, type)).setup().get()

    /** Sends a message through the backend, as a customer of the gateway would; returns the status. */
    fun backendSend(apiKey: String, phone: String, message: String): Int {
        val json = JSONObject(mapOf("sms_api_key" to apiKey, "sim" to "", "phone" to phone, "message" to message)).toString()
        val request = Request.Builder().url(loadEnv(app).getProperty("RETROFIT_API_CLIENT") + "v1/sms/send/single")
            .post(RequestBody.create(MediaType.parse("application/json"), json)).build()
        // Only the HTTP status is returned, and use closes the response.
        return OkHttpClient().newCall(request).execute().use { it.code() }
    }

    /**
     * read is one of the app's getters taking a context and a callback. Because the callback may
     * run later, waitFor polls until it sets done, and a stored null comes back as null.
     */
    fun <T> stored(read: (android.content.Context, (T?) -> Unit) -> Unit): T? {
        var value: T? = null
        var done = false
        read(app) { value = it; done = true }
        waitFor { done }
        return value
    }
}
