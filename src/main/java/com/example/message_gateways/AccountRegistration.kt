/*
 * Runs the sign-up and login screen: it checks an email and password on the device, then sends
 * them with the stored client id to the server through ApiClient. Either button validates the
 * input, shows a progress dialog in the shared `dialog` field, reads the stored client id, and
 * then calls createMobileAccount or loginMobileAccount. Each call posts a JSON body and handles
 * the reply in an asynchronous callback. On success it saves the returned user id, API key,
 * logged-in flag and credits. Sign-up then opens BuyCreditsActivity, while login restarts the
 * whole app. `dialog` must be assigned before either network method runs, because every one of
 * their outcomes closes it.
 */
package com.example.message_gateways

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Log
import android.util.Patterns
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AccountRegistration : AppCompatActivity() {
  /**
   * Set fresh by each button click before any network work starts. Because it is lateinit, reading
   * it before the first click throws UninitializedPropertyAccessException.
   */
  private lateinit var dialog: ProgressDialog

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_register)

    val logo = findViewById<ImageView>(R.id.logo_square)
    logo.setImageResource(R.drawable.bg_square)

    supportActionBar?.apply {
      setDisplayHomeAsUpEnabled(true)
      setDisplayShowHomeEnabled(true)
      title = ""
    }

    val forgotPasswordButton: TextView = findViewById(R.id.forgot_password)
    val text = "Forgot Password?"
    val spannableString = SpannableString(text)
    // The span covers the whole text, from 0 to its length, so the entire label is underlined.
    spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0)
    forgotPasswordButton.text = spannableString
    forgotPasswordButton.setOnClickListener {
      val intent = Intent(this, ForgotPassword::class.java)
      startActivity(intent)
    }

    val registerAccountBtn = findViewById<Button>(R.id.create_account)
    val loginAccountBtn = findViewById<Button>(R.id.login_account)

    // This read at startup and the one below only log; the API key is logged as present or absent
    // so its value never reaches the log.
    getClientId(this) { clientId ->
      Log.d("SMSGatewayAPI", "Datastore clientId: $clientId")
    }

    getClientApiKey(this) { apiKey ->
      Log.d("SMSGatewayAPI", "Datastore sms api key present: ${apiKey != null}")
    }

    registerAccountBtn.setOnClickListener {
      val email = findViewById<EditText>(R.id.email_field).text.toString()
      val password = findViewById<EditText>(R.id.password_field).text.toString()
      val emailError = findViewById<TextView>(R.id.email_error)
      val passwordError = findViewById<TextView>(R.id.password_error)
      Log.d("SMSGatewayAPI", "Create Account")
      Log.d("SMSGatewayAPI", "Email: $email")
      Log.d("SMSGatewayAPI", "Email Error: ${emailError.text}")
      Log.d("SMSGatewayAPI", "Password Error: ${passwordError.text}")
      // A failed check returns before the dialog is created, so no dialog is left open on invalid
      // input.
      if (!validateInput(email, password, emailError, passwordError)) {
        return@setOnClickListener
      }

      // The dialog is assigned before the client id lookup, so the callbacks below and in
      // createMobileAccount can close it.
      dialog = ProgressDialog.show(this, "Your Account is on the Way!", "We're getting everything ready for you. Just a moment...")

      getClientId(this) { clientId ->
        Log.d("SMSGatewayAPI", "Datastore clientId: $clientId")
        // With no stored client id, no request is sent: the error shows and the dialog closes.
        if (clientId != null) {
          createMobileAccount(email, password, clientId, emailError, passwordError)
        } else {
          // runOnUiThread makes the view and dialog updates safe whatever thread the stored-value
          // callback arrives on.
          runOnUiThread {
            emailError.text = "Something went wrong."
            emailError.visibility = View.VISIBLE
            dialog.close()
          }
        }
      }
    }

    loginAccountBtn.setOnClickListener {
      val email = findViewById<EditText>(R.id.email_field).text.toString()
      val password = findViewById<EditText>(R.id.password_field).text.toString()
      val emailError = findViewById<TextView>(R.id.email_error)
      val passwordError = findViewById<TextView>(R.id.password_error)
      Log.d("SMSGatewayAPI", "Create Account")
      Log.d("SMSGatewayAPI", "Email: $email")
      Log.d("SMSGatewayAPI", "Email Error: ${emailError.text}")
      Log.d("SMSGatewayAPI", "Password Error: ${passwordError.text}")
      if (!validateInput(email, password, emailError, passwordError)) {
        return@setOnClickListener
      }

      // Same flow as sign-up, but it goes to loginMobileAccount, and a missing client id again
      // ends with the error text and the dialog closed.
      dialog = ProgressDialog.show(this, "Almost There...", "We\u2019re preparing your account. You\u2019ll be in shortly!")

      getClientId(this) { clientId ->
        Log.d("SMSGatewayAPI", "Datastore clientId: $clientId")
        if (clientId != null) {
          loginMobileAccount(email, password, clientId, emailError, passwordError)
        } else {
          runOnUiThread {
            emailError.text = "Something went wrong."
            emailError.visibility = View.VISIBLE
            dialog.close()
          }
        }
      }
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // The action bar's up arrow is sent to onBackPressed, so both ways out restart the app.
    if (item.itemId == android.R.id.home) {
      onBackPressed()
      return true
    }
    return super.onOptionsItemSelected(item)
  }

  /**
   * Does not call super; instead it relaunches the app's launcher activity in a cleared task and
   * then ends the process. If no launch intent exists, the process still exits.
   */
  override fun onBackPressed() {
    val context = applicationContext
    val packageManager = context.packageManager
    val intent = packageManager.getLaunchIntentForPackage(context.packageName)
    if (intent != null) {
      // makeRestartActivityTask puts the launcher activity at the root of a new task and clears
      // the old one, so no stale screens survive the restart.
      val mainIntent = Intent.makeRestartActivityTask(intent.component)
      if (mainIntent != null) {
        startActivity(mainIntent)
      }
    }
    Runtime.getRuntime().exit(0)
  }

  private fun validateInput(
    email: String,
    password: String,
    emailError: TextView,
    passwordError: TextView
  ): Boolean {
    emailError.visibility = View.GONE
    passwordError.visibility = View.GONE

    if (email.isEmpty()) {
      emailError.text = "Email is required"
      emailError.visibility = View.VISIBLE
      return false
    }
    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
      emailError.text = "Invalid email format"
      emailError.visibility = View.VISIBLE
      return false
    }

    if (password.isEmpty()) {
      passwordError.text = "Password is required"
      passwordError.visibility = View.VISIBLE
      return false
    }
    if (password.length < 6) {
      passwordError.text = "Password must be at least 6 characters"
      passwordError.visibility = View.VISIBLE
      return false
    }

    return true
  }

  /**
   * Builds the request and enqueues it without blocking; all results, including navigation, are
   * handled in the callback object below.
   */
  fun createMobileAccount(
    email: String,
    password: String,
    clientId: String,
    emailError: TextView,
    passwordError: TextView
  ) {
    emailError.visibility = View.GONE
    passwordError.visibility = View.GONE
    try {
      Log.d("SMSGatewayAPI", "Capture Order ID")
      val apiService = ApiClient.create(this@AccountRegistration)

      val requestModel = MobileAccount(email, password, clientId)
      // Gson serialises the MobileAccount of email, password and client id, and the body is sent
      // with an application/json content type.
      val json = Gson().toJson(requestModel)
      val mobileAccount = RequestBody.create(MediaType.parse("application/json"), json)

      apiService.createMobileAccount(mobileAccount)
        .enqueue(object : Callback<MobileAccountResponse> {
          override fun onResponse(
            call: Call<MobileAccountResponse>,
            response: Response<MobileAccountResponse>
          ) {
            if (response.isSuccessful) {
              val accountResponse = response.body()
              Log.d("SMSGatewayAPI", "Account success response: $accountResponse")

              // A successful reply with an empty body saves nothing and does not navigate; the
              // dialog is still closed below.
              if (accountResponse != null) {
                Log.d("SMSGatewayAPI", "Account success response: $accountResponse")

                saveClientId(this@AccountRegistration, accountResponse.userId)
                saveClientApiKey(this@AccountRegistration, accountResponse.smsApiKey)

                // The stored values are read back only to log them; nothing depends on these
                // callbacks.
                getClientId(this@AccountRegistration) { clientId ->
                  Log.d("SMSGatewayAPI", "Datastore clientId: $clientId")
                }

                getClientApiKey(this@AccountRegistration) { smsApiKey ->
                  Log.d("SMSGatewayAPI", "Datastore sms api key present: ${smsApiKey != null}")
                }

                // The logged-in status is stored as the string "YES".
                saveClientLoggedInStatus(this@AccountRegistration, "YES")
                saveClientTotalCredits(this@AccountRegistration, accountResponse.credits)

                // This screen is not finished, so it stays on the back stack under
                // BuyCreditsActivity.
                val intent = Intent(this@AccountRegistration, BuyCreditsActivity::class.java)
                startActivity(intent)
              }
            } else {
              // OkHttp's error body can be read only once; its raw text, or null when there is
              // none, is shown to the user as the email error.
              val errorBody = response.errorBody()?.string()
              Log.e(
                "SMSGatewayAPI",
                "Request failed - Code: ${response.code()}, Error Body: $errorBody"
              )
              emailError.text = errorBody
              emailError.visibility = View.VISIBLE
            }
            // Reached for every HTTP response, successful or not, so the dialog never stays open
            // after a reply.
            dialog.close()
          }

          override fun onFailure(call: Call<MobileAccountResponse>, t: Throwable) {
            Log.e("SMSGatewayAPI", "Network request failed: ${t.message}")
            t.printStackTrace()
            emailError.text = "Something went wrong."
            emailError.visibility = View.VISIBLE

            dialog.close()
          }
        })
    } catch (e: JSONException) {
      Log.e("SMSGatewayAPI", "Failed to parse JSON: ${e.message}")
      emailError.text = "Something went wrong."
      emailError.visibility = View.VISIBLE

      dialog.close()
    }
  }

  /**
   * Sends the same body as createMobileAccount to the login endpoint and saves the reply the same
   * way, but on success it restarts the app instead of opening another screen.
   */
  fun loginMobileAccount(
    email: String,
    password: String,
    clientId: String,
    emailError: TextView,
    passwordError: TextView
  ) {
    emailError.visibility = View.GONE
    passwordError.visibility = View.GONE
    try {
      Log.d("SMSGatewayAPI", "Capture Order ID")
      val apiService = ApiClient.create(this@AccountRegistration)

      val requestModel = MobileAccount(email, password, clientId)
      val json = Gson().toJson(requestModel)
      val mobileAccount = RequestBody.create(MediaType.parse("application/json"), json)

      apiService.loginMobileAccount(mobileAccount)
        .enqueue(object : Callback<MobileAccountResponse> {
          override fun onResponse(
            call: Call<MobileAccountResponse>,
            response: Response<MobileAccountResponse>
          ) {
            if (response.isSuccessful) {
              val accountResponse = response.body()
              Log.d("SMSGatewayAPI", "Account success response: $accountResponse")

              if (accountResponse != null) {
                Log.d("SMSGatewayAPI", "Account success response: $accountResponse")

                saveClientId(this@AccountRegistration, accountResponse.userId)
                saveClientApiKey(this@AccountRegistration, accountResponse.smsApiKey)

                getClientId(this@AccountRegistration) { clientId ->
                  Log.d("SMSGatewayAPI", "Datastore clientId: $clientId")
                }

                getClientApiKey(this@AccountRegistration) { smsApiKey ->
                  Log.d("SMSGatewayAPI", "Datastore sms api key present: ${smsApiKey != null}")
                }

                saveClientLoggedInStatus(this@AccountRegistration, "YES")
                saveClientTotalCredits(this@AccountRegistration, accountResponse.credits)

                // Restart the app after a short pause so the logged-in state is picked up
                CoroutineScope(Dispatchers.Main).launch {
                  // This scope is not tied to the activity's lifecycle, so the restart runs after
                  // 2000 ms even if the screen has been closed by then.
                  delay(2000)
                  val context = applicationContext
                  val packageManager = context.packageManager
                  val intent =
                    packageManager.getLaunchIntentForPackage(context.packageName)
                  if (intent != null) {
                    val mainIntent = Intent.makeRestartActivityTask(intent.component)
                    mainIntent?.let {
                      startActivity(it)
                    }
                  }
                  // Ends the process just after the restart intent is started, as onBackPressed
                  // does.
                  Runtime.getRuntime().exit(0)
                }
              }
              dialog.close()
            } else {
              val errorBody = response.errorBody()?.string()
              Log.e(
                "SMSGatewayAPI",
                "Request failed - Code: ${response.code()}, Error Body: $errorBody"
              )
              emailError.text = errorBody
              emailError.visibility = View.VISIBLE
            }
            // Runs for every response, so on a successful login the dialog is closed once above
            // and again here.
            dialog.close()
          }

          override fun onFailure(call: Call<MobileAccountResponse>, t: Throwable) {
            Log.e("SMSGatewayAPI", "Network request failed: ${t.message}")
            t.printStackTrace()
            emailError.text = "Something went wrong."
            emailError.visibility = View.VISIBLE

            dialog.close()
          }
        })
    } catch (e: JSONException) {
      // As in createMobileAccount, only a JSONException is handled here; it shows the generic
      // error and closes the dialog.
      Log.e("SMSGatewayAPI", "Failed to parse JSON: ${e.message}")
      emailError.text = "Something went wrong."
      emailError.visibility = View.VISIBLE

      dialog.close()
    }
  }
}
