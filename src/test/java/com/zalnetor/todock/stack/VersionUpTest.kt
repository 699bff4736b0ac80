/*
 * Tests the version-up path on the login screen against a local HTTP server, from which the app
 * downloads its package archive at the typed host. A file is handed to the installer through a
 * FileProvider content URI only when the server answers 200 and the archive has this package's
 * name and the installed signature. Any other answer or archive leaves no file and starts nothing.
 */
package com.zalnetor.todock.stack

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import com.sun.net.httpserver.HttpServer
import com.zalnetor.todock.stack.ui.LoginActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class VersionUpTest {

    private val pkg = "com.zalnetor.todock.stack"
    private val body = "an archive".toByteArray()
    /**
     * The status every response sends; a test sets it before calling versionUp.
     */
    private var status = 200
    /**
     * The paths of every request, in order, across all versionUp calls of one test.
     */
    private val requested = mutableListOf<String>()
    private lateinit var server: HttpServer

    @Before
    fun serve() {
        // Port 0 lets the system pick a free port, which is read back from server.address below.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            requested.add(exchange.requestURI.path)
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    private fun archive(packageName: String, signature: String) = PackageInfo().apply {
        this.packageName = packageName
        signatures = arrayOf(Signature(signature))
    }

    /**
     * On the login screen, signed as "0a0b": the long press, the URL pointed at the server, the
     * button, and a wait until the task has taken its progress bar away. The device reads
     * [downloaded] from the archive.
     */
    private fun versionUp(downloaded: PackageInfo): Pair<LoginActivity, File> {
        val login = open(LoginActivity::class.java)
        val apk = File(login.filesDir, "$pkg.apk")
        val pm = shadowOf(login.packageManager)
        // The installed package is signed 0a0b, and the shadow package manager reports downloaded
        // as the archive info for the apk path.
        pm.getInternalMutablePackageInfo(pkg).signatures = arrayOf(Signature("0a0b"))
        pm.setPackageArchiveInfo(apk.path, downloaded)

        login.findViewById<View>(R.id.tv_title).performLongClick()
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.llo_version_up).visibility)
        login.findViewById<EditText>(R.id.et_url).setText("${server.address.address.hostAddress}:${server.address.port}")
        click(login, R.id.bt_version_up)
        val progress = login.findViewById<ViewGroup>(R.id.progress)
        assertTrue(progress.getChildAt(0) is ProgressBar)
        // The task does not finish within one idle, so the loop idles the looper and sleeps 25 ms
        // up to 200 times, about five seconds, until the progress bar is gone.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (progress.childCount == 0) break
            Thread.sleep(25)
        }
        assertEquals(0, progress.childCount)
        // After the task, the URL field holds the same value as globals' url.
        assertEquals(globals().url, text(login, R.id.et_url))
        return Pair(login, apk)
    }

    @Test
    fun anArchiveOfThisPackageAndSignatureGoesToTheInstaller() {
        val (login, apk) = versionUp(archive(pkg, "0a0b"))
        assertEquals(listOf("/$pkg.apk"), requested)
        assertArrayEquals(body, apk.readBytes())
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The file in filesDir is exposed as a content URI under the package's fileprovider
        // authority, and read permission is granted to the receiving app.
        assertEquals(Uri.parse("content://$pkg.fileprovider/files/$pkg.apk"), intent.data)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun anyOtherAnswerOrArchiveLeavesNoFileAndInstallsNothing() {
        status = 404
        val (login, apk) = versionUp(archive(pkg, "0a0b"))
        assertFalse(apk.exists())
        assertNull(shadowOf(login).nextStartedActivity)

        status = 200
        // The server answers 200 with the body here, yet a different signature or a different
        // package name leaves no file at the same path.
        for (other in listOf(archive(pkg, "0c0d"), archive("com.example.other", "0a0b"))) {
            val (otherLogin, otherApk) = versionUp(other)
            assertFalse(otherApk.exists())
            assertNull(shadowOf(otherLogin).nextStartedActivity)
        }
    }
}
