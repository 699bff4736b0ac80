/*
 * Finishes the owning activity when a logout or menu broadcast arrives. LOGOUT closes any
 * activity, while MENU closes every activity except the menu and login screens.
 */
package com.zalnetor.todock.stack.ui.receive

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity

import com.zalnetor.todock.stack.ui.LoginActivity
import com.zalnetor.todock.stack.ui.MenuActivity

class BaseReceiver(val activity: AppCompatActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        when {
            // The action match is case-sensitive. A null intent or action matches neither branch,
            // so nothing happens.
            intent?.action.equals(LOGOUT, false) -> activity.finish()
            intent?.action.equals(MENU, false) -> {
                if (activity !is MenuActivity && activity !is LoginActivity) {
                    activity.finish()
                }
            }
        }
    }

    companion object {
        const val LOGOUT = "com.zalnetor.todock.stack,LOGOUT"
        const val MENU = "com.zalnetor.todock.stack,MENU"
    }
}
