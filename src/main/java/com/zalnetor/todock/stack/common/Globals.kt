package com.zalnetor.todock.stack.common

import android.app.Application

/**
 * グローバル変数利用アプリケーションクラス
 */
class Globals : Application() {

    /** server address */
    var url: String? = null

    /** staff code */
    var staffCd: String? = null

    /** matrial delivery center code */
    var centerCd: String? = null

    /** current delivery week */
    var deliveryWeek: String? = null

    /** block code */
    var blockCd: String? = null

    /** course code */
    var courseCd: String? = null

    /** delivery date */
    var deliveryDate: String? = null

    /** order number */
    var orderNo: String? = null

    /** delivery search string of block */
    var searchBlockCd: String? = null

}
