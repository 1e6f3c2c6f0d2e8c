package com.example.message_gateways

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.GridLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

class BuyCreditsTest : AppTest() {
    private lateinit var clientId: String

    private fun buyCredits(): ActivityController<BuyCreditsActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // MainActivity is started first so the app registers and holds a client id. The test keeps
        // that id to read the user's balance from the backend.
        waitFor { main.clientId != "" }
        clientId = main.clientId
        val controller = Robolectric.buildActivity(BuyCreditsActivity::class.java).setup()
        // Two children are the two packs from the backend's credit list, which shows the list has
        // loaded.
        waitFor { controller.get().findViewById<GridLayout>(R.id.button_container).childCount == 2 }
        return controller
    }

    private fun tapPack(activity: BuyCreditsActivity, index: Int) {
        val orders = backend.orderIds().size
        activity.findViewById<GridLayout>(R.id.button_container).getChildAt(index).performClick()
        // Counting the orders before the tap proves the tap created a new one. The PayPal button
        // turning visible shows the activity handled the answer.
        waitFor { backend.orderIds().size == orders + 1 && activity.findViewById<View>(R.id.pay_via_paypal_button).visibility == View.VISIBLE }
    }

    /**
     * Builds the intent the browser delivers on return from PayPal. The tests pass the backend's
     * order id as token.
     */
    private fun paypalReturn(query: String) = Intent(Intent.ACTION_VIEW, Uri.parse("paypal://checkout?$query"))

    @Test
    fun packsAreListedAndEachTapOrdersAgain() {
        val activity = buyCredits().get()
        val tile = activity.findViewById<GridLayout>(R.id.button_container).getChildAt(1)
        // The credit label is the first child of the tile's first child, so this lookup follows
        // the layout the activity builds for a tile.
        val credits = ((tile as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0) as TextView
        assertEquals("1000 Credits", credits.text.toString())
        // Before any pack is tapped the QR option is hidden. It is visible after the taps below.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pay_via_qr_button).visibility)
        tapPack(activity, 0)
        tapPack(activity, 1)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pay_via_qr_button).visibility)
    }

    @Test
    fun paypalCapturesOnlyAnOrderMarkedPaid() {
        val controller = buyCredits()
        tapPack(controller.get(), 1)
        controller.get().findViewById<Button>(R.id.paypal_button).performClick()

        // A return without PayerID captures nothing.
        controller.newIntent(paypalReturn("token=${backend.orderIds().last()}"))
        // The pack list is still present, so no result screen replaced it.
        assertNotNull(controller.get().findViewById(R.id.button_container))

        controller.newIntent(paypalReturn("token=${backend.orderIds().last()}&PayerID=P1"))
        waitFor { controller.get().findViewById<View>(R.id.payment_failed) != null }
        // The order was never marked paid, so the backend refuses the capture with 402 and the
        // balance stays at 10.
        assertEquals(10, backend.user(clientId)!!.credits)
        controller.get().findViewById<Button>(R.id.payment_failed).performClick()
        // Dismissing the failure screen brings back the list with both packs.
        waitFor { controller.get().findViewById<GridLayout>(R.id.button_container)?.childCount == 2 }

        tapPack(controller.get(), 1)
        // Only after this mark does the capture succeed. Pack 1 is worth 1000 credits, so 10
        // becomes 1010.
        backend.markOrderPaid(backend.orderIds().last())
        controller.newIntent(paypalReturn("token=${backend.orderIds().last()}&PayerID=P1"))
        waitFor { controller.get().findViewById<View>(R.id.payment_success) != null }
        assertEquals(1010, backend.user(clientId)!!.credits)
        controller.get().findViewById<Button>(R.id.payment_success).performClick()
        // reload=YES is the extra that makes MainActivity fetch the new balance.
        assertEquals("YES", opened(controller.get(), MainActivity::class.java).intent.getStringExtra("reload"))
    }

    @Test
    fun qrPhPaymentIsCheckedByItsReferenceNumber() {
        val activity = buyCredits().get()
        tapPack(activity, 0)
        activity.findViewById<Button>(R.id.pay_via_qr_button).performClick()
        val qr = opened(activity, PayViaQrCodeImage::class.java)
        // Pack 0 is 100 credits priced at 112.00 PHP in the backend's list, shown here with the
        // peso sign.
        assertEquals("₱112.00", qr.findViewById<TextView>(R.id.amountValue).text.toString())
        assertEquals("100", qr.findViewById<TextView>(R.id.totalCreditsValue).text.toString())
        qr.findViewById<Button>(R.id.pay_via_qr_button).performClick()

        val controller = Robolectric.buildActivity(PayViaQrValidation::class.java, openedIntent(qr, PayViaQrValidation::class.java)).setup()
        // check types a reference into the field whose id reads email_verification_email and taps
        // its button.
        val check = { reference: String ->
            controller.get().findViewById<EditText>(R.id.email_verification_email).setText(reference)
            controller.get().findViewById<Button>(R.id.email_verification_button).performClick()
        }
        check("")
        // An empty reference shows the inline error and never reaches a result screen.
        assertEquals(View.VISIBLE, controller.get().findViewById<View>(R.id.email_verification_error).visibility)
        assertNull(controller.get().findViewById(R.id.payment_failed))

        check("REF-UNPAID")
        waitFor { controller.get().findViewById<View>(R.id.payment_failed) != null }
        // REF-UNPAID was never marked paid, so the backend answers 402 and adds nothing.
        assertEquals(10, backend.user(clientId)!!.credits)
        controller.get().findViewById<Button>(R.id.payment_failed).performClick()
        waitFor { controller.get().findViewById<View>(R.id.email_verification_email) != null }

        backend.markReferencePaid("REF-PAID")
        check("REF-PAID")
        waitFor { controller.get().findViewById<View>(R.id.payment_success) != null }
        // The backend adds the credit count the app sends for the pack, 100, once to the starting
        // 10, which gives 110.
        assertEquals(110, backend.user(clientId)!!.credits)
        controller.get().findViewById<Button>(R.id.payment_success).performClick()
        assertEquals("YES", opened(controller.get(), MainActivity::class.java).intent.getStringExtra("reload"))
    }
}
