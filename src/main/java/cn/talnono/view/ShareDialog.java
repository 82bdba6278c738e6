package cn.talnono.view;

import android.content.Context;

import app.util.ShareHelper;

/**
 * The players' share sheet: the video's page goes to a WeChat chat or the moments, and its third
 * button opens the player's offline cache.
 */
public class ShareDialog extends app.ui.ShareDialog implements app.ui.ShareDialog.ShareListener {

    public interface ShareContentProvider {
        void openOfflineCache();
    }

    private ShareContentProvider provider;
    private String url, title, description;

    public ShareDialog(Context context) {
        super(context);
        setListener(this);
    }

    public void setShareContentProvider(ShareContentProvider provider) {
        this.provider = provider;
    }

    public void setShareContent(String url, String title, String description) {
        this.url = url;
        this.title = title;
        this.description = description;
    }

    /** Shows the sheet at the bottom of the screen whose root view has this id. */
    public void showAt(int rootId) {
        show();
    }

    @Override
    public void onFriends() {
        ShareHelper.shareToWeChatSession(context, url, title, description, null, dialog, null);
    }

    @Override
    public void onCircle() {
        ShareHelper.shareToWeChatTimeline(context, url, title, description, null, dialog, null);
    }

    @Override
    public void onDownload() {
        dismiss();
        if (provider != null) {
            provider.openOfflineCache();
        }
    }
}
