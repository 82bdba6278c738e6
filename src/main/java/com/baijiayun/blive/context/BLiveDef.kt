/*
 * Defines the value types a live-room client passes around: role, layout, fit and resolution
 * enums, join parameters, and a mix-stream layout tree. Where @SerializedName is present, Gson
 * reads and writes the given string instead of the Kotlin name, so a BLiveRoleType travels as "0"
 * or "1". MixStreamParams holds a canvas with its video encoding settings and a list of cells,
 * each placing one stream by position, size and zOrder.
 */
package com.baijiayun.blive.context

import com.google.gson.annotations.SerializedName

class BLiveDef {
    enum class BLiveRoleType(val type: Int) {

        @SerializedName("0")
        BLiveRoleAudience(0),

        @SerializedName("1")
        BLiveRoleAnchor(1)

    }

    enum class BLiveLayoutMode(val layout: Int) {

        LAYOUT_DEFAULT(1),

        LAYOUT_GALLERY(2),

        LAYOUT_SPEECH(3),

        LAYOUT_FLOATING(4)
    }

    /**
     * Also unannotated, so canvases and cells serialize fitMode as "MODE_FIT" and similar, not as
     * the mode int.
     */
    enum class BLiveFitMode(val mode: Int) {
        MODE_FIT(0),
        MODE_ASPECTFILL(1),
        MODE_FILL(2)
    }

    /**
     * Being a data class, equals and hashCode cover only the five constructor values, never extra;
     * toString lists only the four strings.
     */
    data class BLiveParams(
        val appId: String,
        val roomId: String,
        val userId: String,
        val sig: String,
        var type: BLiveRoleType
    ) {

        var extra: BLiveExtraParams = BLiveExtraParams()

        override fun toString(): String {
            return "BRTCParams:{app: $appId, room:$roomId, user:$userId, sign:$sig}"
        }
    }

    class BLiveExtraParams() {

        var userNumber: String = ""

        var sdkVersion = "1.0.2"

        var endType = "Android"
    }

    /**
     * Gson skips transient fields by default, so mixStreamId stays out of the JSON and reads back
     * absent.
     */
    data class MixStreamParams(
        @Transient
        val mixStreamId: String,
        val mode: BLiveLayoutMode,
        val forceMix: Boolean,
        val canvas: MixLayoutCanvasBean,
        val cells: MutableList<MixStreamCellModel>
    )

    data class MixLayoutCanvasBean(
        val width: Int,
        val height: Int,
        var isPortrait: Boolean = true,
        var color: String = "#ff0000",
        var fitMode: BLiveFitMode = BLiveFitMode.MODE_FIT,
        var video: MixLayoutVideoBean = MixLayoutVideoBean()
    )

    data class MixLayoutVideoBean(
        var useQp: Boolean = true,
        var codec: String = "h264",
        var bitrate: Int = 1000,
        var fps: Int = 15,
        var gop: Int = 2
    )

    class MixStreamCellModel {
        @SerializedName("cellName")
        var cellName: String? = null

        @SerializedName("color")
        var color: String? = null

        @SerializedName("height")
        var height = 0

        @SerializedName("streamIdentifier")
        var streamIdentifier: StreamIdentifierBean? = null

        @SerializedName("width")
        var width = 0

        @SerializedName("x")
        var x = 0

        @SerializedName("y")
        var y = 0

        @SerializedName("zOrder")
        var zOrder = 0

        @SerializedName("fitMode")
        var fitMode : BLiveFitMode = BLiveFitMode.MODE_FIT

        class StreamIdentifierBean {
            @SerializedName("data")
            var data: DataBean? = null

            @SerializedName("type")
            var type: String? = null

            class DataBean {
                @SerializedName("userId")
                var userId: String? = null
            }
        }

    }

    /**
     * Each serialized name equals its type string, so JSON and type agree.
     */
    enum class BLiveResolution(val type: String) {

        @SerializedName("high16x9")
        High16x9("high16x9"),

        @SerializedName("high4x3")
        High4x3("high4x3"),

        @SerializedName("std16x9")
        Std16x9("std16x9"),

        @SerializedName("std4x3")
        Std4x3("std4x3"),

        @SerializedName("raw")
        Raw("raw")
    }
}
