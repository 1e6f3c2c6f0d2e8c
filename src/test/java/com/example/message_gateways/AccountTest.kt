package com.example.message_gateways

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class AccountTest : AppTest() {

    private fun registration(): Pair<MainActivity, AccountRegistration> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { stored(::getClientId) != null }
        main.findViewById<Button>(R.id.account).performClick()
        return main to opened(main, AccountRegistration::class.java)
    }

    private fun AccountRegistration.submit(button: Int, email: String, password: String) {
        findViewById<EditText>(R.id.email_field).setText(email)
        findViewById<EditText>(R.id.password_field).setText(password)
        findViewById<Button>(button).performClick()
    }

    private fun TextView.shown() = if (visibility == TextView.VISIBLE) text.toString() else ""

    @Test
    fun createAccountChecksTheFormAndOpensBuyCredits() {
        val (main, screen) = registration()
        val emailError = screen.findViewById<TextView>(R.id.email_error)
        val passwordError = screen.findViewById<TextView>(R.id.password_error)
        screen.submit(R.id.create_account, "", "secret1")
        assertEquals("Email is required", emailError.shown())
        screen.submit(R.id.create_account, "ana@example", "secret1")
        assertEquals("Invalid email format", emailError.shown())
        screen.submit(R.id.create_account, "ana@example.com", "")
        assertEquals("Password is required", passwordError.shown())
        screen.submit(R.id.create_account, "ana@example.com", "abc12")
        assertEquals("Password must be at least 6 characters", passwordError.shown())
        assertEquals("", emailError.shown())

        screen.submit(R.id.create_account, "ana@example.com", "abc123")
        opened(screen, BuyCreditsActivity::class.java)
        waitFor { stored(::getClientLoggedInStatus) == "YES" }
        val user = backend.user(main.clientId)!!
        assertEquals("ana@example.com", user.email)
        assertEquals(user.apiKey, stored(::getClientApiKey))

        // The email is taken now: the backend's message shows.
        screen.submit(R.id.create_account, "ana@example.com", "abc123")
        waitFor { emailError.shown() == "The email ana@example.com is already registered." }
    }

    @Test
    fun logInTakesOnlyTheRightPassword() {
        val (main, screen) = registration()
        val account = backend.user(main.clientId)!!.apply { email = "ben@example.com"; password = "right-one" }
        saveClientId(app, "another-phone")
        waitFor { stored(::getClientId) == "another-phone" }

        screen.submit(R.id.login_account, "ben@example.com", "wrong-one")
        waitFor { screen.findViewById<TextView>(R.id.email_error).shown() == "Wrong email or password." }
        assertEquals(null, stored(::getClientLoggedInStatus))

        screen.submit(R.id.login_account, "ben@example.com", "right-one")
        waitFor { stored(::getClientLoggedInStatus) == "YES" }
        assertEquals(account.id, stored(::getClientId))
        assertEquals(account.apiKey, stored(::getClientApiKey))
    }

    @Test
    fun forgotPasswordSendsACodeThatLetsANewPasswordIn() {
        val (main, screen) = registration()
        backend.user(main.clientId)!!.apply { email = "cara@example.com"; password = "old-password" }
        screen.findViewById<TextView>(R.id.forgot_password).performClick()
        val forgot = opened(screen, ForgotPassword::class.java)
        val email = forgot.findViewById<EditText>(R.id.email_verification_email)
        val error = forgot.findViewById<TextView>(R.id.email_verification_error)
        forgot.findViewById<Button>(R.id.email_verification_button).performClick()
        assertEquals("Email is required", error.shown())
        email.setText("nobody@example.com")
        forgot.findViewById<Button>(R.id.email_verification_button).performClick()
        waitFor { error.shown() == "No account uses this email." }

        email.setText("cara@example.com")
        forgot.findViewById<Button>(R.id.email_verification_button).performClick()
        val verification = opened(forgot, EmailVerification::class.java)
        val code = stored(::getVerificationCode)!!
        assertEquals("cara@example.com", stored(::getVerificationEmail))
        val boxes = listOf(R.id.box1, R.id.box2, R.id.box3, R.id.box4, R.id.box5, R.id.box6)
        val wrong = ((code.toInt() - 100000 + 1) % 900000 + 100000).toString()
        boxes.forEachIndexed { i, id -> verification.findViewById<EditText>(id).setText(wrong[i].toString()) }
        verification.findViewById<Button>(R.id.verification_code_btn).performClick()
        waitFor { verification.findViewById<TextView>(R.id.email_verification_code_error).shown() == "Invalid verification code" }
        boxes.forEachIndexed { i, id -> verification.findViewById<EditText>(id).setText(code[i].toString()) }
        verification.findViewById<Button>(R.id.verification_code_btn).performClick()

        val reset = opened(verification, ResetPassword::class.java)
        reset.findViewById<EditText>(R.id.new_password_field).setText("new-password")
        reset.findViewById<EditText>(R.id.re_enter_password_field).setText("new-passw0rd")
        reset.findViewById<TextView>(R.id.reset_password_login_account).performClick()
        assertEquals("Passwords do not match", reset.findViewById<TextView>(R.id.reset_password_error).shown())
        reset.findViewById<EditText>(R.id.re_enter_password_field).setText("new-password")
        reset.findViewById<TextView>(R.id.reset_password_login_account).performClick()

        val login = opened(reset, AccountRegistration::class.java)
        login.submit(R.id.login_account, "cara@example.com", "old-password")
        waitFor { login.findViewById<TextView>(R.id.email_error).shown() == "Wrong email or password." }
        login.submit(R.id.login_account, "cara@example.com", "new-password")
        waitFor { stored(::getClientLoggedInStatus) == "YES" }
    }

    @Test
    fun withNothingStoredTheFormsReportAnErrorAndCloseTheirDialog() {
        fun waitForClosedDialog(error: TextView, message: String) {
            waitFor { error.shown() == message }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        }
        val registration = Robolectric.buildActivity(AccountRegistration::class.java).setup().get()
        for (button in listOf(R.id.create_account, R.id.login_account)) {
            registration.submit(button, "dan@example.com", "secret1")
            waitForClosedDialog(registration.findViewById(R.id.email_error), "Something went wrong.")
        }

        val reset = Robolectric.buildActivity(ResetPassword::class.java).setup().get()
        reset.findViewById<EditText>(R.id.new_password_field).setText("new-password")
        reset.findViewById<EditText>(R.id.re_enter_password_field).setText("new-password")
        reset.findViewById<TextView>(R.id.reset_password_login_account).performClick()
        waitForClosedDialog(reset.findViewById(R.id.reset_password_error), "Error occurred please try again.")
    }
}
