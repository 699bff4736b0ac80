/*
 * Runs a product search screen with a delivery-date spinner, section and maker radio buttons, and
 * block and order-number fields. init binds every lateinit view field, so it has to run before any
 * click reaches onClick. A search click queries Summaries, inflates one product_row per result,
 * fills it through setLayout, and swaps the input panel for a one-line summary of the conditions.
 * Clicking a row button stores the delivery date, order number and block code in the shared
 * globals, then opens ProductStackActivity. tv_open brings the input panel back.
 */
package com.zalnetor.todock.stack.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.View.OnClickListener
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView

import com.zalnetor.todock.stack.BaseActivity
import com.zalnetor.todock.stack.R
import com.zalnetor.todock.stack.db.Summaries

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

/** 商品選択画面
 */
class ProductActivity: BaseActivity() , OnClickListener {
	/* 画面制御用フィールド */
	private lateinit var tvCenter: TextView
	private lateinit var tvDeliveryWeek: TextView
	private lateinit var spDeliverydate: Spinner
	private lateinit var rbSectionFarm: RadioButton
	private lateinit var rbSectionDelica: RadioButton
	private lateinit var rbSectionBread: RadioButton
	private lateinit var rbMakerNichiryo: RadioButton
	private lateinit var rbMakerYamazaki: RadioButton
	private lateinit var rbMakerCoop: RadioButton
	private lateinit var etBlock: EditText
	private lateinit var etOrderno: EditText
	private lateinit var tvOpen: TextView
	private lateinit var tvCondition: TextView
	private lateinit var btSearch: Button
	private lateinit var lloConditionInput: LinearLayout
	private lateinit var lloConditionRef: LinearLayout
	private lateinit var lloMaker: LinearLayout
	private lateinit var lloRow: LinearLayout

	override fun getLayoutId(): Int {
		return R.layout.product
	}

	override fun init(savedInstanceState: Bundle?) {
		tvCenter = findViewById(R.id.tv_center)
		tvDeliveryWeek = findViewById(R.id.tv_delivery_week)
		spDeliverydate = findViewById(R.id.sp_deliverydate)
		rbSectionFarm = findViewById(R.id.rb_farm)
		rbSectionDelica = findViewById(R.id.rb_delica)
		rbSectionBread = findViewById(R.id.rb_bread)
		rbMakerNichiryo = findViewById(R.id.rb_nichiryo)
		rbMakerYamazaki = findViewById(R.id.rb_yamazaki)
		rbMakerCoop = findViewById(R.id.rb_coop)
		etBlock = findViewById(R.id.et_block)
		etOrderno = findViewById(R.id.et_orderno)
		tvOpen = findViewById(R.id.tv_open)
		tvCondition = findViewById(R.id.tv_condition)
		btSearch = findViewById(R.id.bt_search)
		lloConditionInput = findViewById(R.id.llo_condition_input)
		lloConditionRef = findViewById(R.id.llo_condition_ref)
		lloMaker = findViewById(R.id.llo_maker)
		lloRow = findViewById(R.id.llo_row)

		// リスナー登録

		tvOpen.setOnClickListener(this)
		rbSectionFarm.setOnClickListener(this)
		rbSectionDelica.setOnClickListener(this)
		rbSectionBread.setOnClickListener(this)
		btSearch.setOnClickListener(this)

		/* 通常の動作 */
		// 配送曜日・配送日コンボ作成
		var deliveryList = ArrayList<String>()
		var pos = 0
		val cal = Calendar.getInstance()
		val df = SimpleDateFormat("M月d日 (E)")

		// 当週の月曜日を取得
		val today = cal.get(Calendar.DAY_OF_MONTH)
		// Steps back one day at a time until Monday. For example, from Wednesday the 10th, it
		// stops at Monday the 8th after two steps. If today is already Monday, the calendar stays
		// where it is.
		if(cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			for(idx in 1..7) {
				cal.add(Calendar.DAY_OF_MONTH, -1)
				if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) break
			}
		}
		// 月曜日から日曜日までをコンボのリストに設定
		deliveryList.add(df.format(cal.getTime()))
		// Adds Tuesday through Sunday after Monday. In the example above, idx 2 is the 10th, so
		// pos becomes 2. When today is Monday no idx matches, and pos stays 0, which is the Monday
		// entry.
		for(idx in 1..6) {
			cal.add(Calendar.DAY_OF_MONTH, 1)
			deliveryList.add(df.format(cal.getTime()))
			// 当日の場合はその日を既定値で表示する
			if(today == cal.get(Calendar.DAY_OF_MONTH)) pos = idx
		}
		var adp = ArrayAdapter<String>(this, R.layout.list, deliveryList)
		spDeliverydate.adapter = adp
		spDeliverydate.setSelection(pos)

		// 作業中ブロック・発注No.を初期化
		etBlock.setText("")
		etOrderno.setText("")

