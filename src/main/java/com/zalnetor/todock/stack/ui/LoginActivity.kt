/*
 * Collects login settings and opens the menu screen. init binds the views, prefills the URL,
 * center and staff codes, builds a default year-week value from the current date and shows the
 * installed version name. onClick copies the inputs into globals before acting: login stores all
 * four fields and opens MenuActivity, while version up stores only the URL and runs VersionUpTask.
 */
package com.zalnetor.todock.stack.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.zalnetor.todock.stack.BaseActivity
import com.zalnetor.todock.stack.R
import com.zalnetor.todock.stack.ui.listener.OnLongClickListenerForVersionUp
import com.zalnetor.todock.stack.ui.task.VersionUpTask
import java.text.SimpleDateFormat
import java.util.Calendar

class LoginActivity : BaseActivity(), View.OnClickListener {

    private lateinit var tvTitle: TextView
    private lateinit var tvVersion: TextView


    // 入力項目
    private lateinit var etUrl: EditText
    private lateinit var etCenterCd: EditText
    private lateinit var etStaffCd: EditText
    private lateinit var etDeliveryWeek: EditText

    // ボタン
    private lateinit var btVersionup: Button
    private lateinit var btLogin: Button


    /**
     * Both branches write globals before acting, so the next screen or task sees the field values
     * as they were at the tap.
     */
    override fun onClick(view: View?) {
        if (view != null && view.id == R.id.bt_login) {
            globals.url = etUrl.text.toString()
            globals.centerCd = etCenterCd.text.toString()
            globals.staffCd = etStaffCd.text.toString()
            globals.deliveryWeek = etDeliveryWeek.text.toString()
            startActivity(Intent(this, MenuActivity::class.java))
        } else if (view != null && view.id == R.id.bt_version_up) {
            // Only the URL is copied here; center code, staff code and week in globals keep
            // whatever they held before.
            globals.url = etUrl.text.toString()
            // アプリの更新処理を実行
            VersionUpTask(this, globals).execute()
        }
    }

    /**
     * エントリーポイント
     * @param savedInstanceState
     */
    override fun init(savedInstanceState: Bundle?) {
        /** ---------------------------------------------------
         * 紐づく画面レイアウト項目の定義
         --------------------------------------------------- */
        // タイトル
        tvTitle = findViewById(R.id.tv_title)

        // URL
        etUrl = findViewById(R.id.et_url)

        // バージョンアップボタン
        btVersionup = findViewById(R.id.bt_version_up)

        // センターコード
        etCenterCd = findViewById(R.id.et_center_cd)
        // 担当者コード
        etStaffCd = findViewById(R.id.et_staff_cd)
        // 年週
        etDeliveryWeek = findViewById(R.id.et_delivery_week)

        // バージョン
        tvVersion = findViewById(R.id.tv_version)

        // ログインボタン
        btLogin = findViewById(R.id.bt_login)


        // リスナの設定
        // バージョンアップリスナ
        tvTitle.setOnLongClickListener(OnLongClickListenerForVersionUp(this, R.id.llo_version_up))
        // Both buttons share this activity's onClick, which branches on the view id; the title's
        // long click goes to OnLongClickListenerForVersionUp with the llo_version_up id.
        btVersionup.setOnClickListener(this)
        btLogin.setOnClickListener(this)

        // ログイン情報の初期値
        etUrl.setText("server.example")
        // These are only editable defaults; nothing is read back until a button is tapped.
        etCenterCd.setText("9999")
        etStaffCd.setText("9999990000")

        // 現在時間で年週を生成
        val now = Calendar.getInstance()
        val format = SimpleDateFormat("yyyyMM")
        // Six digits of year and month followed by the week-of-month number, so the third week
        // gives a seven-character value ending in 3; WEEK_OF_MONTH depends on the default locale's
        // first day of the week.
        etDeliveryWeek.setText("${format.format(now.time)}${now.get(Calendar.WEEK_OF_MONTH)}")

        // バージョンの取得
        try {
            // getPackageInfo throws if the package cannot be found; the catch then shows an empty
            // version so that init still finishes.
            tvVersion.text = packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: Exception) {
            tvVersion.text = ""
            e.printStackTrace()
        }

    }

    override fun getLayoutId(): Int = R.layout.login

}
