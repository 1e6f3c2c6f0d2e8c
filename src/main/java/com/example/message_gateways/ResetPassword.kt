/*
 * Lets the user set a new password. A tap on the reset control first checks both fields locally.
 * It then shows a progress dialog, asks getVerificationEmail for the account email and, on the UI
 * thread, sends the email and new password through changeClientPassword. A success status opens
 * AccountRegistration. A missing email, an error status or a network failure shows a generic
 * message in the error view. Every path that runs after the dialog is shown also closes it. Back,
 * whether the system button or the up arrow, relaunches the app in a fresh task and ends the
 * process.
 */
package com.example.message_gateways

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResetPassword : AppCompatActivity() {

    /**
     * Assigned only after validation passes, just before the email lookup. The close calls depend
     * on that order, because reading an unset lateinit throws.
     */
    private lateinit var dialog: ProgressDialog

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = ""
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)

        val resetPasswordButton: TextView = findViewById(R.id.reset_password_login_account)

        resetPasswordButton.setOnClickListener {

            val errorTextView = findViewById<TextView>(R.id.reset_password_error)
            val newPassword = findViewById<EditText>(R.id.new_password_field).text.toString()
            val reEnterNewPassword = findViewById<EditText>(R.id.re_enter_password_field).text.toString()

            // If validation passes, send the request to the server
            if (validatePassword(newPassword, reEnterNewPassword, errorTextView)) {

                dialog = ProgressDialog.show(this, "Creating Your New Password...", "Please wait while we update your credentials.")

                // The result is handled inside runOnUiThread, so view updates and the request
                // start on the main thread whatever thread delivers the email.
                getVerificationEmail(this) { email ->
                    runOnUiThread {
                        if (email!= null) {
                            resetPassword(email, newPassword, errorTextView)
                        } else {
                            errorTextView.text = "Error occurred please try again."
                            errorTextView.visibility = View.VISIBLE
                            dialog.close()
                        }
                    }
                }
            }
        }
    }

    // Validation of the new password and its confirmation
    private fun validatePassword(newPassword: String, reEnterNewPassword: String, errorTextView: TextView): Boolean {

        // Reset error message visibility
        errorTextView.visibility = View.GONE

        // Validate New Password
        when {
            // Checks run in order and stop at the first failure, after any earlier error has been
            // hidden. An empty entry reports that a password is required, "abc" fails the length
            // rule, and "abcdef" against "abcdeg" reports the mismatch. Only input that passes
            // every check returns true.
            newPassword.isEmpty() -> {
                errorTextView.text = "New Password is required"
                errorTextView.visibility = View.VISIBLE
                return false
            }
            newPassword.length < 6 -> {
                errorTextView.text = "Password must be at least 6 characters"
                errorTextView.visibility = View.VISIBLE
                return false
            }
        }

        if (newPassword != reEnterNewPassword) {
            errorTextView.text = "Passwords do not match"
            errorTextView.visibility = View.VISIBLE
            return false
        }
        return true
    }

    /**
     * Creates the API service on each call and enqueues the request, so the method returns at
     * once. The outcome arrives later in the callbacks, and both of them close the progress
     * dialog.
     */
    internal fun resetPassword(
        email: String, newPassword: String,
        errorTextView: TextView){

        try {

            // Send the new password to the server
            val apiService = ApiClient.create(this)
            val call = apiService.changeClientPassword(email, newPassword)

            call.enqueue(object : Callback<ResetPasswordMessage> {
                override fun onResponse(call: Call<ResetPasswordMessage>, response: Response<ResetPasswordMessage>) {
                    // Only a 2xx status counts as success. The body is logged but not inspected,
                    // so a success status alone moves the user on to AccountRegistration.
                    if (response.isSuccessful) {
                        // Handle successful response
                        val changePasswordMessage = response.body()
                        Log.d("SMSGatewayAPI", "Change Password Message is: $changePasswordMessage")

                        val intent = Intent(this@ResetPassword, AccountRegistration::class.java)
                        startActivity(intent)

                    } else {
                        // Handle error response
                        Log.e("SMSGatewayAPI", "Request failed - Code: ${response.code()}, Error Body: ${response.errorBody()?.string()}")
                        errorTextView.text = "Error occurred please try again."
                        errorTextView.visibility = View.VISIBLE
                    }
                    dialog.close()
                }

                override fun onFailure(call: Call<ResetPasswordMessage>, t: Throwable) {
                    // Handle network errors
                    Log.e("SMSGatewayAPI", "Network request failed: ${t.message}")
                    t.printStackTrace()

                    errorTextView.text = "Error occurred please try again."
                    errorTextView.visibility = View.VISIBLE

                    dialog.close()
                }
            })

        } catch (e: JSONException) {
            // Handle JSON exception
            Log.e("SMSGatewayAPI", "Failed to parse JSON: ${e.message}")
            dialog.close()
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

    /**
     * Bypasses the normal back stack. It relaunches the package's launcher activity as the root of
     * a new task and then terminates the process. If the package has no launch intent, the process
     * still exits.
     */
    override fun onBackPressed() {
        // Create an intent to restart the app by launching the main activity
        val intent = applicationContext.packageManager
            .getLaunchIntentForPackage(applicationContext.packageName)

        // Make the intent start a new task and clear the old activity stack
        intent?.let {
            val mainIntent = Intent.makeRestartActivityTask(it.component)
            mainIntent?.let { restartIntent -> startActivity(restartIntent) }
        }

        // Exit the current process
        Runtime.getRuntime().exit(0)
    }
}
