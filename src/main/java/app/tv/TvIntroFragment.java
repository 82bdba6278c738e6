/*
 * Fills the intro screen's brief and detail sections from the BJYTvActivity host's HTML text
 * through RichTextLoader, making each label and text view visible only when its text has content.
 */
package app.tv;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talnono.R;
import cn.talnono.baijiayun.activity.BJYTvActivity;
import cn.talnono.pic.RichTextLoader;
import cn.talnono.questionnew.BaseNetFragment;

/**
 * 视频简介界面
 */
public class TvIntroFragment extends BaseNetFragment {

	private BJYTvActivity activity;
	private TextView introLabel,detailLabel,introView,detailView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tv_bios,null);
		// The cast throws ClassCastException unless the host is a BJYTvActivity.
		activity = (BJYTvActivity) getActivity();
		introLabel = (TextView) view.findViewById(R.id.lbl_jianjie);
		introView = (TextView) view.findViewById(R.id.jianjie);
		detailLabel = (TextView) view.findViewById(R.id.lbl_xiangjie);
		detailView = (TextView) view.findViewById(R.id.jingjie);

		loadDescription();
		return view;
	}

	public void loadDescription()
	{

		// One try covers both blocks, so an exception in the brief block skips the detail block;
		// it is printed, not rethrown.
		try
		{
			// A block counts as empty when its text is empty or is just one or two "<p>&nbsp;</p>"
			// paragraphs; the views are only made visible here, never hidden.
			if(!TextUtils.isEmpty(activity.briefText)
					&&!TextUtils.equals(activity.briefText,"<p>&nbsp;</p>")
					&&!TextUtils.equals(activity.briefText,"<p>&nbsp;</p><p>&nbsp;</p>"))
			{
				introView.setVisibility(View.VISIBLE);
				introLabel.setVisibility(View.VISIBLE);
				// The rich text is loaded into introView, not into the label view.
				new RichTextLoader(getActivity(), introView, activity.briefText,false);
			}

			if(!TextUtils.isEmpty(activity.detailText)
					&&!TextUtils.equals(activity.detailText,"<p>&nbsp;</p>")
					&&!TextUtils.equals(activity.detailText,"<p>&nbsp;</p><p>&nbsp;</p>"))
			{
				detailView.setVisibility(View.VISIBLE);
				detailLabel.setVisibility(View.VISIBLE);
				new RichTextLoader(getActivity(), detailView, activity.detailText,false);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
