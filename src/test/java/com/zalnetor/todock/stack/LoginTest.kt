/*
 * Checks the login screen's default field values, and that pressing login copies the four edited
 * fields into globals and starts the menu.
 */
package com.zalnetor.todock.stack

import android.widget.EditText
import com.zalnetor.todock.stack.ui.LoginActivity
import com.zalnetor.todock.stack.ui.MenuActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Test
    fun loginShowsTheDefaultsAndCopiesTheFieldsIntoGlobals() {
        val login = open(LoginActivity::class.java)
        val now = Calendar.getInstance()
        assertEquals("server.example", text(login, R.id.et_url))
        assertEquals("9999", text(login, R.id.et_center_cd))
        assertEquals("9999990000", text(login, R.id.et_staff_cd))
        // The default delivery week is the year and month as yyyyMM followed by the week of the
        // month, which is a single digit, so it has seven characters in all.
        assertEquals(SimpleDateFormat("yyyyMM").format(now.time) + now.get(Calendar.WEEK_OF_MONTH),
            text(login, R.id.et_delivery_week))
        assertEquals("1.0", text(login, R.id.tv_version))

        login.findViewById<EditText>(R.id.et_url).setText("host:8080")
        login.findViewById<EditText>(R.id.et_center_cd).setText("0123")
        login.findViewById<EditText>(R.id.et_staff_cd).setText("0000001234")
        login.findViewById<EditText>(R.id.et_delivery_week).setText("2026121")
        click(login, R.id.bt_login)

        // next fails unless the last started screen is the menu, and globals must then hold the
        // typed values rather than the defaults.
        next(login, MenuActivity::class.java)
        assertEquals("host:8080", globals().url)
        assertEquals("0123", globals().centerCd)
        assertEquals("0000001234", globals().staffCd)
        assertEquals("2026121", globals().deliveryWeek)
    }
}
