package app.util;

import com.prisavan.activities.BaseApiActivity;

/** Another name the screens use for {@link LiveRoomLoader}: creating it opens the live class. */
public class LiveLauncher extends LiveRoomLoader {

    public LiveLauncher(BaseApiActivity activity, String liveId, String attr) {
        super(activity, liveId, attr);
    }
}
