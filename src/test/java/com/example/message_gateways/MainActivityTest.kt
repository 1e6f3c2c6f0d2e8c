package com.example.message_gateways

import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric

class MainActivityTest : AppTest() {

    @Test
    fun firstStartRegistersThePhoneAndStoresItsKey() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { stored(::getClientId) != null }
        val user = backend.user(stored(::getClientId)!!)
        assertNotNull(user)
        waitFor { stored(::getClientApiKey) == user!!.apiKey }
        assertEquals("10", stored(::getClientTotalCredits))
        assertEquals(user!!.apiKey, activity.clientApiKey)
        waitFor { activity.findViewById<Button>(R.id.toggle_button).text == "SHOW" }
        assertEquals("••••-••••-••••-••••-••••-••••-••••-••••", activity.findViewById<TextView>(R.id.api_key).text.toString())
    }
}
