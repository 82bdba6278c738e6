/*
 * Mix-stream address for a room and task; the other fields start false, 0 or null until set.
 */
package com.baijiayun.blive.bean

class MixSteamAddressBean(
        val roomId: String,
        val taskId: String,
        var pull: Boolean = false,
        var index: Int = 0,
        var streamList: List<String>? = null,
        var streamResolutionList: List<StreamResolution>? = null
)
