/*
 * Lets the user pick a credit package and pay for it, either through a PayPal web checkout or by
 * handing off to a QR-code payment screen. On create it loads configuration properties, builds the
 * PayPal client for the live or sandbox environment, and fetches the package list, turning each
 * entry into a tappable tile in a grid. Tapping a tile highlights it and asks the server for an
 * order id; the reply stores orderId and costPaypal and reveals two payment buttons wired to that
 * order. The browser checkout returns through onNewIntent, and only a return URI carrying token
 * and PayerID leads to posting clientId, costPaypal and orderId for capture, followed by a success
 * or failure layout. One dialog field is replaced at each stage and closed by that stage's network
 * callback.
 */
package com.example.message_gateways

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.paypal.android.corepayments.CoreConfig
import com.paypal.android.corepayments.Environment
import com.paypal.android.paymentbuttons.PayPalButton
import com.paypal.android.paypalwebpayments.PayPalWebCheckoutClient
import com.paypal.android.paypalwebpayments.PayPalWebCheckoutFundingSource
import com.paypal.android.paypalwebpayments.PayPalWebCheckoutRequest

import java.util.Properties

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BuyCreditsActivity : AppCompatActivity() {

    /**
     * Grid that receives one tile per credit returned by loadCreditList.
     */
    private lateinit var buttonContainer: GridLayout
    /**
     * Currently highlighted tile; null until the first tap, then used to restore the default look
     * when another tile is chosen.
     */
    private var previousClickedButton: FrameLayout? = null
    /**
     * Reassigned each time a new progress dialog is shown, so every close() acts on the most
     * recently shown one.
     */
    private lateinit var dialog : ProgressDialog
    /**
     * Cost of the last ordered package, set only when an order id arrives and sent with the
     * capture request.
     */
    private var costPaypal : Int = 0
    /**
     * Filled asynchronously by the getClientId callback; until that callback delivers a non-null
     * id it keeps its initial value.
     */
    private var clientId : String = ""
    /**
     * Order id from the server for the tile tapped last; shared by the PayPal checkout request and
     * the later capture call.
     */
    private var orderId : String = ""

    /**
     * Read from env on every access, so both getters yield null while env is null.
     */
    private val PAYPAL_CLIENT_ID : String?
        get() = env?.getProperty("PAYPAL_CLIENT_ID")
    private val PAYPAL_STATUS : String?
        get() = env?.getProperty("PAYPAL_STATUS")

    private var env: Properties?=null
    private lateinit var payPalWebCheckoutClient: PayPalWebCheckoutClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // env must be loaded before the PayPal config below reads PAYPAL_CLIENT_ID and
        // PAYPAL_STATUS.
        env = loadEnv(this)
        setContentView(R.layout.activity_buy_credits)

        buttonContainer = findViewById(R.id.button_container)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.title = ""
        }

        // Runs asynchronously; clientId is only written when a non-null id comes back, otherwise
        // it stays unchanged.
        getClientId(this) { id ->
            if (id != null) {
                clientId = id
            }
        }

        val returnUrl = "paypal"
        // Only the exact string "LIVE" selects the live environment; any other value, including
        // null, falls back to sandbox. The !! throws if the client id property is absent.
        val config = if(PAYPAL_STATUS == "LIVE"){
            CoreConfig(PAYPAL_CLIENT_ID!!, environment = Environment.LIVE)
        }else{
            CoreConfig(PAYPAL_CLIENT_ID!!, environment = Environment.SANDBOX)
        }
        payPalWebCheckoutClient = PayPalWebCheckoutClient(
            this,
            config,
            returnUrl,

        )

        // Shown before loadCreditList so the credit callback has a dialog to close on success or
        // failure.
        dialog = ProgressDialog.show(this, "Loading Credits...", "Finding best deals based on your budget...")
        WebSocketClient.close()
        loadCreditList()

    }

    private fun payPalWebCheckoutTapped(payPalWebCheckoutRequest: PayPalWebCheckoutRequest) {
        // Opens the PayPal web checkout; the result comes back as a new intent handled by
        // onNewIntent.
        payPalWebCheckoutClient.start(
            this,
            payPalWebCheckoutRequest
        )
    }

    /**
     * Hands the chosen package's PHP cost, credit count and QR image URL to PayViaQrCodeImage as
     * string extras under fixed keys.
     */
    private fun QRPhCheckOut(cost_php : String, credits : String, qr_image : String){
        val intent = Intent(this, PayViaQrCodeImage::class.java).apply {
            putExtra("QR_IMAGE_URL", qr_image)
            putExtra("COST_PHP", cost_php)
            putExtra("CREDITS", credits)
        }
        startActivity(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Rather than finishing this screen, rebuilds the app's launcher task and then terminates the
     * process.
     */
    override fun onBackPressed() {
            val packageName: String = applicationContext.packageName
            val pm = applicationContext.packageManager
            val appStartIntent: Intent? = pm.getLaunchIntentForPackage(packageName)
            if (appStartIntent != null) {
                // makeRestartActivityTask yields an intent that clears the task and starts its
                // root activity fresh.
                val intent: Intent = Intent.makeRestartActivityTask(appStartIntent.component)
                if (intent != null) {
                    dialog.close()
                    startActivity(intent)
                }
            }
            // Exits the whole runtime right after starting the launcher intent, so nothing else in
            // this activity runs afterwards.
            Runtime.getRuntime().exit(0);
    }


    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        // Replaces the stored intent so later getIntent calls see the checkout return rather than
        // the launch intent.
        setIntent(newIntent)

        // Logging to check if intent contains data
        Log.d("SMSGatewayAPI", "onNewIntent called")

        if (newIntent != null) {
            val extras = newIntent.extras
            if (extras != null) {
                val extrasStringBuilder = StringBuilder()
                extrasStringBuilder.append("Extras:\n")
                for (key in extras.keySet()) {
                    extrasStringBuilder.append("$key: ${extras[key]}\n")
                }
                // Print each key-value pair in the extras bundle
                Log.d("SMSGatewayAPI", extrasStringBuilder.toString())
            } else {
                // No extras in the intent
                Log.d("SMSGatewayAPI", "No extras in the intent")
            }
        } else {
            // Intent is null
            Log.d("SMSGatewayAPI", "New Intent is null")
        }

        // A return with no data URI is ignored; a URI lacking either query parameter closes the
        // dialog without contacting the server.
        newIntent?.data?.let { uri ->
            val token = uri.getQueryParameter("token")
            val payerId = uri.getQueryParameter("PayerID")

            if (token != null && payerId != null) {
                // The URI values themselves are not forwarded; capture uses the orderId and
                // costPaypal stored when the order was created.
                sendPaymentDataToServer()
            } else {
                dialog.close()
                Log.e("PayPalReturn", "Missing token, PayerID, or orderId")
            }
        }
    }

    private fun sendPaymentDataToServer() {
        try {

            Log.d("SMSGatewayAPI", "Capture Order ID")
            // Replaces the field, so the callbacks below close this verification dialog.
            dialog = ProgressDialog.show(this, "Just a moment!", "We're verifying your payment request. This won't take long!")

            val apiService = ApiClient.create(this)

            // Example: after tapping a tile costing 100 whose order came back as some id X, the
            // body carries the stored clientId, 100 and X.
            val capturePaypalOrderRequestModel = SendPaypalCaptureId(clientId, costPaypal, orderId)

            // Gson serialises the model to JSON and OkHttp wraps it with an application/json media
            // type.
            val requestBody = RequestBody.create(
                MediaType.parse("application/json"),
                Gson().toJson(capturePaypalOrderRequestModel)
            )

            val call = apiService.capturePaypalClientPayment(requestBody)

            call.enqueue(object : Callback<PaypalCaptureResponse> {
                override fun onResponse(
                    call: Call<PaypalCaptureResponse>,
                    response: Response<PaypalCaptureResponse>
                ) {
                    if (response.isSuccessful) {
                        val paypalResponse = response.body()
                        paypalResponse?.let {
                            Log.d("SMSGatewayAPI", "Paypal response is: $it")
                        }
                        supportActionBar?.hide()
                        // Swaps the whole screen for the success layout, so the credit grid and
                        // payment buttons are no longer shown.
                        setContentView(R.layout.activity_payment_success)
                        val successGif = findViewById<ImageView>(R.id.successGif)
                        Glide.with(this@BuyCreditsActivity)
                            .asGif()
                            .load(R.raw.success)
                            .into(successGif)

                        findViewById<Button>(R.id.payment_success).setOnClickListener {
                            val intent = Intent(this@BuyCreditsActivity, MainActivity::class.java)
                            // The reload extra lets MainActivity know it was reached after a
                            // completed purchase.
                            intent.putExtra("reload", "YES")
                            startActivity(intent);
                        }

                        dialog.close()
                    } else {
                        val errorBody = response.errorBody()?.string()
                        Log.e("SMSGatewayAPI", "Request failed - Code: ${response.code()}, Error Body: $errorBody")

                        supportActionBar?.hide()
                        setContentView(R.layout.activity_payment_failed)
                        val failedGif = findViewById<ImageView>(R.id.failedGif)
                        Glide.with(this@BuyCreditsActivity)
                            .asGif()
                            .load(R.raw.failed)
                            .into(failedGif)

                        findViewById<Button>(R.id.payment_failed).setOnClickListener {
                            // Retrying recreates the activity, which reruns onCreate and reloads
                            // the credit list from scratch.
                            this@BuyCreditsActivity.recreate()
                        }

                        dialog.close()
                    }
                }

                override fun onFailure(call: Call<PaypalCaptureResponse>, t: Throwable) {
                    Log.e("SMSGatewayAPI", "Network request failed: ${t.message}")
                    t.printStackTrace()
                    // On network failure only the dialog closes; the current layout stays as it
                    // was.
                    dialog.close()
                }
            })
        } catch (e: JSONException) {
            Log.e("SMSGatewayAPI", "Failed to parse JSON: ${e.message}")
            dialog.close()
        }
    }


    private fun loadCreditList() {
        try {
            Log.d("SMSGatewayAPI", "Retrieving Credits Section")
            val apiService = ApiClient.create(this)
            val call = apiService.retrieveCreditsList()
            call.enqueue(object : Callback<List<Credit>> {
                override fun onResponse(call: Call<List<Credit>>, response: Response<List<Credit>>) {
                    // The loading dialog closes before the result is examined, so it goes away
                    // whether the response succeeds or not.
                    dialog.close()
                    if (response.isSuccessful) {
                        response.body()?.let { credits ->
                            Log.d("SMSGatewayAPI", "Credits: $credits")
                            // Tiles are added in the order the server returns them; an empty list
                            // leaves the grid empty.
                            for (credit in credits) {
                                val button = createButton(credit)
                                buttonContainer.addView(button)
                            }
                        } ?: Log.e("SMSGatewayAPI", "Response body is null")
                    } else {
                        val errorBody = response.errorBody()?.string()
                        Log.e("SMSGatewayAPI", "Request failed - Code: ${response.code()}, Error Body: $errorBody")
                    }
                }

                override fun onFailure(call: Call<List<Credit>>, t: Throwable) {
                    Log.e("SMSGatewayAPI", "Network request failed: ${t.message}")
                    t.printStackTrace()
                    dialog.close()
                }
            })
        } catch (e: JSONException) {
            Log.e("SMSGatewayAPI", "Failed to parse JSON: ${e.message}")
            dialog.close()
        }
    }

    private fun createButton(credit: Credit): View {
        val buttonLayout = FrameLayout(this).apply {
            layoutParams = GridLayout.LayoutParams().apply {
                // Width 0 with a column weight of 1 lets the grid share each row's width evenly
                // between columns; height and margins are raw pixels.
                width = 0
                height = 200

                columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
                rowSpec = GridLayout.spec(GridLayout.UNDEFINED)

                setMargins(8, 8, 8, 8)
            }

            // Default look: this same gradient is rebuilt in the click listener to restore a tile
            // when another one is selected.
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 24f
                colors = intArrayOf(
                    Color.parseColor("#FF6200EE"),
                    Color.parseColor("#FF3700B3")
                )
                gradientType = GradientDrawable.LINEAR_GRADIENT
            }

            elevation = 8f
            isClickable = true
            isFocusable = true
            // The ripple drawable is set as foreground so it draws over the gradient background.
            foreground = ContextCompat.getDrawable(context, R.drawable.ripple_effect)
        }

        val contentLayout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }

        val creditText = TextView(this).apply {
            text = "${credit.creditCharge} Credits"
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTextColor(Color.WHITE)
            typeface = ResourcesCompat.getFont(this@BuyCreditsActivity, R.font.poppins_bold)
        }

        val descriptionText = TextView(this).apply {
            text = "${credit.cost} ${credit.currencyCode}"
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTextColor(Color.parseColor("#FFBB86FC"))
            typeface = ResourcesCompat.getFont(this@BuyCreditsActivity, R.font.poppins_regular)
        }

        // Child order matters: the click listener reads child 0 as the credit text and child 1 as
        // the price text.
        contentLayout.addView(creditText)
        contentLayout.addView(descriptionText)

        buttonLayout.addView(contentLayout)

        buttonLayout.setOnClickListener {
            // Restores the previous tile's default colours by walking the view tree built above;
            // changing that structure breaks these casts.
            previousClickedButton?.apply {
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = 24f
                    colors = intArrayOf(
                        Color.parseColor("#FF6200EE"),
                        Color.parseColor("#FF3700B3")
                    )
                    gradientType = GradientDrawable.LINEAR_GRADIENT
                }

                val contentLayout = getChildAt(0) as LinearLayout
                // The cast relies on the tile's first child being the LinearLayout that holds both
                // TextViews.
                val creditText = contentLayout.getChildAt(0) as TextView
                val descriptionText = contentLayout.getChildAt(1) as TextView
                creditText.setTextColor(Color.WHITE)
                descriptionText.setTextColor(Color.parseColor("#FFBB86FC"))
            }

            buttonLayout.background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 24f
                colors = intArrayOf(
                    Color.parseColor("#EB5A3C"),
                    Color.parseColor("#E94560")
                )
                gradientType = GradientDrawable.LINEAR_GRADIENT
            }
            creditText.setTextColor(Color.parseColor("#FBFBFB"))
            descriptionText.setTextColor(Color.parseColor("#FBFBFB"))

            // Recorded before the order request so a further tap resets this tile even if its
            // request has not returned.
            previousClickedButton = buttonLayout
            Log.d("SMSGatewayAPI", "Button for ${credit.currencyCode} clicked")
            // The listener already runs on the UI thread, so the new dialog appears before
            // retrieveCreditOrderId starts its request.
            runOnUiThread {
                dialog = ProgressDialog.show(this, "Please wait...", "We are setting things up!")
                WebSocketClient.close()
            }
            // creditCharge becomes a string because the QR screen receives every value as a string
            // extra.
            retrieveCreditOrderId(credit.cost, credit.currencyCode, credit.imageQrPhUrl, credit.costPhp, credit.creditCharge.toString())
        }

        return buttonLayout
    }

    private fun retrieveCreditOrderId(cost : Int, currencyCode : String, qrImage : String, costPhp : String, credits : String) {
        try {

            Log.d("SMSGatewayAPI", "Generate Order ID")
            val apiService = ApiClient.create(this)

            val call = apiService.generateClientOrderId(cost, currencyCode)

            call.enqueue(object : Callback<OrderId> {
                override fun onResponse(
                    call: Call<OrderId>,
                    response: Response<OrderId>
                ) {
                    // Closes the dialog opened by the tile click before handling the result.
                    dialog.close()
                    if (response.isSuccessful) {
                        val responseData = response.body()

                        Log.d("SMSGatewayAPI", "Order of $cost - $currencyCode is : $responseData")

                        // The !! throws if a successful response has an empty body. Each reply
                        // overwrites orderId and costPaypal, so the most recently returned order
                        // is the one later captured.
                        orderId = responseData!!.orderId
                        costPaypal = cost

                        val payPalWebCheckoutRequest =
                            PayPalWebCheckoutRequest(
                                orderId = orderId,
                                fundingSource = PayPalWebCheckoutFundingSource.PAYPAL
                            )

                        // Listeners are re-bound on every reply, so both payment buttons always
                        // act on the package of the latest returned order.
                        findViewById<Button>(R.id.pay_via_qr_button).setOnClickListener { QRPhCheckOut(costPhp , credits, qrImage) }
                        findViewById<PayPalButton>(R.id.paypal_button).setOnClickListener { payPalWebCheckoutTapped(payPalWebCheckoutRequest) }
                        // Both payment options stay hidden until an order id exists; once shown
                        // they remain visible across later taps.
                        findViewById<Button>(R.id.pay_via_qr_button).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.pay_via_paypal_button).visibility = View.VISIBLE
                        
                    } else {
                        // On an error response the payment buttons keep whatever order they were
                        // last bound to.
                        val errorBody = response.errorBody()?.string()
                        Log.e("SMSGatewayAPI", "Request failed - Code: ${response.code()}, Error Body: $errorBody")
                    }
                }

                override fun onFailure(call: Call<OrderId>, t: Throwable) {
                    Log.e("SMSGatewayAPI", "Network request failed: ${t.message}")
                    t.printStackTrace()

                    dialog.close()
                }
            })
        } catch (e: JSONException) {
            Log.e("SMSGatewayAPI", "Failed to parse JSON: ${e.message}")
            dialog.close()
        }
    }

}
