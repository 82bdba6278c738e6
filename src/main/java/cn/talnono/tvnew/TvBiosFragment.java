/*
 * Renders two rich-text sections, an intro and a detail text, read from fields of the hosting
 * TvAct. onCreateView casts the activity, looks up the label and text views, then calls
 * showContent. showContent makes a section's label and text visible and loads its HTML only when
 * the content passes the blank test.
 */
package cn.talnono.tvnew;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talnono.R;
import cn.talnono.pic.RichTextLoader;
import cn.talnono.questionnew.BaseNetFragment;

public class TvBiosFragment extends BaseNetFragment {
    private TvAct activity;
    private TextView introLabel, detailLabel, introText, detailText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv_bios, null);
        // The host must be a TvAct, and this cast must happen before showContent, which reads the
        // activity's fields.
        activity = (TvAct) getActivity();

        introLabel = (TextView) view.findViewById(R.id.lbl_jianjie);
        introText = (TextView) view.findViewById(R.id.jianjie);
        detailLabel = (TextView) view.findViewById(R.id.lbl_xiangjie);
        detailText = (TextView) view.findViewById(R.id.jingjie);

        showContent();
        return view;
    }

    public void showContent() {
        // One try covers both sections, so an exception while loading the intro also skips the
        // detail section, and the exception is only printed.
        try {
            // A null or empty value counts as absent, and so do one or two empty paragraphs
            // holding only &nbsp;.
            if (!TextUtils.isEmpty(activity.buildShareInfo)
                    && !TextUtils.equals(activity.buildShareInfo, "<p>&nbsp;</p>")
                    && !TextUtils.equals(activity.buildShareInfo, "<p>&nbsp;</p><p>&nbsp;</p>")) {
                introText.setVisibility(View.VISIBLE);
                introLabel.setVisibility(View.VISIBLE);
                // The rich text is rendered into the text views, while the label views are only
                // made visible.
                new RichTextLoader(getActivity(), introText, activity.buildShareInfo, false);
            }
            // The same blank test as for the intro, applied to the detail text.
            if (!TextUtils.isEmpty(activity.detailText)
                    && !TextUtils.equals(activity.detailText, "<p>&nbsp;</p>")
                    && !TextUtils.equals(activity.detailText, "<p>&nbsp;</p><p>&nbsp;</p>")) {
                detailText.setVisibility(View.VISIBLE);
                detailLabel.setVisibility(View.VISIBLE);
                new RichTextLoader(getActivity(), detailText, activity.detailText, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
