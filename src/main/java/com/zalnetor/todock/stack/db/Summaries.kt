/*
 * Runs one aggregate query that joins D_PRODUCTS and D_COURSES on delivery week and order number,
 * and turns each result row into a Summaries instance. The companion's search overloads build the
 * SQL from a required section filter plus optional maker, block and order filters, and add each
 * bind value in the same order as its placeholder. Rows are read by column name into new
 * instances, whose fields are plain nullable holders that only search fills. The database and
 * helper are opened and closed within each call, so no state is shared between calls.
 */
package com.zalnetor.todock.stack.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.support.v7.app.AppCompatActivity

/**
 * テーブル：D_PRODUCTS・D_COURSES に対してSQLを実行し、集計データをセットするクラス
 */
class Summaries {

    /**
     * 商品種類区分
     */
    var sectionName: String? = null
    /**
     * オーダー番号
     */
    var orderNo: String? = null
    /**
     * JAN_CODE
     */
    var janCd: String? = null
    /** 商品名 */
    var productName: String? = null
    /** メーカー名 */
    var makerName: String? = null
    /** 配送順No */
    var blockCd: String? = null
    /** 配送数量 */
    var deliveryCount: Long? = null



    companion object{
        /**
         * 検索実行
         *
         * 1) ヘルパーからSQLiteDatabase取得
         * 2) SQL・パラメーター作成
         * 3) SQLを実行
         * 4) SQLの実行結果をセット
         *
         * @param  activity  AppCompatActivity クラス
         * @param  sectionName  商品種類区分
         *
         */
        fun search(activity: AppCompatActivity, sectionName:String, blockCd:String,orderNo:String ):
                List<Summaries>? {
            // Passes null for makerName, so the maker filter is never appended and rows from every
            // maker in the section are returned.
            return search(activity, sectionName, null, blockCd, orderNo)
        }

        /**
         * 検索実行
         *
         * 1) ヘルパーからSQLiteDatabase取得
         * 2) SQL・パラメーター作成
         * 3) SQLを実行
         * 4) SQLの実行結果をセット
         *
         * @param  activity  AppCompatActivity クラス
         * @param  sectionName  商品種類区分
         * @param  makerName  メーカー名
         * @param  blockCd    配送順号
         */
        fun search(activity: AppCompatActivity, sectionName:String,
                   makerName:String?, blockCd:String?,orderNo:String? ): List<Summaries>? {
            // A new helper is created on every call and closed in finally, so no connection
            // outlives the search.
            val dbHelper = StackDbHelper(activity)
            var db: SQLiteDatabase? = null
            // Stays null unless the cursor has at least one row, so callers get null rather than
            // an empty list when nothing matches.
            var ret: ArrayList<Summaries>? = null
            try {
                db = dbHelper.readableDatabase
                // SQLの作成
                val selSQL = StringBuilder()

                // JOIN
                selSQL.append("SELECT")
                // A. カラムリスト
                selSQL.append(" P.SECTION_NAME")      //0  商品種類区分
                selSQL.append(", P.ORDER_NO")         //1  オーダー番号
                selSQL.append(", P.JAN_NO")           //2  JAN_CODE
                selSQL.append(", P.PRODUCT_NAME")     //3  商品名
                selSQL.append(", P.MAKER_NAME")       //4  メーカー名
                selSQL.append(", C.BLOCK_CD")         //5  配送順No
                // The alias lets getColumnIndex("DELIVERY_COUNT") find the summed value by name;
                // without it the column would be named after the SUM expression.
                selSQL.append(", SUM(C.DELIVERY_COUNT)AS DELIVERY_COUNT")  //6 配送数量
                selSQL.append(" FROM")
                // B. 商品マスタテーブル（論理名）
                selSQL.append(" D_PRODUCTS AS P")
                // C. 配送コース引受区分マスタ（論理名）
                selSQL.append(" JOIN D_COURSES AS C")
                // D. 共通のカラムを指定（内部結合）
                selSQL.append(" ON P.DERIVERY_WEEK = C.DERIVERY_WEEK")
                // A course row joins a product only when both week and order number agree.
                selSQL.append(" AND P.ORDER_NO = C.ORDER_NO")
                // E. WHERE句
                selSQL.append(" WHERE")
                // The section is always bound first, so params[0] is always sectionName.
                selSQL.append(" P.SECTION_NAME = ?")
                // F. バインド変数
                var params: Array<String?> = arrayOf(sectionName)
                // isNullOrBlank skips the filter for null and for whitespace-only input; the
                // placeholder and its value are appended together so their count and order always
                // match.
                if (!makerName.isNullOrBlank()) {
                    // F-1. バインド変数：メーカー名
                    selSQL.append(" AND P.MAKER_NAME = ?")
                    // plus returns a new array, so params has to be reassigned.
                    params = params.plus(makerName)
                }
                if (!blockCd.isNullOrBlank()) {
                    // F-2. バインド変数：配送順No
                    selSQL.append(" AND C.BLOCK_CD = ?")
                    params = params.plus(blockCd)
                }
                if (!orderNo.isNullOrBlank()) {
                    // F-3. バインド変数：オーダー番号
                    selSQL.append(" AND P.ORDER_NO = ?")
                    params = params.plus(orderNo)
                }
                // G. 集計指示
                selSQL.append(" GROUP BY 1,2,3,4,5,6")
                // H. ソート指定
                selSQL.append(" ORDER BY C.BLOCK_CD, P.ORDER_NO")

                val cur: Cursor = db.rawQuery(selSQL.toString(), params)
                // With zero rows count is 0, the range 0..-1 is empty and no column is read.
                cur.moveToFirst()
                // I. SQLの実行結果をセット
                for (i in 0..(cur.count-1)){
                    // True only on the first pass; after the first add the list is non-empty and
                    // is kept.
                    if (ret.isNullOrEmpty()) {
                        ret = ArrayList<Summaries>()
                    }
                    val summaries:Summaries = Summaries()
                    // 0  商品種類区分
                    summaries.sectionName   = cur.getString(cur.getColumnIndex("SECTION_NAME"))
                    // 1  オーダー番号
                    summaries.orderNo       = cur.getString(cur.getColumnIndex("ORDER_NO"))
                    // 2  JAN_CODE
                    summaries.janCd = cur.getString(cur.getColumnIndex("JAN_NO"))
                    // 3  商品名
                    summaries.productName   = cur.getString(cur.getColumnIndex("PRODUCT_NAME"))
                    // 4  メーカー名
                    summaries.makerName     = cur.getString(cur.getColumnIndex("MAKER_NAME"))
                    // 5  配送順No
                    summaries.blockCd       = cur.getString(cur.getColumnIndex("BLOCK_CD"))
                    // 6  配送数量
                    summaries.deliveryCount = cur.getLong(cur.getColumnIndex("DELIVERY_COUNT"))

                    // J. 戻り値にセット
                    ret.add(summaries)
                    // Advancing after reading keeps one loop pass per row.
                    cur.moveToNext()

                }
                cur.close()

            } catch (e: Exception) {
                throw e
            } finally {
                // SQLiteDatabase・ヘルパーのclose
                // エラーは無視
                try {
                    // Close errors are swallowed so they cannot replace an exception from the
                    // query or discard the result.
                    db?.close()
                } catch (e: Exception) {
                }
                try {
                    dbHelper.close()
                } catch (e: Exception) {
                }

            }

            // K. 実行結果を返す
            return ret
        }
    }

}
