/*
 * Shows a search screen that lists products for a chosen delivery day and section, then opens a
 * product stack screen for the row the user picks. init binds the views, fills the date spinner
 * with the seven days from this week's Monday and preselects today. onClick handles three ids: the
 * search button rebuilds the result rows and swaps the input panel for a one-line summary, each
 * row's select button stores the date and order number in globals before starting
 * ProductStackActivity, and tv_open brings the input panel back. setLayout walks each inflated row
 * and fills it; it is also what wires the select buttons to this same listener.
 */
package com.zalnetor.todock.stack.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import com.zalnetor.todock.stack.BaseActivity
import com.zalnetor.todock.stack.R
import com.zalnetor.todock.stack.db.Products
import java.text.SimpleDateFormat
import java.util.Calendar

class NocheckActivity : BaseActivity() , View.OnClickListener {
    private lateinit var tvCenter: TextView
    private lateinit var tvDeliveryWeek: TextView
    private lateinit var spDeliverydate: Spinner
    private lateinit var rbSectionFarm :RadioButton
    private lateinit var rbSectionDelica: RadioButton
    private lateinit var rbSectionBread: RadioButton
    private lateinit var btSearch :Button
    private lateinit var tvOpen :TextView
    private lateinit var tvCondition :TextView
    private lateinit var lloConditionInput :LinearLayout
    private lateinit var lloConditionRef :LinearLayout
    private lateinit var lloRow :LinearLayout

    override fun getLayoutId(): Int {
        return R.layout.nocheck
    }

