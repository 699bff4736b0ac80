/*
 * Holds one row of the D_PRODUCTS table and provides search overloads that load rows from the
 * stack database into such objects. Each overload that takes an AppCompatActivity opens a
 * StackDbHelper and gets its readable database. It then hands off to the matching overload that
 * takes a SQLiteDatabase, and in finally it closes the database and the helper, ignoring errors
 * from either close. The SQLiteDatabase overloads build a query, step the cursor from first row to
 * last, copy named columns into new Products and close the cursor. search4nocheck instead joins
 * D_PRODUCTS with D_COURSES to total delivery counts per order.
 */
package com.zalnetor.todock.stack.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.support.v7.app.AppCompatActivity

/**
 * Plain mutable record. Every field starts null except deliveryCount, which starts at 0 and is
 * filled only by search4nocheck from a summed column.
 */
class Products   {
    // 拠点名
    var sectionName:String? = null
    // 納品週
    var deliveryWeek:String? = null
    // 計画納品週
    var planWeek:String? = null
    // 注文番号
    var orderNo:String? = null
    // JANコード
    var janCd:String? = null
    // 商品名
    var productName:String? = null
    // 温度帯
    var tempDiv:String? = null
    // メーカー名
    var makerName:String? = null
    // 納品数
    var deliveryCount:Long? = 0

