/*
 * JSON-RPC 2.0 request envelope with a fixed version, id 0 and an empty method by default.
 */
package com.baijiayun.blive.bean

class RpcReqModel<T> {
    val jsonrpc = "2.0"
    var id: Long = 0
    var method: String = ""
    var params: T? = null
}
