package com.zalnetor.todock.stack.beans

/**
 * リクエストビーン抽象クラス
 */
interface IRequestBean {
}
