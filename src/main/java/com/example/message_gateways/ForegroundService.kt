package com.example.message_gateways

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import android.util.Log
import androidx.core.app.NotificationCompat
import org.json.JSONObject

/**
 * Keeps the WebSocket to the backend open while receiving is on, and sends each message it hands
 * over as an SMS.
 */
class ForegroundService : Service(), WebSocketEventListener {

    override fun onCreate() {
        super.onCreate()
        val channel = NotificationChannel(CHANNEL_ID, "Receiving messages", NotificationManager.IMPORTANCE_LOW)
        getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("Receiving messages")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setOngoing(true)
            .build()
        startForeground(NOTIFICATION_ID, notification)

        getClientId(this) { clientId ->
            clientId?.let { WebSocketClient.connect(this, it, this) }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        WebSocketClient.close()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onWebSocketConnected() {
        Log.d("SMSGatewayAPI", "WebSocket connected")
    }

    override fun onWebSocketFailure(throwable: Throwable) {
        Log.e("SMSGatewayAPI", "WebSocket failure: ${throwable.message}")
    }

    override fun onWebSocketClosed(reason: String) {
        Log.d("SMSGatewayAPI", "WebSocket closed: $reason")
    }

    override fun onMessageReceived(jsonData: String) {
        val data = JSONObject(jsonData)
        val phone = data.getString("phone")
        val message = data.getString("message")
        val smsManager = smsManagerFor(data.optString("sim"))
        Log.d("SMSGatewayAPI", "Sending SMS ${data.optString("sms_id")} to $phone")
        val parts = smsManager.divideMessage(message)
        if (parts.size > 1) {
            smsManager.sendMultipartTextMessage(phone, null, parts, null, null)
        } else {
            smsManager.sendTextMessage(phone, null, message, null, null)
        }
    }

    // The SIM is named by its slot number, "1" for the first; any other value takes the default SIM.
    private fun smsManagerFor(sim: String): SmsManager {
        val slot = sim.toIntOrNull()?.minus(1)
        val subscription = try {
            getSystemService(SubscriptionManager::class.java).activeSubscriptionInfoList
                ?.firstOrNull { it.simSlotIndex == slot }
        } catch (e: SecurityException) {
            null
        }
        val subscriptionId = subscription?.subscriptionId ?: SubscriptionManager.getDefaultSmsSubscriptionId()
        @Suppress("DEPRECATION")
        return SmsManager.getSmsManagerForSubscriptionId(subscriptionId)
    }

    companion object {
        private const val CHANNEL_ID = "receiving_messages"
        private const val NOTIFICATION_ID = 1
    }
}
