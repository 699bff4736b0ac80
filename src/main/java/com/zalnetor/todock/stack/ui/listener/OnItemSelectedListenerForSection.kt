/*
 * Shows the LinearLayout with id lloId only while the adapter view's third item (position 2) is
 * selected. It hides the layout for any other item or when nothing is selected. The layout is
 * looked up on the given activity at each event, so that id must exist in the activity's content
 * view.
 */
package com.zalnetor.todock.stack.ui.listener

import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout

/**
 * セクション選択イベント
 */
class OnItemSelectedListenerForSection: AdapterView.OnItemSelectedListener {

    val activity: AppCompatActivity
    val lloId: Int

    constructor(_activity: AppCompatActivity, _lloId: Int): super() {
        activity = _activity
        lloId = _lloId
    }

    /**
     * 未選択
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {

        val lloView: LinearLayout = activity.findViewById(lloId)
        lloView.visibility = View.GONE
    }

    /**
     * セクションの選択が変更された場合、ブロック番号の表示/非表示を制御する。
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        val lloView: LinearLayout = activity.findViewById(lloId)
        if (position == 2) {
            lloView.visibility = View.VISIBLE

        } else {
            lloView.visibility = View.GONE
        }
    }
}