		// 品別選択の表示を隠す
		lloConditionRef.visibility = View.GONE
		lloMaker.visibility = View.GONE
	}

	/** 指定された範囲のレイアウトに対し、テキスト設定・背景色変更・リスナー登録を行う
	 *
	 */
	fun setLayout(view: View?, summary: Summaries?, idx: Int) {
		// 子供がいる場合は子供に対しても処理をかける
		if (view is LinearLayout) {
			for (i in 0..view.childCount) {
				setLayout(view.getChildAt(i), summary, idx)
			}
		} else if (view is Button) {
			// 奇数行の場合はリストの背景色を変える
			if (idx % 2 == 1) {
				view.setBackgroundColor(Color.parseColor("#8fbc8f"))
			}
			// リストクリックを指定
			view.tag = summary?.orderNo + "-" + summary?.blockCd
			view.setOnClickListener(this)
		} else if (view is TextView) {
			if (idx % 2 == 1) {
				view.setBackgroundColor(Color.parseColor("#8fbc8f"))
			}
			// Text views whose id is not listed here keep their layout text and only get the
			// stripe colour.
			when (view.id) {
				R.id.tv_orderno -> {
					view.text = summary?.orderNo
				}
				R.id.tv_jancd -> {
					view.text = summary?.janCd
				}
				R.id.tv_block -> {
					view.text = summary?.blockCd
				}
				R.id.tv_product_name -> {
					view.text = summary?.productName
				}
				R.id.tv_count -> {
					view.text = summary?.deliveryCount.toString()
				}
			}
		}
	}

	override fun onClick(view: View?) {
		// Dispatches on the clicked view's id. A null view matches no branch and does nothing.
		if (null != view && view.id == R.id.bt_search) {
			// 子供のレイアウトを消去
			// Rows from the previous search are removed first, so results never pile up.
			lloRow.removeAllViews()

			// テーブルから当該データリストを取得
			var slist : List<Summaries>? = null
			val inflater = layoutInflater
			// プロダクト取得
			val block = etBlock.text.toString()
			val orderno = etOrderno.text.toString()
			// Farm and delica searches pass only the section. Any other case searches the bread
			// section with the checked maker, and falls back to the coop maker when neither of the
			// other two is checked.
			if(rbSectionFarm.isChecked) {
				slist = Summaries.search(this, rbSectionFarm.text.toString(), block, orderno)
			} else if(rbSectionDelica.isChecked) {
				slist = Summaries.search(this, rbSectionDelica.text.toString(), block, orderno)
			} else if(rbMakerNichiryo.isChecked) {
				slist = Summaries.search(this, rbSectionBread.text.toString(), rbMakerNichiryo.text.toString(), block, orderno)
			} else if(rbMakerYamazaki.isChecked) {
				slist = Summaries.search(this, rbSectionBread.text.toString(), rbMakerYamazaki.text.toString(), block, orderno)
			} else {
				slist = Summaries.search(this, rbSectionBread.text.toString(), rbMakerCoop.text.toString(), block, orderno)
			}

			// データ件数分レイアウトを設定
			if(slist != null) {
				// With an empty result the range is 0..-1, so no rows are added.
				for (idx in 0..(slist.size - 1)) {
					var row = inflater.inflate(R.layout.product_row, null)
					// リストを設定
					setLayout(row, slist[idx], idx)
					lloRow.addView(row)
				}
			}

			// 品別選択条件表示
			// 配送日
			val sb = StringBuilder()
			var folded = false
			sb.append(spDeliverydate.selectedItem.toString())
			// 部門
			sb.append(" / ")
			if(rbSectionFarm.isChecked) {
				sb.append(rbSectionFarm.text.toString())
			} else if(rbSectionDelica.isChecked) {
				sb.append(rbSectionDelica.text.toString())
			} else {
				// パンの場合
				if(rbSectionBread.isChecked) {
					sb.append(rbSectionBread.text.toString())
					sb.append(" / ")
					if(rbMakerNichiryo.isChecked) {
						sb.append(rbMakerNichiryo.text.toString())
					} else if(rbMakerYamazaki.isChecked) {
						sb.append(rbMakerYamazaki.text.toString())
					} else if(rbMakerCoop.isChecked) {
						sb.append(rbMakerCoop.text.toString())
					}
				}
			}
			// 作業中ブロック
			if(etBlock.text.toString().length != 0) {
				sb.append(" / ")
				// Breaks the summary after the separator once the text reaches 18 characters. For
				// example, if the date and section already take 20 characters, the block starts a
				// second line, and folded keeps the order number on that same line.
				if(sb.length >= 18) {
					sb.append("\n")
					folded = true
				}
				sb.append(etBlock.text.toString())
			}
			// 発注No.
			if(etOrderno.text.toString().length != 0) {
				sb.append(" / ")
				// Without a block, the order number can still trigger the single line break. With
				// a block that already folded, no second break is added.
				if(!folded && sb.length >= 18) {
					sb.append("\n")
				}
				sb.append(etOrderno.text.toString())
			}
			tvCondition.text = sb.toString()

			// 品別選択条件表示・のエリアを消し、選択条件エリアを表示
			lloConditionInput.visibility = View.GONE
			lloConditionRef.visibility = View.VISIBLE
		} else if (null != view && ( view.id == R.id.rb_farm || view.id == R.id.rb_delica)) {
			// Hides the maker choices only when bread is no longer checked.
			if(!rbSectionBread.isChecked) {
				lloMaker.visibility = View.GONE
			}
		} else if (null != view && view.id == R.id.rb_bread) {
			if(rbSectionBread.isChecked) {
				lloMaker.visibility = View.VISIBLE
			}
		} else if (null != view && view.id == R.id.bt_select) {
            // 配送日をグローバルに設定
            // The delivery date is saved before the screen change so the next screen can read it.
            globals.deliveryDate = spDeliverydate.selectedItem.toString()
            // 受注Noを検索条件に設定
			val list = view.tag.toString().split("-")
			globals.orderNo = list[0]

			// 選択した品の伝票No.ブロックを検索条件に検索してみる
			globals.searchBlockCd = list[1]

            // 伝票画面に遷移
			startActivity(Intent(this, ProductStackActivity::class.java))

		} else if (null != view && view.id == R.id.tv_open) {
			// 品別選択画面を表示し、選択条件表示画面・のエリアを消す
			lloConditionInput.visibility = View.VISIBLE
			lloConditionRef.visibility = View.GONE
		}
	}

}
