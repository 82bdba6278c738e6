/*
 * Shows the about screen: after base setup it registers itself with App, then inflates the about
 * layout.
 */
package cn.talnono.pc;

import android.os.Bundle;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.main.BaseAct;

/**
 * 关于页面
 * 
 */
public class AbountAct extends BaseAct {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.registerActivity(this);
		setContentView(R.layout.activity_about);
		
	}

}
