/*
 * Downloads an APK named after this app's package from the host in globals.url into the app's
 * private files directory, on AsyncTask's background thread. A spinner shows in the R.id.progress
 * layout until onPostExecute clears it. The file is kept only if its package name and signing
 * certificates match the installed app, and a true result then opens it in the system installer.
 */
package com.zalnetor.todock.stack.ui.task

import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.zalnetor.todock.stack.R
import com.zalnetor.todock.stack.common.Globals

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files

class VersionUpTask(val activity: AppCompatActivity, val globals: Globals) :
    AsyncTask<String, Void, Boolean>() {

    var packageName = activity.packageName
    /**
     * The same path is reused on every run, and its file name also forms the download URL.
     */
    val apk = File(activity.filesDir, "${packageName}.apk")

    override fun onPreExecute() {
        ProgressBar(activity).apply {
            val progress = activity.findViewById<LinearLayout>(R.id.progress)
            progress.addView(this)
        }
    }

    override fun doInBackground(vararg params: String?): Boolean {
        var conn: HttpURLConnection? = null
        return try {
            val url = URL("http://${globals.url}/${apk.name}")
            // Any earlier download is removed first, so a failed run cannot leave an old file
            // behind for onPostExecute to install.
            if (Files.exists(apk.toPath())) {
                Files.deleteIfExists(apk.toPath())
            }
            conn = url.openConnection() as HttpURLConnection
            conn.connect()
            when {
                // Any status other than HTTP 200 returns false and writes no file.
                conn.responseCode == HttpURLConnection.HTTP_OK -> {
                    // use closes both streams, also when the copy fails.
                    DataInputStream(conn.inputStream).use { dis ->
                        DataOutputStream(FileOutputStream(apk)).use { fos ->
                            val buffer = ByteArray(4096)
                            var read = dis.read(buffer)
                            while (read != -1) {
                                fos.write(buffer, 0, read)
                                read = dis.read(buffer)
                            }
                        }
                    }
                    if (hasInstalledSignature()) {
                        true
                    } else {
                        Files.deleteIfExists(apk.toPath())
                        false
                    }
                }
                else -> false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            conn?.disconnect()
        }
    }

    private fun hasInstalledSignature(): Boolean {
        val pm = activity.packageManager
        // Returns false when the file cannot be parsed as a package or declares a package name
        // different from this app's.
        val archive = pm.getPackageArchiveInfo(apk.path, PackageManager.GET_SIGNATURES) ?: return false
        if (archive.packageName != packageName) return false
        val installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        val downloaded = archive.signatures?.map { it.toCharsString() }?.toSet() ?: return false
        val current = installed.signatures?.map { it.toCharsString() }?.toSet() ?: return false
        // Compares the whole certificate sets as strings. An empty set never counts as a match,
        // and any extra or missing certificate rejects the file.
        return downloaded.isNotEmpty() && downloaded == current
    }

    override fun onPostExecute(result: Boolean?) {
        val progress = activity.findViewById<LinearLayout>(R.id.progress)
        progress.removeAllViews()
        // Also checks that the file still exists and is non-empty before building the install
        // intent.
        if (result!! && Files.exists(apk.toPath()) && Files.size(apk.toPath()) > 0) {
            // The authority must match a provider declared as packageName plus .fileprovider, and
            // the read grant lets the installer open the private file.
            val uri = FileProvider.getUriForFile(activity, "${packageName}.fileprovider", apk)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            activity.startActivity(intent)
        }
    }
}
