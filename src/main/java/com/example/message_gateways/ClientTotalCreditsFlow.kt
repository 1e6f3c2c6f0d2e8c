/*
 * Adapts a flow of preference snapshots into a String flow by passing each collection's snapshots
 * to ClientTotalCreditsCollector, together with the downstream collector and the key.
 */
package com.example.message_gateways

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ClientTotalCreditsFlow(
    private val upstream: Flow<Preferences>,
    private val totalCreditsKey: Preferences.Key<String>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(
            ClientTotalCreditsCollector(
                collector,
                totalCreditsKey
            )
        )
    }
}
