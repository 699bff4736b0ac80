/*
 * Dialog button listener that finishes the activity it was built with; ProductStackActivity
 * attaches it to its save confirmation's OK button.
 */
package com.zalnetor.todock.stack.ui.listener

import android.content.DialogInterface
import android.support.v7.app.AppCompatActivity

/**
 * 保存選択イベント
 */
class OnClickListenerForSave: DialogInterface.OnClickListener {

    val activity: AppCompatActivity

    constructor(_activity: AppCompatActivity): super() {
        activity = _activity
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.finish()
    }
}
