package com.example.message_gateways

/**
 * Callbacks for WebSocket lifecycle events; each received message arrives as a JSON string.
 */
interface WebSocketEventListener {
    fun onWebSocketConnected() // Notify when WebSocket connection is established
    fun onWebSocketFailure(throwable: Throwable) // Notify when WebSocket connection fails
    fun onWebSocketClosed(reason: String) // Notify when WebSocket connection is closed
    fun onMessageReceived(jsonData: String) // Notify when a new message is received
}
