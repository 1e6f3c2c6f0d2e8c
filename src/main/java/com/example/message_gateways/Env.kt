package com.example.message_gateways

import android.content.Context
import java.util.Properties

/**
 * Reads the app's settings (backend address, PayPal client id and environment, web pages) from
 * assets/env.properties.
 */
fun loadEnv(context: Context): Properties {
    val env = Properties()
    context.assets.open("env.properties").use { env.load(it) }
    return env
}
