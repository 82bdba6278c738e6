/*
 * Shows one category of finished BaiJiaYun video downloads, received as a parcelable list in the
 * launching intent, and lets the user play or delete them. Outside edit mode a row tap starts the
 * offline player with the file path of the matching DownloadCache task; in edit mode taps add or
 * remove row positions in selectedPositions. The adapter reads downloadInfos, editMode and
 * selectedPositions on every bind, so each change to them is followed by notifyDataSetChanged.
 * Deletion removes the task from DownloadCache, the item from the list and its saved file, and
 * closes the screen once the list is empty.
 */
package cn.talnono.download;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.R;
import com.prisavan.baijiayun.BaijiayunDownloadInfo;
import cn.talnono.baijiayun.activity.BaiJiaYunOfflineVodPlayAct;
import cn.talnono.domain.VideoHistory;
import cn.talnono.main.BaseActivity;
import cn.talnono.view.BaseDialog;
import app.download4.FileUtils;

import com.baijiayun.download.DownloadTask;
import com.google.gson.Gson;

import app.download.DownloadCache;

import java.util.ArrayList;

import org.xutils.ex.DbException;

public class OffLineBaiJiaYunDownloadedActivity extends BaseActivity {
	private ListView listView;
	private DownloadedAdapter adapter;
	private ArrayList<BaijiayunDownloadInfo> downloadInfos;
	private boolean editMode = false;
	private TextView editButton;
	private ImageView backView;
	private LinearLayout toolbar;
	private TextView checkAllButton;
	private TextView submitButton;
	private DownloadCache downloadManager;
	private SharedPreferences historyPrefs;
	/**
	 * Positions in downloadInfos, not items; they are boxed Integers so removal goes through
	 * remove(Object).
	 */
	private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
	private TextView titleView;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_offline_downloaded);
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.offline_title);
		downloadManager = DownloadCache.getInstance(appContext);
		historyPrefs = VideoHistory.getSharedPreferences(this, true);
		// Expects at least one item, since the title is taken from the first one below.
		downloadInfos = getIntent().getParcelableArrayListExtra("listobj");
		listView = (ListView) findViewById(R.id.lv_offline_downloaded_category);
		adapter = new DownloadedAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (editMode) {// 编辑模式
					if (isPositionSelected(position)) {
						// Boxing makes this remove(Object), which drops the value equal to
						// position; remove(int) would drop whatever entry sits at that index
						// instead.
						selectedPositions.remove(new Integer(position));
						((ViewHolder) view.getTag()).checkBox.setSelected(false);
					} else {
						selectedPositions.add(new Integer(position));
						((ViewHolder) view.getTag()).checkBox.setSelected(true);

					}
					updateButtons();
				} else {
					// 播放本地视频
					Intent intent = new Intent(appContext, BaiJiaYunOfflineVodPlayAct.class);
					BaijiayunDownloadInfo baijiayunDownloadInfo = downloadInfos.get(position);
					// The vodid string must parse as a long. The task's video file path is both
					// the file to play and the key under which getView looks up watch history, so
					// the two stay matched.
					intent.putExtra("vid", downloadManager.findTask(Long.parseLong(baijiayunDownloadInfo.getVodid()), baijiayunDownloadInfo.getType()).getVideoFilePath());
					intent.putExtra("title", baijiayunDownloadInfo.getLabel());
					intent.putExtra("BJYlocal", true);
					startActivityForResult(intent, 0);
				}
			}
		});

		titleView.setText(downloadInfos.get(0).getCategorylabel());

		// 返回按钮
		backView = (ImageView) findViewById(R.id.bkw_login_back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OffLineBaiJiaYunDownloadedActivity.this.onBackPressed();
			}
		});

		// 编辑按钮
		editButton = (TextView) findViewById(R.id.tv_update_requestbutton);
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap with rows selected only clears them; edit mode is left only by a tap when
				// nothing is selected.
				if (selectedPositions.size() == 0) {
					toggleEditMode();
				} else {
					clearSelection();
				}
			}
		});

		toolbar = (LinearLayout) findViewById(R.id.lyt_downloaded_update_toolbar);

		// 删除工具条上的全选按钮
		checkAllButton = (TextView) findViewById(R.id.tv_update_checkallbutton);
		checkAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAll();
			}
		});

		// 删除工具条上的删除按钮
		submitButton = (TextView) findViewById(R.id.tv_update_submitbutton);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedPositions.size() > 0) {
					showAlertDialogWithCancel("温馨提示", "是否删除选中的缓存视频？", "删除", new BaseDialog.ButtonCallback() {
								@Override
								public void onButtonClick(int which, View view) {
									deleteSelected();
								}
							}, "取消", null);
				}
			}
		});
	}

	/**
	 * Highlights check-all when nothing is selected and the delete button otherwise, so exactly
	 * one of the two is highlighted.
	 */
	private void updateButtons() {
		if (selectedPositions.size() == 0) {// 没有选中的未选任何设置全选按钮可用
			checkAllButton.setBackgroundResource(R.color.g3880e6);
			checkAllButton.setTextColor(getResources().getColor(R.color.white));
			submitButton.setBackgroundResource(R.color.white);
			submitButton.setTextColor(getResources().getColor(R.color.g333333));
		} else {
			submitButton.setBackgroundResource(R.color.g3880e6);
			submitButton.setTextColor(getResources().getColor(R.color.white));
			checkAllButton.setBackgroundResource(R.color.white);
			checkAllButton.setTextColor(getResources().getColor(R.color.g333333));
		}
	}

	private void deleteSelected() {

		ArrayList<BaijiayunDownloadInfo> downloadInfoList = new ArrayList<BaijiayunDownloadInfo>();
		// Items are collected first because removing by index while walking positions would shift
		// later indexes: with positions [0, 2] in a three-item list, deleting index 0 moves the
		// third item to index 1, and index 2 would then be out of range.
		for (Integer pos : selectedPositions) {
			BaijiayunDownloadInfo downloadInfo = downloadInfos.get(pos);
			downloadInfoList.add(downloadInfo);
		}

		for (BaijiayunDownloadInfo downloadInfo : downloadInfoList) {
			// A DbException is only printed; the item is still removed from the list and its file
			// still deleted.
			try {
				downloadManager.removeDownload(downloadInfo);
			} catch (DbException e) {
				e.printStackTrace();
			}
			downloadInfos.remove(downloadInfo);
			if (downloadInfo.getFileSavePath() != null) {
				FileUtils.deleteFile(downloadInfo.getFileSavePath());
			}
		}
		// Stored positions no longer match the shrunken list, so the selection is cleared; edit
		// mode itself stays on.
		clearSelection();
		if (downloadInfos.size() == 0) {
			finish();
		}
	}

	private void selectAll() {
		selectedPositions.clear();
		for (int i = 0; i < downloadInfos.size(); i++) {
			selectedPositions.add(new Integer(i));
		}
		adapter.notifyDataSetChanged();
		updateButtons();
	}

	private void clearSelection() {
		selectedPositions.clear();
		adapter.notifyDataSetChanged();
		updateButtons();
	}

	/**
	 * Both directions clear the selection so no stale positions carry over into the new mode.
	 */
	private void toggleEditMode() {
		// 按钮状态转化
		editMode = !editMode;
		if (editMode) {
			editButton.setText("取消");
			toolbar.setVisibility(View.VISIBLE);
			selectedPositions.clear();
		} else {
			editButton.setText("编辑");
			toolbar.setVisibility(View.GONE);
			selectedPositions.clear();
		}
		adapter.notifyDataSetChanged();
	}

	class ViewHolder {
		CheckBox checkBox;
		TextView titleView;
		TextView fileLengthView;
		TextView watchStateView;
		ImageView thumbView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 刷新ListView
		messageHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		}, 1000);
	}

	private class DownloadedAdapter extends BaseAdapter {
		private final LayoutInflater inflater = LayoutInflater.from(appContext);// 视图容器

		@Override
		public int getCount() {
			return downloadInfos == null ? 0 : downloadInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return downloadInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they shift after a deletion.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder cache;//视图缓存
			View view;//单个项的视图
			// Recycled rows keep their ViewHolder in the tag; every field is set again below so
			// nothing from the previous item remains.
			if (convertView == null) {
				cache = new ViewHolder();
				view = inflater.inflate(R.layout.list_downloaded_category_item, null);
				cache.checkBox = (CheckBox) view.findViewById(R.id.cb_downloaded_update);
				cache.thumbView = (ImageView) view.findViewById(R.id.iv_downloaded_img);
				cache.titleView = (TextView) view.findViewById(R.id.tv_downloadedtitle);
				cache.fileLengthView = (TextView) view.findViewById(R.id.tv_downloaded_filelength);
				cache.watchStateView = (TextView) view.findViewById(R.id.tv_downloaded_watchstate);
				view.setTag(cache);// 设置缓存从视图中
			} else {
				view = convertView;
				cache = (ViewHolder) view.getTag();
			}

			BaijiayunDownloadInfo downloadInfo = (BaijiayunDownloadInfo) getItem(position);
			cache.titleView.setText(downloadInfo.getLabel());
			cache.fileLengthView.setText(FileUtils.formatFileSize(downloadInfo.getFileLength()));

			// Same lookup as the play path, so the vodid must parse as a long; the history key is
			// the task's video file path.
			DownloadTask task = downloadManager.findTask(Long.parseLong(downloadInfo.getVodid()), downloadInfo.getType());
			String stateText = historyPrefs.getString(task.getVideoFilePath(), null);
			if (stateText == null) {
				cache.watchStateView.setText("未观看");// 没有观看记录
			} else {
				// A stored entry is a JSON VideoHistory; its formatted progress replaces the "未观看"
				// text.
				VideoHistory videoHistory = new Gson().fromJson(stateText, VideoHistory.class);
				cache.watchStateView.setText(videoHistory.getFormatProgress());
			}
			if (editMode) {
				cache.checkBox.setVisibility(View.VISIBLE);
				// Both branches set the state because a recycled row may still carry the previous
				// item's mark.
				if (isPositionSelected(position)) {
					cache.checkBox.setSelected(true);
				} else {
					cache.checkBox.setSelected(false);
				}
			} else {
				cache.checkBox.setVisibility(View.GONE);
			}
			cache.thumbView.setImageResource(R.drawable.explain_vedio);// 设置图片
			return view;
		}

	}

	/**
	 * Linear search by value over selectedPositions.
	 */
	private boolean isPositionSelected(int position) {
		return selectedPositions.contains(new Integer(position));
	}

}
