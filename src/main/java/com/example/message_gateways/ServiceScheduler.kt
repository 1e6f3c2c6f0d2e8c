/*
 * Registers ServiceCheckWorker with WorkManager to repeat under one fixed unique name.
 */
package com.example.message_gateways

import android.content.Context
import android.util.Log
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object ServiceScheduler {

    fun scheduleServiceCheck(context: Context) {
        Log.d("SMSGatewayAPI", "Scheduling periodic work for ServiceCheckWorker")
        // Fifteen minutes is the shortest interval WorkManager allows for periodic work.
        val periodicRequest = PeriodicWorkRequest.Builder(
            ServiceCheckWorker::class.java,
            15, TimeUnit.MINUTES
        ).build()

        // UPDATE replaces the existing work with that name instead of adding a second one, so
        // repeated calls do not duplicate the check.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "ServiceCheckWorker",
            ExistingPeriodicWorkPolicy.UPDATE,
            periodicRequest
        )
    }

}
