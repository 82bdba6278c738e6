/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.videoplayer;

import android.content.Context;

import androidx.lifecycle.Lifecycle;

import com.baijiayun.constant.VideoDefinition;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerFactory {

    public static class Builder {
        private Context context;
        private boolean looping;
        private final List<VideoDefinition> definitions = new ArrayList<>();

        public Builder setSupportLooping(boolean looping) {
            this.looping = looping;
            return this;
        }

        public Builder setSupportBackgroundAudio(boolean support) {
            return this;
        }

        public Builder setSupportBreakPointPlay(boolean support) {
            return this;
        }

        public Builder setSupportBreakPointPlay(boolean support, Context context) {
            this.context = context;
            return this;
        }

        public Builder setPreferredDefinitions(List<VideoDefinition> definitions) {
            this.definitions.clear();
            if (definitions != null) {
                this.definitions.addAll(definitions);
            }
            return this;
        }

        public Builder setLifecycle(Lifecycle lifecycle) {
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public IBJYVideoPlayer build() {
            VideoPlayer player = new VideoPlayer(context, definitions.isEmpty() ? null : definitions.get(0));
            player.supportLooping(looping);
            return player;
        }
    }
}
