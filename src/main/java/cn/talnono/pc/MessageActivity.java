/*
 * Lists messages and lets the user switch into an edit mode for selecting them. The title
 * fragment's right button flips the adapter's public editMode flag and swaps its own label between
 * 编辑 and 取消. The bottom bar with the select-all and delete buttons is visible only while editing.
 * The select-all button writes into the adapter's checked array, and tapping any row opens
 * MessageActivityContent with an Intent that carries no extras.
 */
package cn.talnono.pc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.MessageAdapter;
import cn.talnono.R;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.TitleBackFragment;

/**
 * 消息列表页面
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {
	private TextView editTextView;
	private ListView listView;
	private LinearLayout bottomLayout;
	private Button allSelectButton, deleteButton;
	private MessageAdapter adapter;
	/**
	 * Records what the select-all button last wrote: false means the next click checks every
	 * entry, true means the next click clears them.
	 */
	private boolean allSelected = false;
	private boolean itemClicked = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_message);
		handleIntent(getIntent());
		initViews();
	}

	private void handleIntent(Intent intent) {
		if (intent != null) {
			intent.getExtras();
		}
	}

	private void initViews() {
		TitleBackFragment fragmentTitle = (TitleBackFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title);

		editTextView = fragmentTitle.getRightText();
		listView = (ListView) findViewById(R.id.act_message_listview);
		listView.setEmptyView(findViewById(R.id.notice_none_img));

		bottomLayout = (LinearLayout) findViewById(R.id.act_message_bottom);
		allSelectButton = (Button) findViewById(R.id.act_message_btn_all_select);
		deleteButton = (Button) findViewById(R.id.act_message_btn_delete);
		allSelectButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		adapter = new MessageAdapter(this, 0);
		// Each click toggles the mode, and the list is redrawn in both branches so rows are
		// rebuilt after the flag changes. The bottom bar is set to GONE rather than INVISIBLE, so
		// it also gives up its space.
		fragmentTitle.setRightButton(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				adapter.editMode = !adapter.editMode;
				if (adapter.editMode) {
					((TextView) view).setText("取消");
					adapter.notifyDataSetChanged();
					bottomLayout.setVisibility(View.VISIBLE);
				} else {
					((TextView) view).setText("编辑");
					adapter.notifyDataSetChanged();
					bottomLayout.setVisibility(View.GONE);
				}
			}
		}, "编辑");

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					itemClicked = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(MessageActivity.this, MessageActivityContent.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.act_message_btn_all_select:
				try {
					// Nothing happens while the adapter has no checked array. Each entry is set to
					// the negation of the old flag before the flag flips. Starting from false, the
					// first click checks all entries and relabels the button 全不选, and the second
					// click clears them and restores 全选.
					if (adapter != null && adapter.checked != null) {
						for (int i = 0; i < adapter.checked.length; i++) {
							adapter.checked[i] = !allSelected;
						}
						allSelected = !allSelected;
						((Button) view).setText(allSelected ? "全不选" : "全选");
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.act_message_btn_delete:
				try {
					if (adapter != null && adapter.checked != null) {
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}
}
