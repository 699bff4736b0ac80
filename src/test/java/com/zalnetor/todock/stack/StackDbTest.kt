/*
 * Tests the database layer directly. The first open of StackDbHelper copies the bundled database,
 * and later opens keep the existing file. The Courses, Summaries and Products searches filter and
 * sum the rows that stackRows writes, and return null rather than an empty list when nothing
 * matches. A freshly opened LoginActivity serves as the context for each test.
 */
package com.zalnetor.todock.stack

import android.database.sqlite.SQLiteDatabase
import com.zalnetor.todock.stack.db.Courses
import com.zalnetor.todock.stack.db.Products
import com.zalnetor.todock.stack.db.StackDbHelper
import com.zalnetor.todock.stack.db.Summaries
import com.zalnetor.todock.stack.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StackDbTest {

    private lateinit var activity: LoginActivity

    @Before
    fun openApp() {
        activity = open(LoginActivity::class.java)
    }

    /**
     * Lists user tables by name, leaving out android_metadata, which Android adds to the databases
     * it opens.
     */
    private fun tables(db: SQLiteDatabase): List<String> =
        db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name <> 'android_metadata' ORDER BY name", null)
            .use { c -> (0 until c.count).map { c.moveToPosition(it); c.getString(0) } }

    @Test
    fun firstOpenCopiesTheAssetAndAFileAlreadyThereIsKept() {
        assertFalse(activity.getDatabasePath(StackDbHelper.DB_NAME).exists())
        var helper = StackDbHelper(activity)
        val db = helper.readableDatabase
        assertEquals(listOf("D_COURSES", "D_PRODUCTS"), tables(db))
        db.execSQL("CREATE TABLE KEPT (X TEXT)")
        helper.close()

        helper = StackDbHelper(activity)
        // KEPT surviving a new helper shows that the asset is copied only when no database file
        // exists yet.
        assertEquals(listOf("D_COURSES", "D_PRODUCTS", "KEPT"), tables(helper.readableDatabase))
        helper.close()
    }

    @Test
    fun distinctPairsFilterByBlockAndCoursePrefixesAndCutACourseOfThreeCharacters() {
        stackRows(activity)
        fun pairs(block: String, course: String) =
            Courses.search4distinct(activity, block, course)?.map { "${it.blockCd}/${it.courseCd}" }
        assertEquals(listOf("B001/01", "B001/02", "B002/01", "B002/13"), pairs("", ""))
        assertEquals(listOf("B001/01", "B002/01"), pairs("", "01"))
        // A three-character course is cut to two characters, so 134 matches course 13 and 015
        // below matches 01.
        assertEquals(listOf("B002/13"), pairs("", "134"))
        assertEquals(listOf("B002/01", "B002/13"), pairs("B002", ""))
        assertEquals(listOf("B001/01", "B002/01"), pairs("B00", "015"))
    }

    @Test
    fun summariesAddOnlyTheFiltersGivenAndSumPerOrderAndBlock() {
        stackRows(activity)
        fun sums(list: List<Summaries>?) = list?.map { "${it.orderNo}/${it.blockCd}/${it.deliveryCount}" }
        // Empty strings add no filter, so all bread orders appear: 2001 in B001 sums 3 and 0, and
        // order 1001 of section 農産 is excluded.
        assertEquals(listOf("2001/B001/3", "2002/B001/4", "2003/B001/2", "2001/B002/5"),
            sums(Summaries.search(activity, "パン", "", "")))
        // The overload that takes a maker filters on it, here leaving only order 2002 from 山崎.
        assertEquals(listOf("2002/B001/4"), sums(Summaries.search(activity, "パン", "山崎", null, null)))
        assertEquals(listOf("2001/B002/5"), sums(Summaries.search(activity, "パン", "B002", "")))
        assertEquals(listOf("2003/B001/2"), sums(Summaries.search(activity, "パン", "", "2003")))
    }

    @Test
    fun searchesGiveNullWhereNoRowMatches() {
        stackRows(activity)
        // None of コープ, B009, デリカ or 9999 occurs in the rows written, so each search answers null.
        assertNull(Summaries.search(activity, "パン", "コープ", null, null))
        assertNull(Courses.search4distinct(activity, "B009", ""))
        assertNull(Courses.search(activity, "9999"))
        assertNull(Courses.search4delivery(activity, "9999"))
        assertNull(Products.search(activity, "9999"))
        assertNull(Products.search4nocheck(activity, "デリカ"))
    }
}
