/*
 * Checks the no-check screen: for the bread section it lists each product once, with its count
 * summed over all blocks and courses. Choosing a product opens the product stack with no block
 * filter.
 */
package com.zalnetor.todock.stack

import android.view.View
import com.zalnetor.todock.stack.ui.NocheckActivity
import com.zalnetor.todock.stack.ui.ProductStackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NocheckTest {

    @Test
    fun searchListsEachProductOfTheSectionSummedOverAllItsCoursesAndOpensIt() {
        val nocheck = fromMenu(R.id.bt_menu_check, NocheckActivity::class.java)
        assertEquals("9999", text(nocheck, R.id.tv_center))
        assertEquals(globals().deliveryWeek, text(nocheck, R.id.tv_delivery_week))
        assertThisWeek(nocheck)

        click(nocheck, R.id.rb_bread)
        click(nocheck, R.id.bt_search)
        // Order 2001 sums B001/01 (3), B001/02 (0) and B002/01 (5) to 8; order 1001 is in another
        // section and is left out.
        assertEquals(listOf(
            "2001 4900000000021 [常温] 食パン 8",
            "2002 4900000000022 [常温] あんぱん 4",
            "2003 4900000000023 [冷蔵] ロールパン 2"), rows(nocheck))
        assertTrue(isTinted(inRow(nocheck, 1, R.id.llo_check)))
        assertEquals("${today()} / パン", text(nocheck, R.id.tv_condition))

        inRow<View>(nocheck, 0, R.id.bt_select).performClick()
        val stack = next(nocheck, ProductStackActivity::class.java)
        assertEquals("2001", globals().orderNo)
        assertNull(globals().searchBlockCd)
        click(stack, R.id.rd_delivery_off)
        val day = weekday()
        // With searchBlockCd null and rd_delivery_off chosen, courses from both blocks appear,
        // including the zero-count B001/02.
        assertEquals(listOf("B001 01$day 3", "B001 02$day 0", "B002 01$day 5"), rows(stack))
    }
}
