/*
 * Base for screens that share a three-item options menu and signal menu and logout events to each
 * other through broadcasts. onCreate shows the subclass layout, takes the Globals application
 * object, registers one receiver for each of the two actions, and then calls the subclass init.
 * onOptionsItemSelected sends the broadcasts those receivers listen for. onDestroy unregisters
 * both receivers and cancels the MainScope coroutines.
 */
package com.zalnetor.todock.stack

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import com.zalnetor.todock.stack.common.Globals
import com.zalnetor.todock.stack.ui.receive.BaseReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * メニュー画面利用アクティビティクラス
 */
abstract class BaseActivity : AppCompatActivity(), CoroutineScope by MainScope() {

    /** receiver about menu display event */
    private lateinit var menuReceiver: BaseReceiver
    /** receiver about logout event */
    private lateinit var logoutReceiver: BaseReceiver

    /** global variant */
    protected lateinit var globals: Globals
        private set

    /** create view and display, load global variant, event receiver */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(getLayoutId())

        // The cast requires the running Application to be a Globals; any other class throws
        // ClassCastException here.
        globals = application as Globals

        // Each action gets its own BaseReceiver instance, and onDestroy unregisters each one once.
        menuReceiver = BaseReceiver(this)
        val menuFilter = IntentFilter()
        // onOptionsItemSelected broadcasts the same actions.
        menuFilter.addAction(BaseReceiver.MENU)
        registerReceiver(menuReceiver, menuFilter)
        logoutReceiver = BaseReceiver(this)
        val logoutFilter = IntentFilter()
        logoutFilter.addAction(BaseReceiver.LOGOUT)
        registerReceiver(logoutReceiver, logoutFilter)

        // init runs last, so subclasses can already rely on the layout, globals and both
        // registered receivers.
        init(savedInstanceState)
    }

    /** define menu */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Menu.FIRST is 1, so the item ids are 1, 2 and 9; onOptionsItemSelected matches these
        // same expressions, so change both places together.
        menu.add(Menu.FIRST, Menu.FIRST, Menu.FIRST, "戻る")
        menu.add(Menu.FIRST, Menu.FIRST + 1, Menu.FIRST, "メニュー")
        menu.add(Menu.FIRST, Menu.FIRST + 8, Menu.FIRST, "終了")

        return true
    }

    /** menu evnets */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == Menu.FIRST) {
            // Back finishes only this activity and sends no broadcast.
            super.finish()
        }
        else if (item.itemId == Menu.FIRST + 1) {
            val intent = Intent()
            intent.action = BaseReceiver.MENU
            sendBroadcast(intent)
        }
        else if (item.itemId == Menu.FIRST + 8) {
            val intent = Intent()
            intent.action = BaseReceiver.LOGOUT
            sendBroadcast(intent)
            // After the logout broadcast, the whole task moves to the background instead of this
            // activity being finished.
            this.moveTaskToBack(true)
        }
        // Returns true even for ids that match no branch, so every item counts as handled.
        return true
    }

    /** release receivers and cancel coroutines */
    override fun onDestroy() {
        // Both receivers registered in onCreate are released here, before super.onDestroy, so no
        // registration outlives the activity.
        unregisterReceiver(menuReceiver)
        unregisterReceiver(logoutReceiver)
        super.onDestroy()
        cancel() // cancel coroutines started in this scope
    }

    /** get layout id set */
    protected abstract fun getLayoutId() : Int

    /** init method */
    protected abstract fun init(savedInstanceState: Bundle?)

    /** check using menu display method */
    protected open fun isMenu(): Boolean {
        return false
    }

}
