/*
 * Shows the full text of one notice. The Notice passed in the "notice" extra supplies the id,
 * which is posted with the user id, and the "content" field of the response fills the label.
 */
package cn.talnono.pc;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.domain.Notice;
import cn.talnono.main.BaseAct;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NoticeAct extends BaseAct {

	private Notice notice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.registerActivity(this);
		// Must run before `initView`, which reads the notice id when building the request.
		getData(getIntent());
		initView();
	}

	private void getData(Intent intent) {
		notice = (Notice) intent.getSerializableExtra("notice");
	}

	private void initView() {
		setContentView(R.layout.activity_notice);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", App.getAccount(context).getUid());
		params.put("mid", notice.getId());
		post("http://203.0.113.10:8080/svc/message/getEditR", params);
	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) {
		super.onResponseOk(jsonObject, actionId);
		// The label is found per response; it exists because `initView` sets the layout before
		// posting.
		TextView lbl_notice = (TextView) findViewById(R.id.lbl_notice);
		lbl_notice.setText(jsonObject.optString("content"));
	}
}
