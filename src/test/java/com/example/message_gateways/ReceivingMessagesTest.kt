/*
 * Runs the whole receiving path in one test. It fakes a one-SIM phone, brings up WorkManager and
 * taps start, which launches ForegroundService, saves YES and queues a unique periodic check. The
 * service is then created and started as Android would do it. It connects to the backend over the
 * WebSocket, and messages posted to the backend go out through the SmsManager for subscription 7,
 * both single and multipart. A second tap stops the service, cancels the check and saves NO. After
 * that the backend refuses sends with 409.
 */
package com.example.message_gateways

import android.content.Intent
import android.content.pm.PackageManager
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import android.widget.Button
import android.widget.EditText
import androidx.startup.InitializationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSmsManager
import org.robolectric.shadows.ShadowSubscriptionManager
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

class ReceivingMessagesTest : AppTest() {

    /**
     * nextStartedService removes the intent it returns, so each call sees the next start or null.
     */
    private fun startedService(): Intent? = shadowOf(app).nextStartedService

    @Test
    fun startReceivingSendsEachMessageAsSmsAndStopEndsIt() {
        // WorkManager starts through androidx.startup, as the manifest sets it up on a phone.
        // A phone with one SIM, its default for SMS.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true)
        // Id 7 is used for the subscription, the default SMS subscription and the SmsManager
        // lookup, so all three refer to the same SIM.
        val sim = SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(0).buildSubscriptionInfo()
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfoList(listOf(sim))
        ShadowSubscriptionManager.setDefaultSmsSubscriptionId(7)
        val smsManager = shadowOf(SmsManager.getSmsManagerForSubscriptionId(7))
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.example.message_gateways.androidx-startup")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { activity.clientApiKey != "" }
        val startBtn = activity.findViewById<Button>(R.id.start)
        startBtn.performClick()
        assertEquals(ForegroundService::class.java.name, startedService()!!.component!!.className)
        assertEquals("STOP RECEIVING MESSAGES", startBtn.text.toString())
        waitFor { stored(::getForegroundService) == "YES" }
        val work = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("ServiceCheckWorker").get() }
        // A single work item under the unique name shows the start queued the check once.
        assertEquals(1, work().size)
        // The periodic check finds the service not running yet and starts it again.
        waitFor { startedService()?.component?.className == ForegroundService::class.java.name }

        // The next start of the app restores the choice.
        val restarted = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { restarted.findViewById<Button>(R.id.start).text.toString() == "STOP RECEIVING MESSAGES" }

        // The service runs as Android runs it and connects to the backend.
        val service = Robolectric.buildService(ForegroundService::class.java).create().startCommand(0, 1).get()
        // Building the service by hand runs onCreate and onStartCommand. The backend only accepts
        // the socket for a user id it knows.
        waitFor { backend.isPhoneConnected(activity.clientId) }

        activity.findViewById<Button>(R.id.sms_api_key_test).performClick()
        activity.findViewById<EditText>(R.id.phone_number).setText("+639171234567")
        activity.findViewById<EditText>(R.id.message).setText("Your code is 4321")
        activity.findViewById<Button>(R.id.send).performClick()
        waitFor { activity.findViewById<Button>(R.id.send_single_message_success) != null }
        waitFor { smsManager.lastSentTextMessageParams != null }
        val sms: ShadowSmsManager.TextSmsParams = smsManager.lastSentTextMessageParams
        assertEquals("+639171234567", sms.destinationAddress)
        assertEquals("Your code is 4321", sms.text)
        // The backend charges one credit per queued message, so 10 becomes 9.
        assertEquals(9, backend.user(activity.clientId)!!.credits)

        // A long text goes out in parts.
        assertEquals(200, backendSend(activity.clientApiKey, "+639170000000", "x".repeat(200)))
        waitFor { smsManager.lastSentMultipartTextMessageParams != null }
        assertEquals("+639170000000", smsManager.lastSentMultipartTextMessageParams.destinationAddress)

        startBtn.performClick()
        // The tap records a stop on the shadow application. The test then calls onDestroy itself
        // on the service it built, after which the phone is seen disconnected.
        assertEquals(ForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.onDestroy()
        waitFor { !backend.isPhoneConnected(activity.clientId) }
        waitFor { work().all { it.state == WorkInfo.State.CANCELLED } }
        waitFor { stored(::getForegroundService) == "NO" }
        // With no phone connected the backend answers 409.
        assertEquals(409, backendSend(activity.clientApiKey, "+639170000000", "After stop"))
    }
}
