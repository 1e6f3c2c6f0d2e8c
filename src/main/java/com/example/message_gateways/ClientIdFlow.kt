/*
 * Turns a preferences flow into a flow of the string held under the key, one value per snapshot.
 */
package com.example.message_gateways

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ClientIdFlow(
    private val upstream: Flow<Preferences>,
    private val key: Preferences.Key<String>,
) : Flow<String?> {
    /**
     * Each call to collect starts its own upstream collection.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(
            ClientIdCollector(collector, key)
        )
    }
}
