/*
 * Checks the product screen and the product stack. Choosing bread reveals the maker filter, and a
 * search sums each order's counts per block. An optional block narrows the search and is carried
 * into globals with the date and order. The stack lists that order's courses in the chosen block,
 * shows or hides zero counts by radio button, and closes after Save.
 */
package com.zalnetor.todock.stack

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalnetor.todock.stack.ui.ProductActivity
import com.zalnetor.todock.stack.ui.ProductStackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProductTest {

    @Test
    fun searchListsCountsSummedOverCoursesAndOpensTheChosenOrderAndBlock() {
        val product = fromMenu(R.id.bt_menu_product, ProductActivity::class.java)
        assertThisWeek(product)
        val maker = product.findViewById<View>(R.id.llo_maker)
        val input = product.findViewById<View>(R.id.llo_condition_input)
        assertEquals(View.GONE, maker.visibility)
        click(product, R.id.rb_bread)
        assertEquals(View.VISIBLE, maker.visibility)

        click(product, R.id.bt_search)
        // The condition shows maker 日糧, so 2002 (maker 山崎) is absent. Order 2001 in B001 sums
        // courses 01 and 02 as 3 + 0 = 3, and the B002 rows follow the B001 rows.
        assertEquals(listOf(
            "2001 4900000000021 B001 食パン 3",
            "2003 4900000000023 B001 ロールパン 2",
            "2001 4900000000021 B002 食パン 5"), rows(product))
        assertFalse(isTinted(inRow(product, 0, R.id.tv_orderno)))
        assertTrue(isTinted(inRow(product, 1, R.id.tv_orderno)))
        assertTrue(isTinted(inRow(product, 1, R.id.bt_select)))
        assertEquals("${today()} / パン / 日糧", text(product, R.id.tv_condition))
        assertEquals(View.GONE, input.visibility)
        click(product, R.id.tv_open)
        assertEquals(View.VISIBLE, input.visibility)

        product.findViewById<EditText>(R.id.et_block).setText("B002")
        click(product, R.id.bt_search)
        assertEquals(listOf("2001 4900000000021 B002 食パン 5"), rows(product))
        // An entered block is appended after a line break, and the condition text keeps that
        // break.
        assertEquals("${today()} / パン / 日糧 / \nB002", text(product, R.id.tv_condition))
        inRow<View>(product, 0, R.id.bt_select).performClick()
        next(product, ProductStackActivity::class.java)
        assertEquals(today(), globals().deliveryDate)
        assertEquals("2001", globals().orderNo)
        assertEquals("B002", globals().searchBlockCd)
    }

    @Test
    fun productStackListsTheOrdersCoursesOfTheChosenDateAndBlockAndSaves() {
        val product = fromMenu(R.id.bt_menu_product, ProductActivity::class.java)
        click(product, R.id.rb_bread)
        product.findViewById<EditText>(R.id.et_block).setText("B001")
        // The digit day comes from the date chosen here, so the rows below use it rather than
        // today's digit.
        val (date, day) = chooseAnotherDate(product)
        click(product, R.id.bt_search)
        inRow<View>(product, 0, R.id.bt_select).performClick()
        val stack = next(product, ProductStackActivity::class.java)
        assertEquals(date, text(stack, R.id.tv_delivery_date))
        assertEquals("2001", text(stack, R.id.tv_orderno))
        assertEquals("4900000000021", text(stack, R.id.tv_jancd))
        assertEquals("食パン", text(stack, R.id.tv_product_name))
        assertEquals(View.GONE, stack.findViewById<View>(R.id.bt_save).visibility)

        click(stack, R.id.rd_delivery_off)
        // Delivery off lists every course of order 2001 in block B001, including the zero count;
        // B002/01 lies outside the chosen block.
        assertEquals(listOf("B001 01$day 3", "B001 02$day 0"), rows(stack))
        val zero = inRow<TextView>(stack, 1, R.id.tv_count)
        // A count of 0 gets a red background and white text, while the nonzero count in row 0 is
        // not red.
        assertEquals(Color.RED, (zero.background as ColorDrawable).color)
        assertEquals(Color.WHITE, zero.currentTextColor)
        assertFalse((inRow<TextView>(stack, 0, R.id.tv_count).background as? ColorDrawable)?.color == Color.RED)
        click(stack, R.id.rd_delivery_on)
        // Delivery on drops the zero-count course, leaving only course 01.
        assertEquals(listOf("B001 01$day 3"), rows(stack))

        save(stack)
        assertTrue(stack.isFinishing)
    }
}
