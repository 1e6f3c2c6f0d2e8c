/*
 * Wraps a non-cancelable AlertDialog built from the loading layout. show inflates the view, fills
 * in the title and description, displays the dialog at once and returns a handle to the dialog and
 * its message view. Later calls on that handle post to the main looper, so they can be made from
 * any thread.
 */
package com.example.message_gateways

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.TextView

class ProgressDialog private constructor(
    private val dialog: AlertDialog,
    private val messageTextView: TextView
) {
    companion object {
        fun show(context: Context, title: String, description: String): ProgressDialog {
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null)
            val titleTextView = view.findViewById<TextView>(R.id.title)
            val messageTextView = view.findViewById<TextView>(R.id.message)

            titleTextView.text = title
            messageTextView.text = description

            val dialog = AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(false)
                .create()

            dialog.show()

            return ProgressDialog(dialog, messageTextView)
        }
    }

    fun updateProgress(progress: Int) {
        Handler(Looper.getMainLooper()).post {
            // Replaces the original description with fixed text, so progress 42 shows "Downloading
            // update... 42%".
            messageTextView.text = "Downloading update... $progress%"
        }
    }

    fun close(delayMillis: Long = 1000) {
        android.os.Handler(Looper.getMainLooper()).postDelayed({
            dialog.dismiss()
        }, delayMillis)
    }
}
