/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.livecore.context;

public class LPConstants {
    public static int DEFAULT_BITMAP_WIDTH = 640;
    public static int DEFAULT_BITMAP_HEIGHT = 480;

    public enum LPUserType {
        Student(0), Teacher(1), Assistant(2), Visitor(3);

        private final int type;

        LPUserType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum VideoDefinition {
        Low, Std, High, Super, _720P, _1080P
    }

    public enum MessageType {
        Text, Emoji, Image, Reward
    }

    public enum LPVideoViewType {
        SURFACE_VIEW, TEXTURE_VIEW
    }

    public enum LPAspectRatio {
        Fit, Fill
    }

    public enum LPPKStatus {
        None, Start, End
    }
}
