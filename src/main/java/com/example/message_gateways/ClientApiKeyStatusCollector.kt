package com.example.message_gateways

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

// Forwards the value stored under the key for each preferences snapshot.
class ClientApiKeyStatusCollector<T>(
    private val collector: FlowCollector<T>,
    private val key: Preferences.Key<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The cast to T is unchecked and erased, so the stored value reaches the collector without
        // a runtime check.
        @Suppress("UNCHECKED_CAST")
        collector.emit(value[key] as T)
    }
}
