/*
 * Maps rows of the D_COURSES table to Courses objects. search, search4delivery and search4distinct
 * each build a StackDbHelper from the activity, open a readable database, run one parameterised
 * query and copy each cursor row into a new Courses. They then close the database and helper in a
 * finally block. search4course instead runs on a database the caller has already opened and leaves
 * it open. Every function returns null, not an empty list, when the query matches no rows, so
 * callers must check for null.
 */
package com.zalnetor.todock.stack.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.support.v7.app.AppCompatActivity

/**
 * 集配コースクラス
 */
class Courses {

    /** 配送週 */
    var deliveryWeek: String? = null
    /** ブロック */
    var blockCd: String? = null
    /** コース */
    var courseCd: String? = null
    /** 伝票番号 */
    var orderNo: String? = null
    /** 配達個数 */
    var deliveryCount: Long? = null

    /**
     * companion object notation
     */
    companion object {

        /**
         * stac db search
         * @param activity call context
         * @return delivery projects info
         */
        fun search(activity: AppCompatActivity, orderNo: String): List<Courses>? {

            // response
            var response: ArrayList<Courses>? = null

            // connect to database
            val dbHelper = StackDbHelper(activity)
            // db stays nullable so that the finally block can tell whether readableDatabase was
            // reached before an exception; the helper is closed in either case.
            var db: SQLiteDatabase? = null
            try {
                db = dbHelper.readableDatabase
                // orderNo is bound through the ? placeholder rather than joined into the SQL text;
                // sorting by BLOCK_CD then COURSE_CD keeps rows of the same block together.
                val cursor = db.rawQuery("SELECT * FROM D_COURSES WHERE ORDER_NO = ? " + "ORDER BY BLOCK_CD, COURSE_CD",
                            arrayOf<String>(orderNo))
                cursor.moveToFirst()
                // The loop runs exactly count times and advances the cursor after each row, so an
                // empty result skips it entirely.
                val count = cursor.count
                for (i in 0 until count) {
                    // response is created only when the first row arrives; with zero rows it stays
                    // null and null is returned.
                    if (response == null || response.isEmpty()) {
                        response = ArrayList()
                    }
                    val inner = Courses()
                    inner.deliveryWeek = cursor.getString(cursor.getColumnIndex("DERIVERY_WEEK"))
                    inner.blockCd      = cursor.getString(cursor.getColumnIndex("BLOCK_CD"))
                    inner.courseCd     = cursor.getString(cursor.getColumnIndex("COURSE_CD"))
                    inner.orderNo      = cursor.getString(cursor.getColumnIndex("ORDER_NO"))
                    inner.deliveryCount = cursor.getLong(cursor.getColumnIndex("DELIVERY_COUNT"))
                    response.add(inner)
                    cursor.moveToNext()
                }
                cursor.close()
            } finally {
                // Close failures are swallowed so that they neither replace an exception from the
                // query nor stop the helper from closing.
                if (db != null) {
                    try {
                        db.close()
                    } catch (ignore: Exception) {
                    }

                }
                try {
                    dbHelper.close()
                } catch (ignore: Exception) {
                }

            }

            // Holds the rows in query order, or null if none matched.
            return response
        }

        /**
         * stac db search
         * @param activity call context
         * @param orderNo order number
         * @return delivery projects info
         */
        fun search4delivery(activity: AppCompatActivity, orderNo: String): List<Courses>? {

            // response
            var response: ArrayList<Courses>? = null

            // connect to database
            val dbHelper = StackDbHelper(activity)
            var db: SQLiteDatabase? = null
            try {
                db = dbHelper.readableDatabase
                // Same mapping as search, but rows whose DELIVERY_COUNT is 0 or below are
                // excluded; for example, an order with counts 3, 0 and 2 yields two entries.
                val cursor = db.rawQuery("SELECT * FROM D_COURSES WHERE ORDER_NO = ? AND DELIVERY_COUNT > 0 " + "ORDER BY BLOCK_CD, COURSE_CD",
                            arrayOf<String>(orderNo))
                cursor.moveToFirst()
                val count = cursor.count
                for (i in 0 until count) {
                    if (response == null || response.isEmpty()) {
                        response = ArrayList()
                    }
                    val inner = Courses()
                    inner.deliveryWeek = cursor.getString(cursor.getColumnIndex("DERIVERY_WEEK"))
                    inner.blockCd      = cursor.getString(cursor.getColumnIndex("BLOCK_CD"))
                    inner.courseCd     = cursor.getString(cursor.getColumnIndex("COURSE_CD"))
                    inner.orderNo      = cursor.getString(cursor.getColumnIndex("ORDER_NO"))
                    inner.deliveryCount = cursor.getLong(cursor.getColumnIndex("DELIVERY_COUNT"))
                    response.add(inner)
                    cursor.moveToNext()
                }
                cursor.close()
            } finally {
                if (db != null) {
                    try {
                        db.close()
                    } catch (ignore: Exception) {
                    }

                }
                try {
                    dbHelper.close()
                } catch (ignore: Exception) {
                }

            }

            return response
        }

        /**
         * stac db search
         * @param activity call context
         * @param blockCd block string
         * @param courseCd course string
         * @return delivery projects info
         */
        fun search4distinct(activity: AppCompatActivity, blockCd: String, courseCd: String): List<Courses>? {

            // response
            var response: ArrayList<Courses>? = null

            // connect to database
            val dbHelper = StackDbHelper(activity)
            var db: SQLiteDatabase? = null
            try {
                db = dbHelper.readableDatabase
                val cursor: Cursor
                // An empty string means no filter, so the four branches cover neither, course
                // only, block only, and both. Each filter is a prefix match built by appending '%'
                // to the bound value.
                if (blockCd.length == 0 && courseCd.length == 0) {
                    // No placeholders are used, so the arguments are null and every distinct block
                    // and course pair is returned.
                    cursor = db.rawQuery("SELECT DISTINCT BLOCK_CD, COURSE_CD FROM D_COURSES " + "ORDER BY BLOCK_CD, COURSE_CD", null)
                }
                else if (blockCd.length == 0 && courseCd.length != 0) {
                    var courseInner = courseCd
                    // A three-character course code is cut to its first two characters, so "123"
                    // becomes "12" and matches every course starting with "12"; codes of other
                    // lengths are used whole.
                    if (courseCd.length == 3) {
                        courseInner = courseCd.substring(0, 2)
                    }
                    cursor = db.rawQuery("SELECT DISTINCT BLOCK_CD, COURSE_CD FROM D_COURSES " + "WHERE COURSE_CD LIKE ? || '%' " + "ORDER BY BLOCK_CD, COURSE_CD",
                            arrayOf<String>(courseInner))
                }
                else if (blockCd.length != 0 && courseCd.length == 0) {
                    // Only the block prefix is applied; for example, "A" matches blocks "A1" and
                    // "AB" with any course.
                    cursor = db.rawQuery("SELECT DISTINCT BLOCK_CD, COURSE_CD FROM D_COURSES " + "WHERE BLOCK_CD LIKE ? || '%' " + "ORDER BY BLOCK_CD, COURSE_CD",
                            arrayOf<String>(blockCd))
                }
                else {
                    // Both prefixes apply with AND, and the course is trimmed by the same
                    // three-character rule as the course-only branch.
                    var courseInner2 = courseCd
                    if (courseCd.length == 3) {
                        courseInner2 = courseCd.substring(0, 2)
                    }
                    cursor = db.rawQuery("SELECT DISTINCT BLOCK_CD, COURSE_CD FROM D_COURSES " + "WHERE BLOCK_CD LIKE ? || '%' " + "AND COURSE_CD LIKE ? || '%' " + "ORDER BY BLOCK_CD, COURSE_CD",
                            arrayOf<String>(blockCd, courseInner2))
                }
                cursor.moveToFirst()
                val count = cursor.count
                for (i in 0 until count) {
                    if (response == null || response.isEmpty()) {
                        response = ArrayList()
                    }
                    val inner = Courses()
                    // Only BLOCK_CD and COURSE_CD are selected, so the other fields of each result
                    // stay null.
                    inner.blockCd  = cursor.getString(cursor.getColumnIndex("BLOCK_CD"))
                    inner.courseCd = cursor.getString(cursor.getColumnIndex("COURSE_CD"))
                    response.add(inner)
                    cursor.moveToNext()
                }
                cursor.close()
            } finally {
                if (db != null) {
                    try {
                        db.close()
                    } catch (ignore: Exception) {
                    }

                }
                try {
                    dbHelper.close()
                } catch (ignore: Exception) {
                }

            }

            return response
        }

        /**
         * stac db search
         * @param client opened database
         * @param blockCd block code
         * @param courseCd course code
         * @return delivery projects info
         */
        fun search4course(client: SQLiteDatabase, blockCd: String, courseCd: String): List<Courses>? {

            // response
            var response: ArrayList<Courses>? = null

            // Unlike search4distinct, block and course must match exactly, and rows come back
            // ordered by order number.
            val cursor = client.rawQuery("SELECT * FROM D_COURSES WHERE BLOCK_CD = ? AND COURSE_CD = ? " + "ORDER BY ORDER_NO",
                        arrayOf<String>(blockCd, courseCd))
            cursor.moveToFirst()
            val count = cursor.count
            for (i in 0 until count) {
                if (response == null || response.isEmpty()) {
                    response = ArrayList()
                }
                val inner = Courses()
                inner.deliveryWeek = cursor.getString(cursor.getColumnIndex("DERIVERY_WEEK"))
                inner.blockCd      = cursor.getString(cursor.getColumnIndex("BLOCK_CD"))
                inner.courseCd     = cursor.getString(cursor.getColumnIndex("COURSE_CD"))
                inner.orderNo      = cursor.getString(cursor.getColumnIndex("ORDER_NO"))
                inner.deliveryCount = cursor.getLong(cursor.getColumnIndex("DELIVERY_COUNT"))
                response.add(inner)
                cursor.moveToNext()
            }
            // Only the cursor is closed here; client belongs to the caller, who closes it.
            cursor.close()

            // Null when no row has this exact block and course.
            return response
        }

    }
}
