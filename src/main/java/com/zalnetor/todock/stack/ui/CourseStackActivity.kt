/*
 * Shows the loading list for one delivery course: the header shows the delivery date, block and
 * course from globals, and one inflated row is added for each course record whose delivery count
 * is above zero. init reads the records through a readable SQLite database, looks up each row's
 * product by order number, and passes both to setLayout, which walks the row's views and fills
 * them by id. Tapping save opens a confirmation dialog whose OK button is handled by
 * OnClickListenerForSave.
 */
package com.zalnetor.todock.stack.ui

import android.app.AlertDialog
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.zalnetor.todock.stack.BaseActivity
import com.zalnetor.todock.stack.R
import com.zalnetor.todock.stack.db.Courses
import com.zalnetor.todock.stack.db.Products
import com.zalnetor.todock.stack.db.StackDbHelper
import com.zalnetor.todock.stack.ui.listener.OnClickListenerForSave

class CourseStackActivity : BaseActivity(), View.OnClickListener {

    /** 画面項目 **/
    private lateinit var tvDeliveryDate: TextView
    private lateinit var tvBlock: TextView
    private lateinit var tvCourse: TextView
    /**
     * Container that receives every inflated course_stack_row, appended in the order of the course
     * list.
     */
    private lateinit var lloRow: LinearLayout
    private lateinit var btSave: Button


    /**
     * エントリーポイント
     * @param savedInstanceState
     */
    override fun init(savedInstanceState: Bundle?) {

        /** ---------------------------------------------------
         * 紐づく画面レイアウト項目の定義
         --------------------------------------------------- */
        /** 配送情報 **/
        // 配送日
        tvDeliveryDate = findViewById(R.id.tv_delivery_date)
        // ブロック
        tvBlock = findViewById(R.id.tv_block)
        // コース
        tvCourse = findViewById(R.id.tv_course)

        // 配送情報を表示
        tvDeliveryDate.text = globals.deliveryDate
        // blockCd and courseCd are also the search keys used below, so the header matches the
        // course the list is built for.
        tvBlock.text = globals.blockCd
        tvCourse.text = globals.courseCd

        // 積み込みサマリ部分
        lloRow = findViewById(R.id.llo_row)

        // 保存ボタン
        btSave = findViewById(R.id.bt_save)
        // The activity itself is the listener; onClick checks the view id, so only bt_save reacts.
        btSave.setOnClickListener(this)

        /** ---------------------------------------------------
         * ローカルDBの初期化(SQLiteOpenHelper)
         --------------------------------------------------- */
        // DBヘルパー
        val dbHelper = StackDbHelper(this)
        // DB取得
        var db: SQLiteDatabase? = null
        // The finally block runs whether the search succeeds or throws, closing the database and
        // then the helper; an exception from the search itself is not caught here and still
        // propagates.
        try {
            // 読み込み用DBを取得
            db = dbHelper.readableDatabase


            /** ---------------------------------------------------
             * 積み施設データの取得
             --------------------------------------------------- */
            // 出力
            val inflater = layoutInflater

            // Only the first two characters of courseCd are passed, e.g. a courseCd of "0312"
            // searches with "03"; blockCd and courseCd must be non-null and courseCd at least two
            // characters long, or this line throws.
            val coursesList = Courses.search4course(db, globals.blockCd!!, globals.courseCd!!.substring(0..1))
            // nullチェック
            if (coursesList != null) {
                // productIdx counts only rows actually shown, so shading follows visible rows:
                // delivery counts 5, 0, 3 give rows 0 and 1, and only the second one is shaded.
                var productIdx = 0
                for (i in 0..(coursesList.size - 1)) {
                    // コース情報の数繰り返す
                    if (coursesList[i].deliveryCount!!.toInt() > 0) {
                        // 納品数量が0より大きい場合のみ表示
                        val row = inflater.inflate(R.layout.course_stack_row, null)
                        // 関連する商品情報を取得
                        val product = Products.search(db, coursesList[i].orderNo!!)
                        // Products.search must return a product for the order number, otherwise
                        // the !! throws before the row is added.
                        setLayout(row, coursesList[i], product!!, productIdx++)
                        lloRow.addView(row)
                    } else {
                        continue
                    }
                }
            }
        } finally {
            // db stays null if opening the database failed, so there is nothing to close.
            if (db != null) {
                // Close errors are swallowed so that the helper close below still runs.
                try {
                    // 無条件にDBクローズ
                    db.close()
                } catch (e: Exception) {
                    // DBクローズが失敗した値も処理を続ける
                }
            }
            try {
                dbHelper.close()
            } catch (e: Exception) {
                // DBヘルパークローズが失敗した値も処理を続ける
            }
        }

    }
    /**
     * クリック時の処理
     * @param view
     */
        override fun onClick(view: View?) {
        // Null views and any other id are ignored.
        if (view != null && view.id == R.id.bt_save) {
            //　保存ボタン
            // 保存確認のダイアログ表示
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            // 保存確認のダイアログ
            builder.setTitle(R.string.alert_title_save)
            // 本文に完了メッセージを表示
            builder.setMessage(R.string.msg_complete)
            // OKボタン押下時のリスナクラス呼出
            builder.setPositiveButton("OK", OnClickListenerForSave(this))
            // This method writes nothing itself; the OK button hands control to
            // OnClickListenerForSave with this activity.
            builder.show()
        }
    }


    /**
     * Returns the layout resource for this screen.
     */
    override fun getLayoutId(): Int = R.layout.course_stack


    /**
     * 行レイアウトを再帰的にたどり、コース情報と商品情報を設定する
     */
    fun setLayout(view: View?, course: Courses, product: Products, idx: Int) {
        // A LinearLayout is shaded if it is the llo_check container on an odd row, and its
        // children are then visited; a TextView is shaded on odd rows and filled by id; any other
        // view, including null, is left alone.
        if (view is LinearLayout) {
            if (view.id == R.id.llo_check && idx % 2 == 1) {
                // リストの奇数行は濃い緑色
                view.setBackgroundColor(Color.parseColor("#8FBC8F"))
            }

            // The same course, product and idx go to every descendant, so nested layouts inside
            // the row are filled as well.
            for (i in 0..view.childCount) {
                setLayout(view.getChildAt(i), course, product, idx)
            }
        } else if (view is TextView) {
            // 商品明細
            if (idx % 2 == 1) {
                // Every TextView on an odd row gets the shade, including ones whose id matches
                // none of the branches below.
                view.setBackgroundColor(Color.parseColor("#8FBC8F"))
            }
            // TextViews with other ids keep their layout text; the product name is shown with its
            // temperature division in brackets, e.g. tempDiv "1" and name "Milk" give "[1] Milk".
            if (view.id == R.id.tv_orderno) {
                // 発注NO
                view.text = product.orderNo
            } else if (view.id == R.id.tv_jancd) {
                // JANコード
                view.text = product.janCd
            } else if (view.id == R.id.tv_jancd) {
                // JANコード
                view.text = product.janCd
            } else if (view.id == R.id.tv_product_name) {
                // 商品名
                view.text = "[${product.tempDiv}] ${product.productName}"
            } else if (view.id == R.id.tv_count) {
                // 数量
                view.text = course.deliveryCount.toString()
            }
        }
    }

}
