/*
 * Projects each upstream preferences snapshot onto the string stored under the key and forwards it
 * to the collector.
 */
package com.example.message_gateways

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ClientLoggedInStatusFlow(
    private val upstream: Flow<Preferences>,
    private val key: Preferences.Key<String>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // A missing key forwards null, and identical consecutive values are still forwarded.
        upstream.collect(
            ClientLoggedInStatusCollector(collector, key)
        )
    }
}
