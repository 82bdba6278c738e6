/*
 * Shows the advantages page and wires its single button to open the phone dialer with a fixed
 * service number. The activity registers itself with App on creation, and each tap is reported to
 * NBSEventTrace before the dial intent starts.
 */
package cn.talnono.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.prisavan.App;
import cn.talnono.R;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 *优势介绍页
 *
 */
public class AdvantageAct extends BaseAct {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advantage);
		App.registerActivity(this);
		findViewById(R.id.btn_advantage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// ACTION_DIAL opens the dialer with the number, which needs no call-phone
				// permission.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000")));
			}
		});
	}

}
