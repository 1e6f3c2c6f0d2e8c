package com.example.message_gateways

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

// Forwards the value stored under the key for each preferences snapshot.
class ClientIdCollector<T>(
    private val collector: FlowCollector<T>,
    private val key: Preferences.Key<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key yields null. The cast is unchecked, so T is never verified at runtime.
        @Suppress("UNCHECKED_CAST")
        collector.emit(value[key] as T)
    }
}
