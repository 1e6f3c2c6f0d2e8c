package com.example.message_gateways

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * The six digits typed must equal the code the server emailed; then the new password screen opens.
 */
class EmailVerification : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_verification)

        val boxes = listOf(R.id.box1, R.id.box2, R.id.box3, R.id.box4, R.id.box5, R.id.box6)
        findViewById<Button>(R.id.verification_code_btn).setOnClickListener {
            val code = boxes.joinToString("") { findViewById<EditText>(it).text.toString() }
            val errorTextView = findViewById<TextView>(R.id.email_verification_code_error)
            getVerificationCode(this) { savedCode ->
                runOnUiThread {
                    if (code == savedCode) {
                        errorTextView.visibility = View.GONE
                        startActivity(Intent(this, ResetPassword::class.java))
                    } else {
                        errorTextView.text = "Invalid verification code"
                        errorTextView.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
