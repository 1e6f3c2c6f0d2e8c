/*
 * Covers MainActivity's account screen against the backend. start builds the activity and waits
 * until it holds a client id and an API key, which on a fresh install come from registering with
 * the backend. Tests compare the activity's fields, its text views and the values saved through
 * the app's getters with the backend's user record. Each check therefore spans the UI, local
 * storage and the server. Further tests cover the test-message form, the account button by login
 * state, sign-out, the external links, and whether every R field names its resource.
 */
package com.example.message_gateways

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTest() {
    /**
     * A fixed text shown while the key is hidden: eight groups of four bullets joined by hyphens.
     */
    private val masked = "••••-••••-••••-••••-••••-••••-••••-••••"

    private fun start(intent: Intent? = null): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Both values stay empty until the activity has read or fetched its account, so this wait
        // covers the backend round trip.
        waitFor { activity.clientId != "" && activity.clientApiKey != "" }
        return activity
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun firstStartRegistersThePhoneAndLaterStartsReuseIt() {
        val activity = start()
        val user = backend.user(activity.clientId)!!
        waitFor { stored(::getClientApiKey) == user.apiKey }
        assertEquals(activity.clientId, stored(::getClientId))
        // New backend users start with 10 credits, saved locally as the string "10".
        assertEquals("10", stored(::getClientTotalCredits))
        assertEquals(user.apiKey, activity.clientApiKey)
        // The key is hidden by default, so the view shows the mask rather than the key.
        waitFor { activity.text(R.id.api_key) == masked }

        // A second start finds the stored client id, and the backend returns that same user
        // instead of creating a new one.
        assertEquals(activity.clientId, start().clientId)
    }

    @Test
    fun toggleShowsAndHidesTheKey() {
        val activity = start()
        // SHOW together with a saved false is the hidden state on first start. Each tap flips both
        // the label and the saved flag.
        waitFor { activity.text(R.id.toggle_button) == "SHOW" && stored(::getClientApiKeyStatus) == false }
        activity.findViewById<Button>(R.id.toggle_button).performClick()
        waitFor { activity.text(R.id.toggle_button) == "HIDE" && stored(::getClientApiKeyStatus) == true }
        assertEquals(activity.clientApiKey, activity.text(R.id.api_key))
        activity.findViewById<Button>(R.id.toggle_button).performClick()
        waitFor { activity.text(R.id.toggle_button) == "SHOW" }
        assertEquals(masked, activity.text(R.id.api_key))
    }

    @Test
    fun keyChangedOnTheServerIsReloadedAtStart() {
        val user = backend.user(start().clientId)!!
        // The key changes only on the backend user, so the next start has to reload it rather than
        // keep the saved one.
        user.apiKey = "key-set-elsewhere"
        val activity = start()
        waitFor { stored(::getClientApiKey) == "key-set-elsewhere" }
        assertEquals("key-set-elsewhere", activity.text(R.id.api_key))
        // The send form and SHOW read the key the activity holds.
        assertEquals("key-set-elsewhere", activity.clientApiKey)
    }

    @Test
    fun generateApiKeyReplacesTheKey() {
        val activity = start()
        val oldKey = activity.clientApiKey
        activity.findViewById<Button>(R.id.generateApiKey).performClick()
        // The backend replies to the PUT with a new random key, which becomes the key the activity
        // holds.
        waitFor { activity.clientApiKey != oldKey }
        assertEquals(backend.user(activity.clientId)!!.apiKey, activity.clientApiKey)
        // After generation the new key is shown in full, not masked.
        assertEquals(activity.clientApiKey, activity.text(R.id.api_key))
        waitFor { stored(::getClientApiKey) == activity.clientApiKey }
    }

    @Test
    fun testMessageFormChecksItsFieldsAndShowsTheFailure() {
        val activity = start()
        // sms_api_key_test opens the send form. Pressing send with both fields empty shows both
        // errors.
        activity.findViewById<Button>(R.id.sms_api_key_test).performClick()
        activity.findViewById<Button>(R.id.send).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.phoneErrorMessage).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.messageErrorMessage).visibility)

        activity.findViewById<EditText>(R.id.phone_number).setText("+639171234567")
        activity.findViewById<Button>(R.id.send).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.phoneErrorMessage).visibility)
        // With only a phone number given, just the message error remains.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.messageErrorMessage).visibility)

        // No phone is receiving: the backend refuses, takes no credit, and the failure overlay shows.
        activity.findViewById<EditText>(R.id.message).setText("Hello")
        activity.findViewById<Button>(R.id.send).performClick()
        waitFor { activity.findViewById<View>(R.id.send_single_message_failed) != null }
        // The failure overlay replaces the form, so the send button is gone from the view tree.
        assertNull(activity.findViewById<View>(R.id.send))
        // The backend checks for a connected phone before charging and refuses with 409, so the
        // balance stays at 10.
        assertEquals(10, backend.user(activity.clientId)!!.credits)
        activity.findViewById<Button>(R.id.send_single_message_failed).performClick()
        assertNull(activity.findViewById<View>(R.id.send_single_message_failed))
    }

    @Test
    fun accountOpensRegistrationOrBuyCreditsByLoginStatus() {
        val activity = start()
        activity.findViewById<Button>(R.id.account).performClick()
        openedIntent(activity, AccountRegistration::class.java)

        // The login state is set directly in storage, and the next start reads it.
        saveClientLoggedInStatus(app, "YES")
        saveClientTotalCredits(app, "25")
        waitFor { stored(::getClientTotalCredits) == "25" }
        val loggedIn = start()
        // The account button label carries the saved credit count.
        waitFor { loggedIn.text(R.id.account) == "BUY CREDITS - TOTAL CREDITS: 25" }
        assertEquals(View.VISIBLE, loggedIn.findViewById<View>(R.id.sign_out).visibility)
        loggedIn.findViewById<Button>(R.id.account).performClick()
        openedIntent(loggedIn, BuyCreditsActivity::class.java)

        // After a payment, reload=YES fetches the credits again.
        backend.user(loggedIn.clientId)!!.credits = 125
        val reloaded = start(Intent(app, MainActivity::class.java).putExtra("reload", "YES"))
        waitFor { reloaded.text(R.id.account) == "BUY CREDITS - TOTAL CREDITS: 125" }
        assertEquals("125", stored(::getClientTotalCredits))
    }

    @Test
    fun signOutLogsOut() {
        start()
        saveClientLoggedInStatus(app, "YES")
        waitFor { stored(::getClientLoggedInStatus) == "YES" }
        val activity = start()
        waitFor { activity.findViewById<View>(R.id.sign_out).visibility == View.VISIBLE }
        activity.findViewById<Button>(R.id.sign_out).performClick()
        waitFor { stored(::getClientLoggedInStatus) == "NO" }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.sign_out).visibility)
        // After sign-out the label goes back to the create-account text from resources.
        assertEquals(app.getString(R.string.create_account_log_in), activity.text(R.id.account))
    }

    @Test
    fun linksOpenTheirPages() {
        val activity = start()
        val env = loadEnv(app)
        for ((id, key) in listOf(R.id.open_documentation to "DOCUMENTATION_URL", R.id.terms_and_conditions to "TERMS_AND_CONDITIONS_URL",
                R.id.data_policy to "DATA_POLICY_URL", R.id.social to "SOCIAL_URL")) {
            activity.findViewById<View>(id).performClick()
            // Each link click starts a VIEW intent whose data is the URL stored under the matching
            // key of the env settings.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(env.getProperty(key), intent.dataString)
        }
    }

    @Test
    fun everyIdOfRJavaNamesItsResource() {
        for (type in R::class.java.declaredClasses) {
            for (field in type.declaredFields) {
                // Fields of R are static ints, so reading them with a null receiver works.
                val id = field.getInt(null)
                // Resource names may contain dots, which R field names turn into underscores. The
                // replace undoes that so the two names compare.
                assertEquals(field.name, app.resources.getResourceEntryName(id).replace('.', '_'))
                assertEquals(type.simpleName, app.resources.getResourceTypeName(id))
            }
        }
        // Generated resource ids are nonzero, so zero here would mean R does not refer to built
        // resources.
        assertNotEquals(0, R.layout.activity_main)
    }
}
