/*
 * Checks the server for a newer app version, downloads the APK through the system DownloadManager
 * and starts the package installer. checkUpdatedAppVersion reports the server version through a
 * callback, and the caller compares it with getCurrentVersion. downloadApk queues the download and
 * polls its progress every second on the main looper. When the download succeeds, it calls
 * installApk. installApk refuses any APK whose package name and signers differ from the installed
 * app. The dialog field is shared between the polling loop and the UI thread.
 */
package com.example.message_gateways

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import java.io.File
import org.json.JSONException

class AppUpdater(private val context: Context) {
    /**
     * Set only when context is an AppCompatActivity. Otherwise it stays null and every dialog?.
     * call does nothing.
     */
    var dialog: ProgressDialog? = null
    private val apkUrl = "https://api.relay-host.example/app/client.apk"

    /**
     * The callback receives true only when the response is successful and carries a non-null
     * version. HTTP errors, an empty body and network failures all give (false, null).
     */
    fun checkUpdatedAppVersion(callback: (Boolean, String?) -> Unit) {
        try {
            val apiService = ApiClient.create(context)

            val call = apiService.getUpdatedAppVersion()

            call.enqueue(object : retrofit2.Callback<AppVersion> {
                override fun onResponse(
                    call: retrofit2.Call<AppVersion>,
                    response: retrofit2.Response<AppVersion>
                ) {
                    if (response.isSuccessful) {
                        val version = response.body()?.version
                        if (version != null) {
                            callback(true, version)
                        } else {
                            callback(false, null)
                        }
                    } else {
                        callback(false, null)
                    }
                }

                override fun onFailure(call: retrofit2.Call<AppVersion>, t: Throwable) {
                    callback(false, null)
                }
            })
        } catch (e: JSONException) {
            callback(false, null)
        }
    }

