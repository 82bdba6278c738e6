package cn.talnono.view.xlist;

import android.app.Activity;

/**
 * A screen's share sheet (WeChat chat or moments) for the other version's screens: holds what is shared and the
 * screen's root view, and opens the sheet of {@link app.util.ShareHelper}. With an empty title and description the
 * url is a local image path and the image is shared.
 */
public class ShareHelper {

    private final Activity activity;
    private int rootViewId;
    private String url, title, description;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public void setRootViewId(int rootViewId) {
        this.rootViewId = rootViewId;
    }

    public void setShareContent(String url, String title, String description) {
        this.url = url;
        this.title = title;
        this.description = description;
    }

    /** Opens the sheet over the screen whose root view has the id. */
    public void showShare(int rootViewId) {
        setRootViewId(rootViewId);
        app.util.ShareHelper.showShareDialog(activity, url, title, description, null);
    }

    public void share(String url, String title, String description) {
        setShareContent(url, title, description);
        showShare(rootViewId);
    }
}
