package com.example.message_gateways

import android.content.Context
import android.util.Log
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Holds the one WebSocket over which the backend hands this phone the messages to send.
 */
object WebSocketClient {
    private var webSocket: WebSocket? = null

    fun connect(context: Context, clientId: String, listener: WebSocketEventListener) {
        close()
        val url = loadEnv(context).getProperty("WEBSOCKET_CLIENT") + "?userId=" + clientId
        val request = Request.Builder().url(url).build()
        webSocket = OkHttpClient().newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                listener.onWebSocketConnected()
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                listener.onMessageReceived(text)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                listener.onWebSocketClosed(reason)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                listener.onWebSocketFailure(t)
            }
        })
    }

    // Safe to call when no socket is open.
    fun close() {
        webSocket?.let {
            Log.d("SMSGatewayAPI", "Closing WebSocket")
            it.close(1000, "Closed by client")
        }
        webSocket = null
    }
}
