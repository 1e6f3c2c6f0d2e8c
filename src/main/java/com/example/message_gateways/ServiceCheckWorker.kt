/*
 * A WorkManager worker checks whether ForegroundService appears in the system's list of running
 * services and starts it as a foreground service if it does not. Each run logs its steps under one
 * timestamp and reports success whether or not a restart happened.
 */
package com.example.message_gateways

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ServiceCheckWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    /**
     * Worker runs doWork on a background thread. Returning success even after a restart keeps the
     * periodic schedule going unchanged.
     */
    override fun doWork(): Result {
        // Get the current timestamp
        val currentTime = getCurrentTimestamp()
        Log.d("SMSGatewayAPI", "[${currentTime}] Service Worker started.")

        // Check if the foreground service is running
        if (!isServiceRunning(ForegroundService::class.java)) {
            Log.d("SMSGatewayAPI", "[${currentTime}] Foreground service is not running. Restarting the service.")
            // Restart the service if it's not running
            val serviceIntent = Intent(applicationContext, ForegroundService::class.java)
            // A service started with startForegroundService must call startForeground shortly
            // after it starts, as Android requires.
            applicationContext.startForegroundService(serviceIntent)
        } else {
            Log.d("SMSGatewayAPI", "[${currentTime}] Foreground service is already running.")
        }

        Log.d("SMSGatewayAPI", "[${currentTime}] Service Worker completed its check.")
        return Result.success()
    }

    private fun isServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Int.MAX_VALUE as the limit asks for every running service. Matching on the fully
        // qualified class name ignores a same-named service in another package.
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    // Helper function to get the current timestamp
    private fun getCurrentTimestamp(): String {
        // The 24-hour pattern gives local time to the second. It is built once per run, so all of
        // that run's log lines share it.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return dateFormat.format(Date())
    }
}
