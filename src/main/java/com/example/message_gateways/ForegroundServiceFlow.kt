/*
 * Maps each preference snapshot from the upstream flow to the value stored under one string key,
 * and emits null whenever that key is absent.
 */
package com.example.message_gateways

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ForegroundServiceFlow(
    private val upstream: Flow<Preferences>,
    private val foregroundServiceKey: Preferences.Key<String>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(object : FlowCollector<Preferences> {
            override suspend fun emit(value: Preferences) {
                // Emits once for every snapshot, including repeated values.
                collector.emit(value[foregroundServiceKey])
            }
        })
    }
}
