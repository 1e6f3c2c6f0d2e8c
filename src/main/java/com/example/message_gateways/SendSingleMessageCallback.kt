/*
 * Turns a single-message send result into an overlay: it clicks the supplied close button, then
 * adds a success or failure layout with an animated GIF to the activity's content root. Each
 * overlay stays until its own button removes it.
 */
package com.example.message_gateways

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView

import com.bumptech.glide.Glide

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shows a success or failure overlay after a single message send request.
 */
class SendSingleMessageCallback(
    private val closeBtn: ImageButton,
    private val activity: MainActivity
) : Callback<SendSingleMessageResponse> {

    override fun onResponse(call: Call<SendSingleMessageResponse>, response: Response<SendSingleMessageResponse>) {
        // Only 2xx codes count as success; the response body is never read.
        if (response.isSuccessful) {
            closeBtn.performClick()

            val root: ViewGroup = activity.findViewById(android.R.id.content)
            // With a null parent the layout root's own params are dropped, and addView gives it
            // default ones from the content frame.
            val sendSingleMessageView: View = activity.layoutInflater.inflate(R.layout.activity_single_message_success, null)
            root.addView(sendSingleMessageView)

            // Found through the activity only because the overlay was just added to its hierarchy.
            val successGif: ImageView = activity.findViewById(R.id.successGif)

            Glide.with(activity)
                .asGif()
                .load(R.raw.success)
                .into(successGif)

            val sendSingleMessageViewBtn: Button = activity.findViewById(R.id.send_single_message_success)
            // Detaching the overlay from the root is the only way it is dismissed.
            sendSingleMessageViewBtn?.setOnClickListener {
                root.removeView(sendSingleMessageView)
            }
        }
        else {
            // Any non-2xx code is handled the same way as a network failure in onFailure.
            closeBtn.performClick()

            val root: ViewGroup = activity.findViewById(android.R.id.content)
            val sendSingleMessageView: View = activity.layoutInflater.inflate(R.layout.activity_single_message_failed, null)
            root.addView(sendSingleMessageView)

            val failedGif: ImageView = activity.findViewById(R.id.failedGif)

            Glide.with(activity)
                .asGif()
                .load(R.raw.failed2)
                .into(failedGif)

            val sendSingleMessageBtn: Button = activity.findViewById(R.id.send_single_message_failed)
            sendSingleMessageBtn?.setOnClickListener {
                root.removeView(sendSingleMessageView)
            }
        }
    }

    /**
     * Runs when no HTTP response arrives, such as on a connection error, and shows the same
     * failure overlay without inspecting t.
     */
    override fun onFailure(call: Call<SendSingleMessageResponse>, t: Throwable) {
        closeBtn.performClick()

        val root: ViewGroup = activity.findViewById(android.R.id.content)
        val sendSingleMessageView: View = activity.layoutInflater.inflate(R.layout.activity_single_message_failed, null)
        root.addView(sendSingleMessageView)

        val failedGif: ImageView = activity.findViewById(R.id.failedGif)

        Glide.with(activity)
            .asGif()
            .load(R.raw.failed2)
            .into(failedGif)

        val sendSingleMessageBtn: Button = activity.findViewById(R.id.send_single_message_failed)
        sendSingleMessageBtn?.setOnClickListener {
            root.removeView(sendSingleMessageView)
        }
    }
}
