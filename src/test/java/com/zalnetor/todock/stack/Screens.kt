package com.zalnetor.todock.stack

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import com.zalnetor.todock.stack.common.Globals
import com.zalnetor.todock.stack.ui.LoginActivity
import com.zalnetor.todock.stack.ui.MenuActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.text.SimpleDateFormat
import java.util.Calendar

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

/** The rows in llo_row, each as the text of its TextViews (not its button) joined by spaces. */
fun rows(activity: Activity): List<String> {
    val list = activity.findViewById<ViewGroup>(R.id.llo_row)
    return (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" ") }
}

private fun texts(view: View): List<String> = when (view) {
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    is Button -> emptyList()
    is TextView -> listOf(view.text.toString())
    else -> emptyList()
}

/** The view [id] in row [row] of llo_row. */
fun <T : View> inRow(activity: Activity, row: Int, id: Int): T =
    activity.findViewById<ViewGroup>(R.id.llo_row).getChildAt(row).findViewById(id)

fun isTinted(view: View) = (view.background as? ColorDrawable)?.color == Color.parseColor("#8fbc8f")

/** Presses Save, checks the dialog's title and message, then presses OK. */
fun save(activity: Activity) {
    click(activity, R.id.bt_save)
    val dialog = ShadowAlertDialog.getLatestAlertDialog()
    assertEquals(activity.getText(R.string.alert_title_save), shadowOf(dialog).title)
    assertEquals(activity.getText(R.string.msg_complete), shadowOf(dialog).message)
    dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** A date as the screens show it. */
fun shown(date: Calendar): String = SimpleDateFormat("M月d日 (E)").format(date.time)

fun today() = shown(Calendar.getInstance())

/** Today's weekday digit, Sunday 0 to Saturday 6, as the screens add it to a course. */
fun weekday() = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1

/** Selects the date after today's (Monday after Sunday): that date as shown, and its weekday digit. */
fun chooseAnotherDate(activity: Activity): Pair<String, Int> {
    val dates = activity.findViewById<Spinner>(R.id.sp_deliverydate)
    val date = Calendar.getInstance()
    date.add(Calendar.DATE, if (dates.selectedItemPosition == 6) -6 else 1)
    dates.setSelection((dates.selectedItemPosition + 1) % 7)
    return Pair(shown(date), date.get(Calendar.DAY_OF_WEEK) - 1)
}

/** The date spinner holds this week's dates from Monday to Sunday, today selected. */
fun assertThisWeek(activity: Activity) {
    val dates = activity.findViewById<Spinner>(R.id.sp_deliverydate)
    val day = Calendar.getInstance()
    day.add(Calendar.DATE, -((day.get(Calendar.DAY_OF_WEEK) + 5) % 7))
    val week = (0..6).map { shown(day).also { day.add(Calendar.DATE, 1) } }
    assertEquals(week, (0 until dates.count).map { dates.getItemAtPosition(it) })
    assertEquals(today(), dates.selectedItem)
}
