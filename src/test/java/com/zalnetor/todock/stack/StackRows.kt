package com.zalnetor.todock.stack

import android.app.Activity
import android.content.Context
import com.zalnetor.todock.stack.db.StackDbHelper

const val WEEK = "2026123"

/** SECTION_NAME, DERIVERY_WEEK, PLAN_WEEK, ORDER_NO, JAN_NO, PRODUCT_NAME, TEMP_DIV_NAME, MAKER_NAME */
val PRODUCTS = listOf(
    arrayOf("農産", WEEK, WEEK, "1001", "4900000000011", "りんご", "常温", ""),
    arrayOf("パン", WEEK, WEEK, "2001", "4900000000021", "食パン", "常温", "日糧"),
    arrayOf("パン", WEEK, WEEK, "2002", "4900000000022", "あんぱん", "常温", "山崎"),
    arrayOf("パン", WEEK, WEEK, "2003", "4900000000023", "ロールパン", "冷蔵", "日糧"),
)

/** DERIVERY_WEEK, BLOCK_CD, COURSE_CD, ORDER_NO, DELIVERY_COUNT */
val COURSES = listOf(
    arrayOf(WEEK, "B001", "01", "2001", 3),
    arrayOf(WEEK, "B001", "02", "2001", 0),
    arrayOf(WEEK, "B002", "01", "2001", 5),
    arrayOf(WEEK, "B001", "01", "2002", 4),
    arrayOf(WEEK, "B001", "01", "2003", 2),
    arrayOf(WEEK, "B001", "01", "1001", 0),
    arrayOf(WEEK, "B002", "13", "1001", 7),
)

/** Writes the rows above into the stack.db that the app copied from its assets. */
fun stackRows(context: Context) {
    val helper = StackDbHelper(context)
    val db = helper.readableDatabase
    PRODUCTS.forEach { db.execSQL("INSERT INTO D_PRODUCTS VALUES (?, ?, ?, ?, ?, ?, ?, ?)", it) }
    COURSES.forEach { db.execSQL("INSERT INTO D_COURSES VALUES (?, ?, ?, ?, ?)", it) }
    helper.close()
}

/** Logs in, writes the rows above and opens the screen that the menu's [button] starts. */
fun <T : Activity> fromMenu(button: Int, cls: Class<T>): T {
    val menu = login()
    stackRows(menu)
    click(menu, button)
    return next(menu, cls)
}