    override fun init(savedInstanceState: Bundle?) {
        tvCenter = findViewById(R.id.tv_center)
        tvDeliveryWeek = findViewById(R.id.tv_delivery_week)
        spDeliverydate = findViewById(R.id.sp_deliverydate)
        rbSectionFarm = findViewById(R.id.rb_farm)
        rbSectionDelica = findViewById(R.id.rb_delica)
        rbSectionBread = findViewById(R.id.rb_bread)
        tvOpen = findViewById(R.id.tv_open)
        tvCondition = findViewById(R.id.tv_condition)
        btSearch = findViewById(R.id.bt_search)
        lloConditionInput = findViewById(R.id.llo_condition_input)
        lloConditionRef = findViewById(R.id.llo_condition_ref)

        tvCenter.setText(globals.centerCd)
        tvDeliveryWeek.setText(globals.deliveryWeek)
        btSearch.setOnClickListener(this)
        lloRow = findViewById(R.id.llo_row)
        tvOpen.setOnClickListener(this)

        // Walks back one day at a time until Monday; on a Monday nothing moves. From Sunday it
        // takes six steps, so the bound of seven always reaches Monday. For example, a Thursday
        // goes back three days.
        val calendar= Calendar.getInstance()

        // Read before the calendar is moved back, so it still holds today's day of month for the
        // match below.
        val nowDay:Int = calendar.get(Calendar.DAY_OF_MONTH)
        if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            for( i in 1 .. 7 ){
                //昨日へ
                calendar.add(Calendar.DATE, -1)
                if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                    break
                }
            }
        }

        //6日分先まで表示
        var arrayData:ArrayList<String> = ArrayList()
        var iSpinnerIdx = 0
        // The weekday text from "(E)" follows the device's default locale.
        var sdf = SimpleDateFormat("M月d日 (E)")
        arrayData.add(sdf.format(calendar.time))
        for (i in 1 .. 6) {
            //翌日へ
            calendar.add(Calendar.DATE, 1)
            arrayData.add(sdf.format(calendar.time))

            // Day-of-month values within a seven-day window are distinct, so at most one entry
            // matches. For example, on Wednesday the 15th the list starts at Monday the 13th and
            // index 2 is selected. On a Monday nothing matches and index 0 stays selected.
            if(nowDay == calendar.get(Calendar.DAY_OF_MONTH)){
                //スピナーのデフォルト選択値
                iSpinnerIdx = i
            }
        }
        val adapter = ArrayAdapter<String>(this, R.layout.list, arrayData)
        spDeliverydate.adapter = adapter
        spDeliverydate.setSelection(iSpinnerIdx)
        // The summary panel stays hidden until the first search fills it.
        lloConditionRef.visibility = View.GONE

        globals.searchBlockCd = null
    }

    override fun onClick(v: View?) {
        if (v != null && v.id == R.id.bt_search) {

            //検索ボタンイベント
            lloRow.removeAllViews()
            var inflater = layoutInflater
            var sectionName = ""
            // This takes the checked section's label. It stays empty if no section is checked.
            if (rbSectionFarm.isChecked) {
                sectionName = rbSectionFarm.text.toString()
            } else if (rbSectionDelica.isChecked) {
                sectionName = rbSectionDelica.text.toString()
            } else if (rbSectionBread.isChecked) {
                sectionName = rbSectionBread.text.toString()
            }
            val listProducts: ArrayList<Products>? =
                Products.search4nocheck(this, sectionName)
            // A null result leaves the list empty, since it was already cleared above.
            if (listProducts != null) {
                for (i in 0..listProducts.size - 1) {
                    val lloMainRow: View =
                        inflater.inflate(R.layout.nocheck_row, null)
                    val selectedProduct: Products = listProducts.get(i)
                    // The index drives the alternating row shading in setLayout.
                    setLayout(lloMainRow, selectedProduct, i)
                    lloRow.addView(lloMainRow)
                }
            }

            // The summary reads as the spinner label, then " / ", then the checked section's
            // label. The section part is empty when no section is checked.
            var strCondition = StringBuilder()
            strCondition.append(spDeliverydate.selectedItem.toString())
            strCondition.append(" / ")
            if (rbSectionFarm.isChecked) {
                strCondition.append(rbSectionFarm.text.toString())
            } else if (rbSectionDelica.isChecked) {
                strCondition.append(rbSectionDelica.text.toString())
            } else if (rbSectionBread.isChecked) {
                strCondition.append(rbSectionBread.text.toString())
            }
            tvCondition.setText(strCondition.toString())
            lloConditionInput.visibility = View.GONE
            lloConditionRef.visibility = View.VISIBLE
        }else if(v != null && v.id == R.id.bt_select){
            //検索結果選択イベント
            globals.deliveryDate = spDeliverydate.selectedItem.toString()
            // The tag is the row's order number, set by setLayout.
            globals.orderNo = v.tag.toString()
            startActivity(Intent(this, ProductStackActivity::class.java))
        }else if(v != null && v.id == R.id.tv_open){
            //検索条件ボタンイベント
            lloConditionInput.visibility = View.VISIBLE
            lloConditionRef.visibility = View.GONE
        }
    }

    /**
     * Recurses through the row's views, using idx for shading and product for the text and button
     * tag.
     */
    fun setLayout(view: View?, product: Products, idx: Int) {
        if (view is LinearLayout) {
            // Of all the LinearLayouts, only the llo_check container gets shaded.
            if (view.id == R.id.llo_check) {
                if (idx % 2 == 1) {
                    view.setBackgroundColor(Color.parseColor("#8FBC8F"))
                }
            }
            for (i in 0..view.childCount) {
                setLayout(view.getChildAt(i), product, idx)
            }
        } else if (view is Button) {
            // Odd indexes (1, 3, 5…) are shaded and even ones keep the default, which gives
            // alternate row colours.
            if (idx % 2 == 1) {
                view.setBackgroundColor(Color.parseColor("#8FBC8F"))
            }
            view.tag = product.orderNo
            view.setOnClickListener(this)
        } else if (view is TextView) {
            if (idx % 2 == 1) {
                view.setBackgroundColor(Color.parseColor("#8FBC8F"))
            }
            // テキストの設定
            if (view.id == R.id.tv_orderno) {
                view.setText(product.orderNo)
            } else if (view.id == R.id.tv_jancd) {
                view.setText(product.janCd)
            } else if (view.id == R.id.tv_jancd) {
                view.setText(product.janCd)
            } else if (view.id == R.id.tv_product_name) {
                // The product name is prefixed with tempDiv in brackets, for example "[A] name"
                // when tempDiv is A.
                view.setText("[" + product.tempDiv + "] " + product.productName)
            } else if (view.id == R.id.tv_count) {
                view.setText(product.deliveryCount.toString())
            }
        }
    }
}
