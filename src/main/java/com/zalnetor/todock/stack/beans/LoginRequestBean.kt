package com.zalnetor.todock.stack.beans

/**
 * ログインリクエストビーンクラス
 */
class LoginRequestBean : IRequestBean {

    /** staff code */
    var staffCd = ""

    /** matrial delivery center code */
    var centerCd = ""

    /** current delivery week */
    var week = ""

}
