/*
 * Title bar that, once its activity is created, labels the back control and swaps in a back arrow
 * image.
 */
package cn.talnono.main;

import android.os.Bundle;

import cn.talnono.R;

public class TitleBackFragment extends TitleHomeFragment
{
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setBackText("返回");
		setBackImageResource(R.drawable.bkw_back_selector);
	}
}
