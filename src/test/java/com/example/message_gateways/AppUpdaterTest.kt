/*
 * Tests the in-app update flow. When the backend reports version 1.2, starting MainActivity shows
 * a dialog, and its positive button queues one DownloadManager request. acceptUpdate clicks
 * through that dialog. downloadSignedBy then writes the APK, sets the signers of the installed
 * package and the archive, marks the download finished and runs a second of looper time. The app
 * is expected to start an install only when both signers match. The last test covers a download
 * that is removed and one that fails.
 */
package com.example.message_gateways

import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Environment
import android.os.Looper
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment

class AppUpdaterTest : AppTest() {
    private val downloads get() = shadowOf(app.getSystemService(DownloadManager::class.java))

    /**
     * Returns the id of the first row in the download table. At each call here there is one
     * download present, so this is the app's request.
     */
    private fun downloadId() = app.getSystemService(DownloadManager::class.java).query(DownloadManager.Query()).use {
        it.moveToFirst()
        it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_ID))
    }

    private fun request() = downloads.getRequest(downloadId())

    /**
     * Builds a SigningInfo with a single signature made from the bytes of the given name, so
     * different names count as different signers.
     */
    private fun signedBy(signer: String) = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature(signer.toByteArray()))) }

    /** Starts the app while the backend offers 1.2 and accepts the update. */
    private fun acceptUpdate(): MainActivity {
        // The backend reports 1.1 unless told otherwise. The first test shows that 1.1 brings no
        // dialog, while 1.2 brings the update dialog.
        backend.version = "1.2"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A request count of 1 shows the click queued exactly one download.
        waitFor { downloads.requestCount == 1 }
        return activity
    }

    /** Accepts the update and lets the download finish. */
    private fun downloadSignedBy(signer: String): MainActivity {
        val activity = acceptUpdate()

        // As on a phone, the public Downloads folder lies in the external storage.
        val downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        ShadowEnvironment.setExternalStorageDirectory(downloadsFolder.parentFile!!.toPath())
        val apk = File(downloadsFolder, "app_update.apk")
        apk.writeText("apk")
        val packageManager = shadowOf(app.packageManager)
        // The installed app is signed by app-signer, and the archive at the APK path gets the
        // signer under test. The install decision rests on comparing these two.
        packageManager.getInternalMutablePackageInfo(app.packageName).signingInfo = signedBy("app-signer")
        packageManager.setPackageArchiveInfo(apk.path, PackageInfo().apply { packageName = app.packageName; signingInfo = signedBy(signer) })
        // Status successful with 2048 of 2048 bytes is the finished download the app sees once
        // looper time passes below.
        shadowOf(request()).apply { status = DownloadManager.STATUS_SUCCESSFUL; totalSize = 2048; bytesSoFar = 2048 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return activity
    }

    @Test
    fun newerVersionIsDownloadedAndInstalled() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // A client id that is missing reads as empty, which matches no user, so this waits until
        // startup registration reached the backend.
        waitFor { backend.user(stored(::getClientId) ?: "") != null }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        val activity = downloadSignedBy("app-signer")
        assertEquals("https://api.relay-host.example/app/client.apk", shadowOf(request()).uri.toString())
        // The install is the next activity started from MainActivity after the download finishes.
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.example.message_gateways.provider", install.data!!.authority)
    }

    @Test
    fun updateSignedOtherwiseIsNotInstalled() {
        val activity = downloadSignedBy("someone-else")
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun downloadThatEndsWithoutAnApkClosesItsDialog() {
        acceptUpdate()
        val progress = ShadowAlertDialog.getLatestAlertDialog()
        // The user removes the download from its notification.
        app.getSystemService(DownloadManager::class.java).remove(downloadId())
        // Two seconds of looper time give the app the chance to notice the removed download and
        // dismiss its progress dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(progress.isShowing)

        // Started from a context that is no activity, it shows no dialog and ends on a failure.
        AppUpdater(app).downloadApk()
        shadowOf(request()).status = DownloadManager.STATUS_FAILED
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The latest dialog is still the earlier progress dialog, so the failed download opened
        // none.
        assertEquals(progress, ShadowAlertDialog.getLatestAlertDialog())
    }
}
