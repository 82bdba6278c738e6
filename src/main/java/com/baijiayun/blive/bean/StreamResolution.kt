/*
 * Groups each CDN's StreamCDNInfo entries under that CDN's name.
 */
package com.baijiayun.blive.bean

data class StreamResolution(
        /**
         * CDN商的名称
         */
        val cdnName: String,
        /**
         * 该CDN商下支持的清晰度信息
         */
        val cdnList: List<StreamCDNInfo>
)