    /**
     * Companion functions are called as Products.search(...) without an instance, and they are the
     * only code here that creates filled Products.
     */
    companion object {
        /**
         * 条件に一致した商品表を配列で返す
         * @param activity   AppCompatActivity
         * @param sectionCd  拠点CD
         * @param orderNo    注文番号
         * @return           一致した商品表の配列
         */
        fun search(activity: AppCompatActivity, sectionCd:String, orderNo:String):MutableList<Products>? {
            // This is a val with no initializer that is assigned once inside try, so if the
            // delegated search throws, the exception propagates after cleanup and nothing is
            // returned.
            val productList:MutableList<Products>?
            val dbHelper = StackDbHelper(activity)
            var db: SQLiteDatabase? = null
            try {
                // The call goes through StackDbHelper's getReadableDatabase override, which copies
                // the bundled database file first when it is missing.
                db = dbHelper.readableDatabase
                productList = Products.search(db, sectionCd, orderNo)
            } finally {
                // db is still null if opening failed, so its close is skipped. Exceptions from
                // either close are swallowed so that an exception already thrown by the search
                // propagates.
                if (null != db) {
                    try {
                        db.close()
                    } catch (ignored: Exception) {
                    }
                }
                try {
                    dbHelper.close()
                } catch (ignored: Exception) {
                }
            }
            // This is null when no row matched, not an empty list.
            return productList
        }

        /**
         * 条件に一致した商品表を配列で返す
         * @param db            SQLiteDatabase
         * @param sectionName   拠点名
         * @param orderNo       注文番号
         * @return              一致した商品表の配列
         */
        fun search(db:SQLiteDatabase, sectionName:String, orderNo:String):MutableList<Products>? {
            // It stays null when the query yields no rows, so callers must handle null rather than
            // an empty list.
            var productList: MutableList<Products>? = null

            //条件句
            val whereStat:String?
            whereStat = if (0 == orderNo.length) {
                "SELECT * FROM D_PRODUCTS WHERE SECTION_NAME = ? ORDER BY ORDER_NO"
            } else {
                "SELECT * FROM D_PRODUCTS WHERE SECTION_NAME = ? AND ORDER_NO = ? ORDER BY ORDER_NO"
            }

            //バインド変数
            val whereArgs:Array<String>?
            whereArgs = if (0 == orderNo.length) {
                // An empty orderNo drops the order filter. For example, sectionName "X" with
                // orderNo "" binds only "X" and lists every order in that section, while orderNo
                // "A1" binds both values.
                arrayOf(sectionName)
            } else {
                arrayOf(sectionName, orderNo)
            }

            // Filter values are passed as bind arguments matching the ? placeholders, so the
            // argument count must match the chosen statement.
            val cursor:Cursor = db.rawQuery(whereStat, whereArgs)
            // The loop runs exactly count times, reading the current row and then calling
            // moveToNext, so each row is read once, and an empty result skips the loop.
            cursor.moveToFirst()

            for (i in 0 until cursor.count) {
                // The list is created on the first row. It can be empty only before the first add,
                // so it is never replaced once filled.
                if (productList == null || productList.isEmpty()) {
                    productList = ArrayList<Products>()
                }

                val products = Products().apply {
                    // this. is needed because the sectionName and orderNo parameters shadow the
                    // properties inside apply. Each column index is looked up by name for every
                    // row.
                    this.sectionName = cursor.getString(cursor.getColumnIndex("SECTION_NAME"))
                    deliveryWeek = cursor.getString(cursor.getColumnIndex("DERIVERY_WEEK"))
                    planWeek = cursor.getString(cursor.getColumnIndex("PLAN_WEEK"))
                    this.orderNo = cursor.getString(cursor.getColumnIndex("ORDER_NO"))
                    janCd = cursor.getString(cursor.getColumnIndex("JAN_NO"))
                    productName = cursor.getString(cursor.getColumnIndex("PRODUCT_NAME"))
                    tempDiv = cursor.getString(cursor.getColumnIndex("TEMP_DIV_NAME"))
                    makerName = cursor.getString(cursor.getColumnIndex("MAKER_NAME"))
                }
                productList.add(products)
                cursor.moveToNext()
            }
            cursor.close()

            return productList
        }

        /**
         * 条件に一致した商品表を配列で返す
         * @param activity     AppCompatActivity
         * @param sectionName  拠点名
         * @param makerName    メーカー名
         * @param orderNo      注文番号
         * @return             一致した商品表の配列
         */
        fun search(activity: AppCompatActivity, sectionName:String, makerName:String, orderNo:String):MutableList<Products>? {
            // This is assigned only inside try, so a failing search leaves the function by
            // exception after cleanup.
            val productList:MutableList<Products>?

            val dbHelper = StackDbHelper(activity)
            var db: SQLiteDatabase? = null

            try {
                db = dbHelper.readableDatabase

                // The helper's database is passed to the four-argument overload, which also
                // filters on MAKER_NAME.
                productList = Products.search(db, sectionName, makerName, orderNo)

            } finally {
                if (null != db) {
                    try {
                        db.close()
                    } catch (ignored: Exception) {
                    }
                }
                try {
                    dbHelper.close()
                } catch (ignored: Exception) {
                }
            }

            return productList
        }

        /**
         * 条件に一致した商品表を配列で返す
         * @param db            SQLiteDatabase
         * @param sectionName   拠点名
         * @param makerName     メーカー名
         * @param orderNo       注文番号
         * @return              一致した商品表の配列
         */
        fun search(db: SQLiteDatabase, sectionName: String, makerName: String, orderNo: String): MutableList<Products>? {
            // This is null when nothing matches, which gives the same contract as the
            // three-argument overload.
            var productList: MutableList<Products>? = null

            //条件句
            val whereStat:String?
            whereStat = if (0 == orderNo.length) {
                "SELECT * FROM D_PRODUCTS WHERE SECTION_NAME = ? AND MAKER_NAME = ? ORDER BY ORDER_NO"
            } else {
                "SELECT * FROM D_PRODUCTS WHERE SECTION_NAME = ? AND MAKER_NAME = ? AND ORDER_NO = ? ORDER BY ORDER_NO"
            }

            //バインド変数
            val whereArgs:Array<String>?
            whereArgs = if (0 == orderNo.length) {
                arrayOf(sectionName, makerName)
            } else {
                // Section and maker are always bound, and orderNo is added only when it is
                // non-empty. For example, ("X", "M", "") binds two values and ("X", "M", "A1")
                // binds three.
                arrayOf(sectionName, makerName, orderNo)
            }

            val cursor:Cursor = db.rawQuery(whereStat, whereArgs)
            cursor.moveToFirst()

            for (i in 0 until cursor.count) {
                // The list is created lazily on the first row, exactly as in the other list
                // search.
                if (productList == null || productList.isEmpty()) {
                    productList = ArrayList<Products>()
                }

                val products = Products().apply {
                    this.sectionName = cursor.getString(cursor.getColumnIndex("SECTION_NAME"))
                    deliveryWeek = cursor.getString(cursor.getColumnIndex("DERIVERY_WEEK"))
                    planWeek = cursor.getString(cursor.getColumnIndex("PLAN_WEEK"))
                    this.orderNo = cursor.getString(cursor.getColumnIndex("ORDER_NO"))
                    janCd = cursor.getString(cursor.getColumnIndex("JAN_NO"))
                    productName = cursor.getString(cursor.getColumnIndex("PRODUCT_NAME"))
                    tempDiv = cursor.getString(cursor.getColumnIndex("TEMP_DIV_NAME"))
                    // this.makerName is required here because the makerName parameter would
                    // otherwise shadow the property.
                    this.makerName = cursor.getString(cursor.getColumnIndex("MAKER_NAME"))
                }
                productList.add(products)
                cursor.moveToNext()
            }
            cursor.close()

            return productList
        }

        /**
         * 条件に一致した商品表を一件返す
         * @param activity  AppCompatActivity
         * @param orderNo   注文番号
         * @return          一致した商品
         */
        fun search(activity: AppCompatActivity, orderNo: String): Products? {
            // This stays null if no row has that order number.
            var products: Products? = null
            val dbHelper = StackDbHelper(activity)
            var db: SQLiteDatabase? = null

            try {
                db = dbHelper.readableDatabase

                // The call delegates to the single-record overload, which filters by order number
                // only.
                products = Products.search(db, orderNo)

            } finally {
                if (null != db) {
                    try {
                        db.close()
                    } catch (ignored: Exception) {
                    }
                }
                try {
                    dbHelper.close()
                } catch (ignored: Exception) {
                }
            }
            return products
        }

        /**
         * 条件に一致した商品表を一件返す
         * @param db        SQLiteDatabase
         * @param orderNo   注文番号
         * @return          一致した商品
         */
        fun search(db: SQLiteDatabase, orderNo: String): Products? {
            // Each row overwrites product, so with several matches the last row returned is kept.
            // With no matches it stays null.
            var product: Products? = null

            //条件句
            val whereStat:String? = "SELECT * FROM D_PRODUCTS WHERE ORDER_NO = ?"
            //バインド変数
            val whereArgs:Array<String> = arrayOf(orderNo)

            val cursor:Cursor = db.rawQuery(whereStat,whereArgs)
            cursor.moveToFirst()

            for (i in 0 until cursor.count) {
                product = Products().apply {
                    sectionName = cursor.getString(cursor.getColumnIndex("SECTION_NAME"))
                    deliveryWeek = cursor.getString(cursor.getColumnIndex("DERIVERY_WEEK"))
                    planWeek = cursor.getString(cursor.getColumnIndex("PLAN_WEEK"))
                    this.orderNo = cursor.getString(cursor.getColumnIndex("ORDER_NO"))
                    janCd = cursor.getString(cursor.getColumnIndex("JAN_NO"))
                    productName = cursor.getString(cursor.getColumnIndex("PRODUCT_NAME"))
                    tempDiv = cursor.getString(cursor.getColumnIndex("TEMP_DIV_NAME"))
                    makerName = cursor.getString(cursor.getColumnIndex("MAKER_NAME"))
                }
                cursor.moveToNext()
            }
            cursor.close()

            return product
        }

        /**
         * 拠点の商品ごとにコースの納品数を合計して返す
         * @param activity     AppCompatActivity
         * @param sectionName  拠点名
         * @return             商品ごとの納品数の配列
         */
        fun search4nocheck (activity: AppCompatActivity, sectionName:String):ArrayList<Products>? {
            var productList:ArrayList<Products>? = null
            var dbHelper: StackDbHelper? = null
            var db: SQLiteDatabase? = null

            try {
                // The helper is created inside try here, unlike the other wrappers.
                dbHelper = StackDbHelper(activity)
                db = dbHelper.readableDatabase
                var sql:StringBuffer = StringBuffer()
                sql.append("SELECT")
                sql.append(" P.ORDER_NO")
                sql.append(", P.JAN_NO")
                sql.append(", P.PRODUCT_NAME")
                sql.append(", P.TEMP_DIV_NAME")
                // SUM totals DELIVERY_COUNT over every joined course row. For example, an order
                // whose D_COURSES rows hold 3 and 5 yields one row with 8.
                sql.append(", SUM(C.DELIVERY_COUNT) AS DELIVERY_COUNT")
                sql.append(" FROM")
                sql.append(" D_PRODUCTS AS P")
                // This is an inner join, so products with no D_COURSES row for their ORDER_NO do
                // not appear at all.
                sql.append(" JOIN D_COURSES AS C")
                sql.append(" ON P.ORDER_NO = C.ORDER_NO")
                sql.append(" WHERE P.SECTION_NAME = ?")
                // Grouping and ordering use positions in the select list, where 1 is ORDER_NO, 2
                // is JAN_NO and 3 is PRODUCT_NAME.
                sql.append(" GROUP BY 1, 2, 3")
                sql.append(" ORDER BY 1")

                val cursor:Cursor = db.rawQuery(
                    sql.toString(),
                    arrayOf(sectionName)
                )
                cursor.moveToFirst()

                for (i in 0 until cursor.count) {
                    if (productList == null || productList.isEmpty()) {
                        productList = ArrayList<Products>()
                    }
                    val products = Products().apply {
                        // Only these five fields are set, so sectionName, deliveryWeek, planWeek
                        // and makerName stay null in the results.
                        orderNo = cursor.getString(cursor.getColumnIndex("ORDER_NO"))
                        janCd = cursor.getString(cursor.getColumnIndex("JAN_NO"))
                        productName = cursor.getString(cursor.getColumnIndex("PRODUCT_NAME"))
                        tempDiv = cursor.getString(cursor.getColumnIndex("TEMP_DIV_NAME"))
                        deliveryCount = cursor.getLong(cursor.getColumnIndex("DELIVERY_COUNT"))
                    }
                    productList.add(products)
                    cursor.moveToNext()
                }
                // The cursor is closed inside try so that it is released before finally closes the
                // database.
                cursor.close()
            } finally {
                if (null != db) {
                    try {
                        db.close()
                    } catch (ignored: Exception) {
                    }
                }
                try {
                    dbHelper!!.close()
                } catch (ignored: Exception) {
                }
            }
            return productList
        }
    }
}
