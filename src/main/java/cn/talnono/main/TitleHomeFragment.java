/*
 * Title bar fragment shared by the screens: onCreateView inflates the bar, caches its views and
 * starts the title from the activity's title. The left menu button hides the keyboard and performs
 * the activity's back action. The right text forwards clicks to a listener the host registers. The
 * setters and getters act on the cached views, so they work only after onCreateView has run.
 */
package cn.talnono.main;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

import app.util.InputMethodHelper;

/**
 * 标题栏Fragment
 */
public class TitleHomeFragment extends Fragment implements View.OnClickListener
{
	private View shadowView;
	private ImageView backImage;
	private TextView backText;
	private TextView titleText;
	private TextView titleTextNoPadding;
	private TextView rightText;
	private RelativeLayout titleBarBg;
	private ImageView shareImage;
	private View.OnClickListener rightClickListener;

	public TextView getTitleTextNoPadding()
	{
		return titleTextNoPadding;
	}

	public TextView getRightText()
	{
		return rightText;
	}

	public View getShadowView()
	{
		return shadowView;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent, so the layout root's own layout params are not applied from a
		// container.
		View view = inflater.inflate(R.layout.fragment_title, null);

		titleBarBg = view.findViewById(R.id.title_bar_bg);
		backImage = view.findViewById(R.id.title_bar_back_img);
		backText = view.findViewById(R.id.title_bar_back_txt);
		shareImage = view.findViewById(R.id.share);
		View revertBtn = view.findViewById(R.id.title_bar_menu_btn);
		revertBtn.setOnClickListener(this);

		titleText = view.findViewById(R.id.title_txt);
		titleText.setText(getActivity().getTitle());

		rightText = (TextView) view.findViewById(R.id.txt_right);
		rightText.setOnClickListener(this);

		titleTextNoPadding = view.findViewById(R.id.title_txt_nopadding);
		shadowView = view.findViewById(R.id.shadow);

		return view;
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.title_bar_menu_btn:
				InputMethodHelper.hideKeyboard(getActivity());
				getActivity().onBackPressed();
				break;
			case R.id.txt_right:
				InputMethodHelper.hideKeyboard(getActivity());
				// Without a registered listener, tapping the right text only hides the keyboard.
				if (rightClickListener != null)
				{
					rightClickListener.onClick(v);
				}
				break;
		}
	}

	public ImageView getShareImage()
	{
		return shareImage;
	}

	public void setShadowVisible(boolean b)
	{
		shadowView.setVisibility(b ? View.VISIBLE : View.GONE);
	}

	public void setBackImageResource(int resId)
	{
		backImage.setImageResource(resId);
	}

	public void setBackText(String s)
	{
		backText.setText(s);
	}

	public void setTitleVisibility(int visiable)
	{
		if (titleText != null)
		{
			titleText.setVisibility(visiable);
		}
	}

	public void setTitle(String title)
	{
		titleText.setText(title);
	}

	public void setRightClickListener(View.OnClickListener clickListener)
	{
		// Registering a listener also makes the right text visible, so callers need no separate
		// visibility call. Passing null keeps it visible, but clicks then do nothing beyond hiding
		// the keyboard.
		if (rightText.getVisibility()!=View.VISIBLE)
		{
			rightText.setVisibility(View.VISIBLE);
		}
		this.rightClickListener = clickListener;
	}

	/**
	 * 修改右边按钮
	 * @param clickListener
	 * @param text
	 */
	public void setRightButton(View.OnClickListener clickListener, String text)
	{
		// Only the text update is null-checked; setRightClickListener reads rightText directly and
		// needs onCreateView to have run.
		if (rightText != null){
			rightText.setText(text);
		}
		setRightClickListener(clickListener);
	}
}
