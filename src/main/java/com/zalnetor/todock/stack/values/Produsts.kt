/*
 * Holds one order line's six string values as mutable, nullable properties filled from the
 * constructor arguments.
 */
package com.zalnetor.todock.stack.values

class Produsts(
    orderNo: String,
    janCd: String,
    productName: String,
    count: String,
    tempDiv: String,
    makerCd: String
) {
    var janCd: String? = null
    var productName: String? = null
    var count: String? = null
    var orderNo: String? = null
    var tempDiv: String? = null
    var makerCd: String? = null

    /**
     * The properties start as null and are set once here; callers may later reassign any of them,
     * including to null.
     */
    init {
        this.orderNo = orderNo
        this.janCd = janCd
        this.productName = productName
        this.count = count
        this.tempDiv = tempDiv
        this.makerCd = makerCd
    }
}
