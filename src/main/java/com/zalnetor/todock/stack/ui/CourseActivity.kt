/*
 * Lets the user choose a delivery day from the current Monday–Sunday week and optional block and
 * course text, lists the rows returned by Courses.search4distinct, and passes the chosen row on to
 * CourseStackActivity. init finds the views, builds the seven-day spinner with today preselected,
 * and shows the input panel. onClick serves three kinds of view: the search button rebuilds lloRow
 * through setLayout and switches to the summary panel, a row button stores block, course and date
 * in globals before starting the next screen, and tv_open reopens the input panel. Because a row
 * button's tag joins block and course, setLayout's tag format and onClick's substring positions
 * must agree.
 */
package com.zalnetor.todock.stack.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.zalnetor.todock.stack.BaseActivity
import com.zalnetor.todock.stack.R
import com.zalnetor.todock.stack.db.Courses
import java.text.SimpleDateFormat
import java.util.Calendar

class CourseActivity : BaseActivity(),View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.course
    }

    /**
     * These lateinit views are assigned in init and are read before that only at the cost of an
     * exception.
     */
    private lateinit var spDeliverydate:Spinner
    private lateinit var tvOpen: TextView
    private lateinit var tvCondition: TextView
    private lateinit var btSearch:Button
    private lateinit var lloConditionInput:LinearLayout
    private lateinit var lloConditionRef:LinearLayout
    private lateinit var lloRow:LinearLayout
    private lateinit var etBlock:EditText
    private lateinit var etCourse:EditText

    override fun init(savedInstanceState: Bundle?) {

        spDeliverydate = findViewById<Spinner>(R.id.sp_deliverydate)
        tvOpen = findViewById<TextView>(R.id.tv_open)
        tvCondition = findViewById<TextView>(R.id.tv_condition)
        btSearch = findViewById<Button>(R.id.bt_search)
        lloConditionInput = findViewById<LinearLayout>(R.id.llo_condition_input)
        lloConditionRef = findViewById<LinearLayout>(R.id.llo_condition_ref)
        lloRow = findViewById<LinearLayout>(R.id.llo_row)
        etBlock = findViewById<EditText>(R.id.et_block)
        etCourse = findViewById<EditText>(R.id.et_course)

        // Only these two views get the listener here; row buttons get it later in setLayout.
        tvOpen.setOnClickListener(this)
        btSearch.setOnClickListener(this)

        etBlock.setText("")
        etCourse.setText("")

        //配送期日選択肢・初期選択肢作成
        val cal = Calendar.getInstance() //カレンダー
        //本日日付
        val nowDate:Int  = cal.get(Calendar.DATE)

        //本日が月曜でない場合は月曜まで戻す
        if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY){
            //7日以前が月曜である前提
            for (i in 1..7){
                // Example: on a Thursday the loop steps back three days and stops on Monday.
                cal.add(Calendar.DATE,-1)
                if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                    break
                }
            }
        }

        //配送期日選択肢の月曜〜日曜までを配列に格納
        val deliveryList = ArrayList<String>()
        //フォーマット指定
        val df = SimpleDateFormat("M月d日 (E)")
        //月曜日セット
        deliveryList.add(df.format(cal.time))
        //当日日付
        var nowCounter = 0
        //月曜の翌日から6回ループ（火曜〜日曜セット）
        for (i  in 1..6){
            //フォーマット変換して選択肢に追加
            cal.add(Calendar.DATE,1)
            deliveryList.add(df.format(cal.time))
            // Only the day of the month is compared, and seven consecutive days never share one.
            // Example: Monday the 29th and today Wednesday the 1st match at i=2. If today is
            // Monday, nowCounter stays 0.
            if (nowDate == cal.get(Calendar.DATE)) {
                nowCounter = i
            }
        }
        //アダプタ作成
        val spAdapter = ArrayAdapter<String>(this,R.layout.list,deliveryList)
        spDeliverydate.adapter = spAdapter
        spDeliverydate.setSelection(nowCounter)

        // The screen starts with the input panel shown and the summary hidden.
        lloConditionInput.visibility = View.VISIBLE
        lloConditionRef.visibility = View.GONE

        globals.searchBlockCd = null
    }


    override fun onClick(view:View?){

        //検索ボタン
        if (view != null && view.id == R.id.bt_search){
            // Old rows are cleared first; otherwise each search would append to the previous
            // results.
            lloRow.removeAllViews()
            //配送条件で表作成
            val inflater = layoutInflater
            // 選択した配送期日の曜日番号（日曜=0〜土曜=6）: the spinner runs from Monday=0 to Sunday=6
            val dayNo:Int = (spDeliverydate.selectedItemPosition + 1) % 7
            val list = Courses.search4distinct(
                this,
                etBlock.text.toString(),
                etCourse.text.toString())
            if (list != null) {
                for (i in 0..(list.size -1)){

                    val layout = inflater.inflate(R.layout.course_row, null)
                    // The course text is courseCd followed by the day digit. Example: "05" with
                    // dayNo 3 becomes "053".
                    setLayout(layout, list[i].blockCd, "${list[i].courseCd}$dayNo", i)
                    lloRow.addView(layout)
                }
            }


            // Builds the summary as the date, then block and course text, each joined with " / "
            // only when non-empty.
            val condition: StringBuilder = StringBuilder()
            condition.append(spDeliverydate.selectedItem.toString())
            if (etBlock.text.toString().length != 0) {
                condition.append(" / ")
                condition.append(etBlock.text.toString())
            }
            if (etCourse.text.toString().length != 0) {
                condition.append(" / ")
                condition.append(etCourse.text.toString())
            }
            tvCondition.text = condition.toString()
            lloConditionInput.visibility = View.GONE
            lloConditionRef.visibility = View.VISIBLE
        } else if (view != null && view.id == R.id.bt_select) {
            // Example: block "0101" and course "053" give the tag "0101053", so substring(0,4) is
            // "0101" and substring(4,7) is "053". The tag must be at least seven characters long.
            globals.blockCd = view.tag.toString().substring(0,4)
            globals.courseCd = view.tag.toString().substring(4,7)
            // Stores the spinner's display text, not a date value.
            globals.deliveryDate = spDeliverydate.selectedItem.toString()
            startActivity(Intent(this, CourseStackActivity::class.java))
        } else if (view != null && view.id == R.id.tv_open) {
            lloConditionInput.visibility = View.VISIBLE
            lloConditionRef.visibility = View.GONE
        }
    }

    /**
     * row作成
     */
    fun setLayout(view: View?, block: String?, course:String?, idx:Int) {
        // Recurses into nested LinearLayouts so that buttons and text views at any depth are set.
        if (view is LinearLayout) {
            for (i in 0..(view.childCount)) {
                val v = view.getChildAt(i)
                setLayout(v, block, course, idx)
            }
        } else if (view is Button) {
            if (idx%2 == 1) {
                // バックグラウンド色を設定する
                view.setBackgroundColor(Color.parseColor("#8FBC8F"))
            }
            view.setTag(block + course)
            view.setOnClickListener(this)
        } else if (view is TextView) {
            //カウンタが奇数のときは背景色を変更
            if (idx%2 == 1) {
                // バックグラウンド色を設定する
                view.setBackgroundColor(Color.parseColor("#8FBC8F"))
            }
            // Only tv_block and tv_course get text; any other TextView only gets the alternating
            // background.
            if (view.id == R.id.tv_block) {
                view.setText(block)
            } else if (view.id == R.id.tv_course) {
                view.setText(course)
            }
        }
    }


}
