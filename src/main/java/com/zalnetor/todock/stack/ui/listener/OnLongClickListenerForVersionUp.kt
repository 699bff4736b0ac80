/*
 * On a long press, makes the LinearLayout with id lloId on the given activity visible and returns
 * true to consume the press; nothing here hides it again.
 */
package com.zalnetor.todock.stack.ui.listener

import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.LinearLayout

/**
 * 長押しイベント
 */
class OnLongClickListenerForVersionUp: View.OnLongClickListener {

    val activity: AppCompatActivity
    val lloId: Int

    constructor(_activity: AppCompatActivity, _lloId: Int): super() {
        activity = _activity
        lloId = _lloId
    }

    override fun onLongClick(v: View?): Boolean {

        val lloView: LinearLayout = activity.findViewById(lloId)
        lloView.visibility = View.VISIBLE

        return true
    }
}