    /**
     * Returns "0.0" when versionName is null or the lookup throws, so callers always get a string
     * to compare.
     */
    fun getCurrentVersion(): String {
        return try {
            // From Android 13 the PackageInfoFlags overload is used; older releases take the
            // int-flag overload.
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(context.packageName, 0)
            }
            packageInfo.versionName ?: "0.0"
        } catch (e: Exception) {
            e.printStackTrace()
            "0.0"
        }
    }

    fun downloadApk() {
        val destination = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "app_update.apk"
        )

        // Delete the old APK if it exists
        if (destination.exists()) {
            // Removing a previous file keeps the fixed name free for the new download.
            destination.delete()
            Log.d("AppUpdater", "Old APK deleted successfully.")
        }

        val request = DownloadManager.Request(apkUrl.toUri())
            .setTitle("Updating App")
            .setDescription("Downloading update...")
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "app_update.apk")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)

        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The returned id is the only link to this download; each poll and installApk filter their
        // queries by it.
        val downloadId = downloadManager.enqueue(request)

        // Show ProgressDialog only if context is an Activity
        (context as? AppCompatActivity)?.runOnUiThread {
            dialog = ProgressDialog.show(context, "Updating App", "Downloading update... 0%")
        }

        // The handler runs on the main looper, so the polling Runnable and installApk run on the
        // main thread.
        val handler = android.os.Handler(android.os.Looper.getMainLooper())
        handler.post(object : Runnable {
            override fun run() {
                val query = DownloadManager.Query().setFilterById(downloadId)
                val cursor = downloadManager.query(query)

                // No row means the download was removed or cancelled, so the loop stops without
                // re-posting itself.
                if (cursor != null && cursor.moveToFirst()) {
                    val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                    val bytesDownloaded = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    val bytesTotal = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))

                    // The total size can be unknown, reported as zero or negative, and this check
                    // keeps the division from running on it. The 100L widens the product to Long
                    // so large sizes don't overflow Int. For example, 3,000,000 of 12,000,000
                    // bytes gives 300,000,000 / 12,000,000 = 25.
                    if (bytesTotal > 0) {
                        val progress = (bytesDownloaded * 100L / bytesTotal).toInt()
                        (context as? AppCompatActivity)?.runOnUiThread {
                            dialog?.updateProgress(progress)
                        }
                    }

                    // Pending, running and paused statuses match no branch and fall through to the
                    // next poll.
                    when (status) {
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            dialog?.close()
                            cursor.close()
                            // The cursor is closed first; installApk opens its own query with the
                            // same id.
                            installApk(context, downloadId)
                            return
                        }
                        DownloadManager.STATUS_FAILED -> {
                            dialog?.close()
                            cursor.close()
                            Log.e("AppUpdater", "Download failed!")
                            return
                        }
                    }
                } else {
                    // The download was cancelled or removed: nothing is left to poll.
                    dialog?.close()
                    cursor?.close()
                    return
                }
                cursor?.close()
                // Re-posting the same Runnable continues the loop; only the success, failure and
                // no-row branches end it.
                handler.postDelayed(this, 1000) // Poll download progress every second
            }
        })
    }

    /**
     * Queries the download again, so it can be called with any download id, not only from the
     * polling loop.
     */
    fun installApk(context: Context, downloadId: Long) {
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val query = DownloadManager.Query().setFilterById(downloadId)
        val cursor = downloadManager.query(query)

        if (cursor != null && cursor.moveToFirst()) {
            val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
            val columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)

            // If the status column is absent, statusIndex is -1 and the check is skipped.
            if (statusIndex != -1 && cursor.getInt(statusIndex) != DownloadManager.STATUS_SUCCESSFUL) {
                Log.e("AppUpdater", "Download not completed")
                cursor.close()
                return
            }
            if (columnIndex != -1) {
                val apkUriString = cursor.getString(columnIndex)

                if (!apkUriString.isNullOrEmpty()) {
                    // The local URI of a finished download is used as a file path here; path!!
                    // throws if the URI has no path.
                    val apkFile = File(apkUriString.toUri().path!!)

                    // The installer is never started for an APK with a different package name or
                    // different signers.
                    if (!isSignedLikeInstalledApp(context, apkFile)) {
                        Log.e("AppUpdater", "Downloaded APK does not match the installed app signature")
                        cursor.close()
                        return
                    }

                    // The authority is the package name plus ".provider". It must match a
                    // FileProvider declared in the manifest, or getUriForFile throws
                    // IllegalArgumentException.
                    val apkUri: Uri = FileProvider.getUriForFile(
                        context,
                        "${context.packageName}.provider",
                        apkFile
                    )

                    val installIntent = Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(apkUri, "application/vnd.android.package-archive")
                        // NEW_TASK is needed because context may not be an Activity. The read
                        // grant lets the installer open the content URI.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }

                    context.startActivity(installIntent)
                } else {
                    Log.e("AppUpdater", "Failed to retrieve APK URI")
                }
            } else {
                Log.e("AppUpdater", "COLUMN_LOCAL_URI not found in cursor")
            }
        } else {
            Log.e("AppUpdater", "Cursor is null or empty")
        }
        // Closes the cursor on every path that did not already return.
        cursor?.close()
    }

    /**
     * Returns true only when the archive's package name equals this app's, and its signer set
     * equals the installed signer set. A missing archive, package info or signer array gives
     * false, and so does any exception. For example, {A} against {A} passes, while {A, B} against
     * {A} fails.
     */
    private fun isSignedLikeInstalledApp(context: Context, apkFile: File): Boolean {
        return try {
            val pm = context.packageManager
            // Android 9 added signingInfo and GET_SIGNING_CERTIFICATES; older releases read the
            // signatures field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val archive = pm.getPackageArchiveInfo(apkFile.path, PackageManager.GET_SIGNING_CERTIFICATES)
                    ?: return false
                if (archive.packageName != context.packageName) return false
                val archiveSigners = archive.signingInfo?.apkContentsSigners ?: return false
                val installed = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                val installedSigners = installed.signingInfo?.apkContentsSigners ?: return false
                // isNotEmpty stops two empty signer arrays from counting as a match.
                archiveSigners.isNotEmpty() && archiveSigners.toSet() == installedSigners.toSet()
            } else {
                @Suppress("DEPRECATION")
                val archive = pm.getPackageArchiveInfo(apkFile.path, PackageManager.GET_SIGNATURES)
                    ?: return false
                if (archive.packageName != context.packageName) return false
                @Suppress("DEPRECATION")
                val archiveSigners = archive.signatures ?: return false
                @Suppress("DEPRECATION")
                val installed = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
                @Suppress("DEPRECATION")
                val installedSigners = installed.signatures ?: return false
                archiveSigners.isNotEmpty() && archiveSigners.toSet() == installedSigners.toSet()
            }
        } catch (e: Exception) {
            Log.e("AppUpdater", "Unable to verify APK signature", e)
            false
        }
    }
}
