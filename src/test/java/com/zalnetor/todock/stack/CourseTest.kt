/*
 * Drives the course screens under Robolectric with the rows that fromMenu writes. A search lists
 * distinct block and course pairs, and each course is shown with the chosen date's weekday digit
 * appended. Picking a pair either stores the date, block and course in globals or opens the course
 * stack, which lists that pair's orders with counts and closes after Save.
 */
package com.zalnetor.todock.stack

import android.view.View
import android.widget.EditText
import com.zalnetor.todock.stack.ui.CourseActivity
import com.zalnetor.todock.stack.ui.CourseStackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CourseTest {

    @Test
    fun searchListsDistinctPairsWithTodaysDigitAndOpensTheChosenOne() {
        val course = fromMenu(R.id.bt_menu_course, CourseActivity::class.java)
        assertThisWeek(course)
        course.findViewById<EditText>(R.id.et_block).setText("B00")
        course.findViewById<EditText>(R.id.et_course).setText("01")
        click(course, R.id.bt_search)
        val day = weekday()
        // Block prefix B00 and course 01 match only B001/01 and B002/01; B001/02 and B002/13 fail
        // the course filter.
        assertEquals(listOf("B001 01$day", "B002 01$day"), rows(course))
        assertTrue(isTinted(inRow(course, 1, R.id.tv_block)))
        assertEquals("${today()} / B00 / 01", text(course, R.id.tv_condition))

        inRow<View>(course, 1, R.id.bt_select).performClick()
        next(course, CourseStackActivity::class.java)
        assertEquals(today(), globals().deliveryDate)
        assertEquals("B002", globals().blockCd)
        assertEquals("01$day", globals().courseCd)
    }

    @Test
    fun courseStackListsEveryOrderOfTheChosenDatesBlockAndCourseWithACountAndSaves() {
        val course = fromMenu(R.id.bt_menu_course, CourseActivity::class.java)
        val (date, day) = chooseAnotherDate(course)
        click(course, R.id.bt_search)
        // With both filters empty, all four distinct pairs appear, and the digit comes from the
        // chosen date, not from today.
        assertEquals(listOf("B001 01$day", "B001 02$day", "B002 01$day", "B002 13$day"), rows(course))
        inRow<View>(course, 0, R.id.bt_select).performClick()

        val stack = next(course, CourseStackActivity::class.java)
        assertEquals(date, text(stack, R.id.tv_delivery_date))
        assertEquals("B001", text(stack, R.id.tv_block))
        assertEquals("01$day", text(stack, R.id.tv_course))
        // Orders 2001, 2002 and 2003, with counts 3, 4 and 2, are B001/01's rows; order 1001 in
        // that pair, with count 0, is not listed.
        assertEquals(listOf(
            "2001 4900000000021 [常温] 食パン 3",
            "2002 4900000000022 [常温] あんぱん 4",
            "2003 4900000000023 [冷蔵] ロールパン 2"), rows(stack))
        assertFalse(isTinted(inRow(stack, 0, R.id.llo_check)))
        assertTrue(isTinted(inRow(stack, 1, R.id.llo_check)))

        save(stack)
        assertTrue(stack.isFinishing)
    }
}
