/*
 * Generic response wrapper; isSuccess holds only for code 200, so the default 0 counts as failure.
 */
package com.baijiayun.blive.bean

class ResponModel<T> {
    var code: Int = 0
    var msg: String? = null
    var data: T? = null

    fun isSuccess() = code == 200
}
