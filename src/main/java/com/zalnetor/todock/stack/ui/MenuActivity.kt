/*
 * Main menu shown after login. init binds the header and four buttons, registers this activity as
 * the click listener for all four, and shows the center code and year-week read from globals,
 * which LoginActivity fills before opening this screen. onClick sends three of the buttons to
 * ProductActivity, CourseActivity and NocheckActivity and shows a message dialog for the fourth.
 */
package com.zalnetor.todock.stack.ui

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zalnetor.todock.stack.BaseActivity
import com.zalnetor.todock.stack.R

class MenuActivity : BaseActivity(), View.OnClickListener {

    // センターコード
    private lateinit var tvCenterCd: TextView
    // 年週
    private lateinit var tvDeliveryWeek: TextView

    // 商品情報メニューボタン
    private lateinit var btMenuProduct: Button
    // コース情報メニューボタン
    private lateinit var btMenuCourse: Button
    // 未口別画面
    private lateinit var btMenuCheck: Button
    // 完了
    private lateinit var btMenuComplete: Button

    /**
     * Dispatch by view id; a null view or an unknown id does nothing.
     */
    override fun onClick(view: View?) {
        if (view != null && view.id == R.id.bt_menu_product) {
            startActivity(Intent(this, ProductActivity::class.java))
        } else if (view != null && view.id == R.id.bt_menu_course) {
            startActivity(Intent(this, CourseActivity::class.java))
        } else if (view != null && view.id == R.id.bt_menu_check) {
            startActivity(Intent(this, NocheckActivity::class.java))
        } else if (view != null && view.id == R.id.bt_menu_complete) {
            // 完了メッセージのダイアログ
            val builder : AlertDialog.Builder = AlertDialog.Builder(this)
            // The complete button only shows msg_complete; with a null listener, OK just closes
            // the dialog and nothing else happens.
            builder.setMessage(getText(R.string.msg_complete))
            // OKをクリックした場合
            builder.setPositiveButton("OK", null)

            // ダイアログ表示
            builder.show()
        }
    }

    override fun getLayoutId(): Int = R.layout.menu

    /**
     * エントリーポイント
     * @param savedInstanceState
     */
    override fun init(savedInstanceState: Bundle?) {
        /** ---------------------------------------------------
         * 紐づく画面レイアウト項目の定義
         --------------------------------------------------- */
        // センターコード
        tvCenterCd = findViewById(R.id.tv_center)
        // 年週
        tvDeliveryWeek = findViewById(R.id.tv_delivery_week)
        // 商品情報
        btMenuProduct = findViewById(R.id.bt_menu_product)
        btMenuCourse = findViewById(R.id.bt_menu_course)
        // All four buttons must be assigned before the listeners below are set, since lateinit
        // fields throw if read before assignment.
        btMenuCheck = findViewById(R.id.bt_menu_check)
        btMenuComplete = findViewById(R.id.bt_menu_complete)

        // リスナの設定
        btMenuProduct.setOnClickListener(this)
        btMenuCourse.setOnClickListener(this)
        btMenuCheck.setOnClickListener(this)
        btMenuComplete.setOnClickListener(this)

        // ログインに設定された情報を出力
        tvCenterCd.text = globals.centerCd
        // Values are read once in init, so later changes to globals are not shown while this
        // screen stays open.
        tvDeliveryWeek.text = globals.deliveryWeek
    }
}
