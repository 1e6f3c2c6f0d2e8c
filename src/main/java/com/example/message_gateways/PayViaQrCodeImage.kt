/*
 * Shows a QR payment screen. It reads the QR image address, peso cost and credit count from the
 * launching intent, shows the amount and credits, and loads the image with Glide only when an
 * address was sent. Tapping the done-paying button passes the same cost and credits strings
 * unchanged to PayViaQrValidation. The up arrow is routed to the back action.
 */
package com.example.message_gateways

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide

class PayViaQrCodeImage : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_via_qr)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = ""
        }

        val qrImageView: ImageView = findViewById(R.id.qr_image)
        val qrImageUrl = intent.getStringExtra("QR_IMAGE_URL")
        val costPHP = intent.getStringExtra("COST_PHP")
        val credits = intent.getStringExtra("CREDITS")

        val amountValue: TextView = findViewById(R.id.amountValue)
        // If COST_PHP is absent, the template prints the null as text, so the label reads "₱null".
        // The value is shown exactly as sent, with no number formatting.
        amountValue.text = "₱${costPHP}"

        val totalCreditsValue: TextView = findViewById(R.id.totalCreditsValue)
        totalCreditsValue.text = credits.toString()

        Log.d("SMSGatewayAPI", "Cost PHP is: ${costPHP}" )
        Log.d("SMSGatewayAPI", "credits is: ${credits}" )

//        Load QR Image using Glide
        qrImageUrl?.let {
            Glide.with(this).load(it).into(qrImageView)
        }

        // Set up button click listener
        val payViaQrDonePayingButton: Button = findViewById(R.id.pay_via_qr_button)
        payViaQrDonePayingButton.setOnClickListener {
            // The extras were read once in onCreate, so each tap forwards the values this screen
            // started with, nulls included.
            val intent = Intent(this, PayViaQrValidation::class.java).apply {
//                pass information to the next activity
                putExtra("COST_PHP", costPHP) // Pass the actual costPHP
                putExtra("CREDITS", credits) // Pass the actual credits
            }
            startActivity(intent)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
