/*
 * Runs the settings tab: it shows the app version, opens the change-password, feedback and about
 * screens, and runs a manual update check through the Umeng update agent. A tap on the version row
 * installs a listener that turns the check status into an update dialog or a short toast, and
 * onDestroy clears that listener. An UpdateManager is created with this fragment as its listener,
 * so its hasNewVersion callback can swap the version label for a new-version badge.
 */
package cn.talnono.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;
import cn.talnono.pc.AbountAct;
import cn.talnono.pc.FeedbackAct;
import cn.talnono.pc.ModifyPwdAct;
import cn.talnono.question.BaseFragment;
import cn.talnono.util.SystemUtil;
import cn.talnono.util.UpdateManager;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class MoreFragment extends BaseFragment implements View.OnClickListener, UpdateManager.CheckVersionListener {

	private UpdateManager updateManager;
	private TextView lbl_version;
	private ImageView pic_new_version;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// The listener is set through a static call, so clearing it here stops a late check result
		// from reaching this fragment's context after it is gone.
		UmengUpdateAgent.setUpdateListener(null);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_setting, null);
		lbl_version = (TextView) view.findViewById(R.id.lbl_version);
		// The label starts with the installed version name and is hidden only when hasNewVersion
		// is called.
		lbl_version.setText(SystemUtil.getVersionName(context));
		view.findViewById(R.id.lbl_change_pwd).setOnClickListener(this);
		view.findViewById(R.id.lyt_version).setOnClickListener(this);
		view.findViewById(R.id.lbl_feedback).setOnClickListener(this);
		view.findViewById(R.id.lbl_abount).setOnClickListener(this);
		pic_new_version = (ImageView) view.findViewById(R.id.pic_new_version);
		view.findViewById(R.id.bkw_login_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back tap needs the host to be a MainAct: it calls getContextView(1), opens
				// the left sliding menu and clears the static mainflag.
				NBSEventTrace.onClickEvent(v);
				((MainAct)getActivity()).getContextView(1);
				((MainAct)getActivity()).leftSlidingMenu.showMenu();
				MainAct.mainflag = false;
				
			}
		});
		// This fragment registers as the version listener so that UpdateManager can call
		// hasNewVersion on it.
		updateManager = new UpdateManager(getActivity(), false);
		updateManager.setVersionListener(this);
		return view;
	}

	private void checkAppUpdate() {
		updateManager.doUpdate();
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.lyt_version:
			// Auto-popup is switched off so the listener below decides what to show. forceUpdate
			// then starts the check whose status reaches that listener.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						// Only status 0 opens the dialog, built from the returned update info.
						// Statuses outside 0 to 3 are ignored without a message.
						UmengUpdateAgent.showUpdateDialog(context, updateInfo);
						break;
					case 1: // has no update
						Toast.makeText(context, "您目前为最新版本", Toast.LENGTH_SHORT).show();
						break;
					case 2: // none wifi
						Toast.makeText(context, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(context, "链接超时", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});
			UmengUpdateAgent.forceUpdate(context);
			break;
		case R.id.lbl_change_pwd:
			startActivity(new Intent(getActivity(), ModifyPwdAct.class));
			break;

		case R.id.lbl_feedback:
			startActivity(new Intent(getActivity(), FeedbackAct.class));
			break;
		case R.id.lbl_abount:
			startActivity(new Intent(getActivity(), AbountAct.class));
			break;
		}
	}

	@Override
	public void hasNewVersion() {
		// Hides the version text and shows the new-version image. Nothing in this class switches
		// them back.
		lbl_version.setVisibility(View.GONE);
		pic_new_version.setVisibility(View.VISIBLE);
	}
}
