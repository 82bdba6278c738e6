/*
 * JSON-RPC response envelope whose result Gson fills from either a result key or a params key.
 */
package com.baijiayun.blive.bean

import com.google.gson.annotations.SerializedName

class RpcResModel<T> {
    val jsonrpc = "2.0"
    var id = 0
    @SerializedName(value = "result", alternate = ["params"])
    var result: T? = null
}
