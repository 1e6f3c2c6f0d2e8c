package com.example.message_gateways

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Takes the QR Ph payment's reference number and asks the server whether that payment arrived.
 */
class PayViaQrValidation : AppCompatActivity() {
    private lateinit var dialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_verification)

        val costPHP = intent.getStringExtra("COST_PHP") ?: ""
        val credits = intent.getStringExtra("CREDITS") ?: ""

        findViewById<Button>(R.id.email_verification_button).setOnClickListener {
            val referenceNo = findViewById<EditText>(R.id.email_verification_email).text.toString()
            val errorTextView = findViewById<TextView>(R.id.email_verification_error)
            if (referenceNo.isEmpty()) {
                errorTextView.text = "Reference number is required"
                errorTextView.visibility = View.VISIBLE
                return@setOnClickListener
            }
            errorTextView.visibility = View.GONE

            dialog = ProgressDialog.show(this, "Just a moment!", "We're verifying your payment request. This won't take long!")
            getClientId(this) { clientId ->
                runOnUiThread { checkPayment(clientId ?: "", costPHP, referenceNo, credits) }
            }
        }
    }

    private fun checkPayment(clientId: String, costPHP: String, referenceNo: String, credits: String) {
        ApiClient.create(this).checkQrPhVerificationCode(clientId, costPHP, referenceNo, credits)
            .enqueue(object : Callback<VerificationCode> {
                override fun onResponse(call: Call<VerificationCode>, response: Response<VerificationCode>) {
                    if (response.isSuccessful) {
                        showResult(R.layout.activity_payment_success, R.id.successGif, R.raw.success, R.id.payment_success) {
                            val intent = Intent(this@PayViaQrValidation, MainActivity::class.java)
                            intent.putExtra("reload", "YES")
                            startActivity(intent)
                        }
                    } else {
                        Log.e("SMSGatewayAPI", "Request failed - Code: ${response.code()}, Error Body: ${response.errorBody()?.string()}")
                        showResult(R.layout.activity_payment_failed, R.id.failedGif, R.raw.failed, R.id.payment_failed) {
                            recreate()
                        }
                    }
                    dialog.close()
                }

                override fun onFailure(call: Call<VerificationCode>, t: Throwable) {
                    Log.e("SMSGatewayAPI", "Network request failed: ${t.message}")
                    dialog.close()
                }
            })
    }

    private fun showResult(layout: Int, gifId: Int, gif: Int, buttonId: Int, onClick: () -> Unit) {
        supportActionBar?.hide()
        setContentView(layout)
        Glide.with(this).asGif().load(gif).into(findViewById<ImageView>(gifId))
        findViewById<Button>(buttonId).setOnClickListener { onClick() }
    }
}
