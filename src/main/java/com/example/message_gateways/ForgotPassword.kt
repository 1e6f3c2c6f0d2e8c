package com.example.message_gateways

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Asks the server to email a verification code, keeps the code and email, then opens the code
 * screen.
 */
class ForgotPassword : AppCompatActivity() {
    private lateinit var dialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        findViewById<Button>(R.id.email_verification_button).setOnClickListener {
            val email = findViewById<EditText>(R.id.email_verification_email).text.toString()
            val errorTextView = findViewById<TextView>(R.id.email_verification_error)
            errorTextView.visibility = View.GONE
            if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                errorTextView.text = if (email.isEmpty()) "Email is required" else "Invalid email format"
                errorTextView.visibility = View.VISIBLE
                return@setOnClickListener
            }

            dialog = ProgressDialog.show(this, "Sending Your Code...", "Check your inbox in a moment.")
            ApiClient.create(this).sendEmailVerification(email).enqueue(object : Callback<VerificationCode> {
                override fun onResponse(call: Call<VerificationCode>, response: Response<VerificationCode>) {
                    val verificationCode = response.body()
                    if (response.isSuccessful && verificationCode != null) {
                        saveVerificationCode(this@ForgotPassword, verificationCode.code)
                        saveVerificationEmail(this@ForgotPassword, email)
                        startActivity(Intent(this@ForgotPassword, EmailVerification::class.java))
                    } else {
                        val errorBody = response.errorBody()?.string()
                        Log.e("SMSGatewayAPI", "Request failed - Code: ${response.code()}, Error Body: $errorBody")
                        errorTextView.text = errorBody
                        errorTextView.visibility = View.VISIBLE
                    }
                    dialog.close()
                }

                override fun onFailure(call: Call<VerificationCode>, t: Throwable) {
                    Log.e("SMSGatewayAPI", "Network request failed: ${t.message}")
                    errorTextView.text = "Something went wrong."
                    errorTextView.visibility = View.VISIBLE
                    dialog.close()
                }
            })
        }
    }
}
