/*
 * Pull addresses of one stream at one resolution, given in RTMP, FLV and HLS forms;
 * StreamResolution groups these per CDN.
 */
package com.baijiayun.blive.bean

import com.baijiayun.blive.context.BLiveDef

data class StreamCDNInfo(
        /**
         * 清晰度
         */
        val resolution: BLiveDef.BLiveResolution,
        /**
         * RTMP拉流地址
         */
        val rtmpUrl: String,
        /**
         * FLV拉流地址
         */
        val flvUrl: String,
        /**
         * HLS拉流地址
         */
        val m3u8Url: String
)
