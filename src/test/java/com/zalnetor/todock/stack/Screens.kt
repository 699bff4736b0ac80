package com.zalnetor.todock.stack

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.zalnetor.todock.stack.common.Globals
import com.zalnetor.todock.stack.ui.LoginActivity
import com.zalnetor.todock.stack.ui.MenuActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Opens a screen as Android does: created, started and resumed, from the intent given. */
fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(cls, intent).setup().get()

/** Opens the screen that [from] started last, which must be of [cls]. */
fun <T : Activity> next(from: Activity, cls: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(cls.name, intent.component!!.className)
    return open(cls, intent)
}

/** The login screen with its defaults, logged in: the menu. */
fun login(): MenuActivity {
    val login = open(LoginActivity::class.java)
    login.findViewById<TextView>(R.id.bt_login).performClick()
    return next(login, MenuActivity::class.java)
}

fun globals() = RuntimeEnvironment.getApplication() as Globals

fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

fun click(activity: Activity, id: Int) = activity.findViewById<TextView>(id).performClick()
