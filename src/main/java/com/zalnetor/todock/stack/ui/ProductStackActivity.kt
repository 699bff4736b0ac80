/*
 * Shows the product of the current order (globals.orderNo) and one row per course for the chosen
 * delivery date, and lets the user confirm completion. init binds the views, fills the product
 * fields and calls setCourses. Each radio click calls setCourses again, which picks a Courses
 * search by the checked radio, rebuilds the rows in lloRow and shows or hides the save button.
 * setLayout styles each inflated row by walking its views. globals.orderNo and
 * globals.deliveryDate must be set before this screen starts.
 */
package com.zalnetor.todock.stack.ui

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.zalnetor.todock.stack.BaseActivity
import com.zalnetor.todock.stack.R
import com.zalnetor.todock.stack.db.Courses
import com.zalnetor.todock.stack.db.Products
import com.zalnetor.todock.stack.ui.listener.OnClickListenerForSave
import java.text.DateFormatSymbols

/**
 * 製品データ確認画面
 */
class ProductStackActivity : BaseActivity(), View.OnClickListener {

    private lateinit var tvDeliveryDate: TextView
    private lateinit var tvOrderno: TextView
    private lateinit var tvJan: TextView
    private lateinit var tvProductName: TextView
    private lateinit var edOrderno: EditText

    private lateinit var rdDeliveryOff: RadioButton
    private lateinit var rdDeliveryOn: RadioButton

    private lateinit var btSave: Button
    private lateinit var lloRow: LinearLayout


    override fun getLayoutId() = R.layout.product_stack

    override fun init(savedInstanceState: Bundle?) {
        tvDeliveryDate = findViewById(R.id.tv_delivery_date)
        tvOrderno = findViewById(R.id.tv_orderno)
        tvJan = findViewById(R.id.tv_jancd)
        tvProductName = findViewById(R.id.tv_product_name)

        rdDeliveryOff = findViewById(R.id.rd_delivery_off)
        rdDeliveryOn = findViewById(R.id.rd_delivery_on)

        btSave = findViewById(R.id.bt_save)
        lloRow = findViewById(R.id.llo_row)

        // リスナ設定
        rdDeliveryOff.setOnClickListener(this)
        rdDeliveryOn.setOnClickListener(this)
        btSave.setOnClickListener(this)

        // 完了ボタンは非表示とする
        btSave.visibility = View.GONE

        // 画面項目セット
        tvDeliveryDate.text = globals.deliveryDate

        // Both !! throw if no order number is set or Products.search finds nothing for it, so init
        // fails without a stored product.
        val orderNo: String = globals.orderNo!!
        val products: Products = Products.search(this, orderNo)!!

        tvOrderno.text = products.orderNo
        tvJan.text = products.janCd
        tvProductName.text = products.productName

        // 画面項目セット（コース）
        setCourses(orderNo)
    }

    /**
     * onClickイベント
     */
    override fun onClick(view: View?) {

        if (view?.id == R.id.bt_save) {
            val adb: AlertDialog.Builder = AlertDialog.Builder(this)
            adb.setTitle(R.string.alert_title_save)
            adb.setMessage(R.string.msg_complete)
            // Only a positive button is set; its listener finishes this activity, while closing
            // the dialog any other way leaves the screen open.
            adb.setPositiveButton("OK", OnClickListenerForSave(this))
            adb.show()

        } else if (view?.id == R.id.rd_delivery_off) {
            val orderNo: String = globals.orderNo!!
            // 画面項目セット（コース）
            setCourses(orderNo)

        } else if (view?.id == R.id.rd_delivery_on) {
            val orderNo: String = globals.orderNo!!
            // 画面項目セット（コース）
            setCourses(orderNo)

        }
    }

    /**
     * コース設定
     */
    fun setCourses(orderNo: String) {
        var coursesList: List<Courses>? = null
        // If neither radio is checked, the list stays null, so no rows are shown and the save
        // button is hidden.
        if (rdDeliveryOff.isChecked) {
            coursesList = Courses.search(this, orderNo)
        } else if(rdDeliveryOn.isChecked) {
            coursesList = Courses.search4delivery(this, orderNo)
        }

        // The chosen delivery date's weekday, the "(E)" of its "M月d日 (E)" text. shortWeekdays runs
        // from Sunday=1 to Saturday=7, so this gives 0 to 6; Wednesday (4) becomes 3.
        val day: Int = DateFormatSymbols().shortWeekdays.indexOf(globals.deliveryDate!!.substringAfter("(").substringBefore(")")) -1
        // Clearing first keeps repeated radio clicks from adding a second copy of the rows.
        lloRow.removeAllViews()
        if (coursesList != null) {
            val inflater: LayoutInflater = layoutInflater;

            for (idx in 0..(coursesList.size-1)) {
                // A null or blank searchBlockCd shows every course; otherwise only courses whose
                // blockCd equals it are shown.
                if (globals.searchBlockCd.isNullOrBlank()
                    || (coursesList[idx].blockCd.equals(globals.searchBlockCd))) {
                    val v: View = inflater.inflate(R.layout.product_stack_row, null)
                    setLayout(v, coursesList[idx], day, idx)
                    lloRow.addView(v)
                }
            }
            btSave.visibility = View.VISIBLE
        } else {
            btSave.visibility = View.GONE
        }
    }

    /**
     * レイアウト設定
     */
    fun setLayout(view: View?, course: Courses?, dayOfWeek: Int, idx: Int) {

        if (view is LinearLayout) {
            // Nested LinearLayouts are walked recursively, so child views at any depth are styled;
            // a null child matches no branch and is skipped.
            for (i in 0..view.childCount) {
                setLayout(view.getChildAt(i), course, dayOfWeek, idx)
            }
        } else if (view is Button) {
            // Striping uses the index in the full list, not the count of rows shown: indexes 1, 3
            // and 5 are shaded, even when rows before them were filtered out.
            if (idx %2 == 1) view.setBackgroundColor(Color.parseColor("#8FBC8F"))
        } else if (view is TextView) {
            if (view.id == R.id.tv_block) {
                if (idx %2 == 1) view.setBackgroundColor(Color.parseColor("#8FBC8F"))
                view.text = course?.blockCd

            } else if (view.id == R.id.tv_course) {
                if (idx %2 == 1) view.setBackgroundColor(Color.parseColor("#8FBC8F"))
                // The course code and weekday number are joined with no separator, so course code
                // A1 on a Wednesday (day 3) shows A13.
                view.text = "${course?.courseCd}${dayOfWeek}"

            } else if (view.id == R.id.tv_count) {
                view.text = "${course?.deliveryCount}"

                // The count is compared as text, so a null course shows "null" and stays unmarked;
                // only a count of 0 turns the cell red with white text.
                if ("${course?.deliveryCount}" == "0") {
                    view.setBackgroundColor(Color.RED)
                    view.setTextColor(Color.WHITE)
                }
            }
        }
    }
}
