/*
 * Maps each upstream preferences snapshot to the Boolean stored under the key and emits it
 * downstream.
 */
package com.example.message_gateways

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ClientApiKeyStatusFlow(
    private val upstream: Flow<Preferences>,
    private val key: Preferences.Key<Boolean>,
) : Flow<Boolean?> {
    override suspend fun collect(collector: FlowCollector<Boolean?>) {
        // A snapshot lacking the key emits null, and repeated values are not filtered out.
        upstream.collect(
            ClientApiKeyStatusCollector(collector, key)
        )
    }
}
