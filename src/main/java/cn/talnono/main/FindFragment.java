/*
 * Builds the discovery tab: a back button and a grid of four icon-and-label tiles for recharging,
 * switching exam, calling customer service and opening the advantages page. The tiles come from
 * the parallel images and texts arrays through a SimpleAdapter. A tap is dispatched on the icon id
 * at the tapped position, so each action follows its icon wherever the tile sits.
 */
package cn.talnono.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import cn.talnono.R;
import cn.talnono.account.AccountChargeAct;
import cn.talnono.pc.ExamTypeListAct;
import cn.talnono.question.BaseFragment;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.HashMap;

public class FindFragment extends BaseFragment implements View.OnClickListener {

	public GridView gridView;
	public SimpleAdapter saImageItems;
	/**
	 * images and texts are read at the same index and the loop runs over texts.length, so both
	 * arrays must keep the same length and order.
	 */
	public int[] images = {R.drawable.recharge_center, R.drawable.switch_exam, R.drawable.contact_customer_serive,
			R.drawable.bk_advantage };
	public String[] texts = { "充值中心", "切换考试", "联系客服", "青禾优势" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_find, null);
		gridView = (GridView) view.findViewById(R.id.findGridView);
		gridView.setFocusable(false);// 抢去GridView的焦点
		view.findViewById(R.id.bkw_login_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back tap calls getContextView(1) on the host, which must be a MainAct or the
				// cast throws.
				NBSEventTrace.onClickEvent(v);
				((MainAct)getActivity()).getContextView(1);
				
			}
		});
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < texts.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", images[i]);
			map.put("itemText", texts[i]);
			lstImageItem.add(map);
		}
		// The keys itemImage and itemText map to the views of the same names in item_homebtn.
		// SimpleAdapter binds the int as an image resource and the string as text.
		saImageItems = new SimpleAdapter(context, lstImageItem, R.layout.item_homebtn, new String[] { "itemImage", "itemText" },
				new int[] { R.id.itemImage, R.id.itemText });
		gridView.setAdapter(saImageItems);
		gridView.setOnItemClickListener(new ItemClickListener());// 添加点击事件

		return view;
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
			switch (images[position]) {
			case R.drawable.recharge_center:
				startActivity(new Intent(context, AccountChargeAct.class));
				break;
			case R.drawable.switch_exam:
				// Started from the host activity with request code 0, so the result goes to the
				// activity's onActivityResult and not to this fragment's. The extra type 0 is
				// passed to the list screen.
				getActivity().startActivityForResult(new Intent(context, ExamTypeListAct.class).putExtra("type", 0), 0);
				break;
			case R.drawable.contact_customer_serive:
				// ACTION_DIAL opens the dialer with the number, which needs no call-phone permission.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000")));
				break;
			case R.drawable.bk_advantage:
				startActivity(new Intent(context, AdvantageAct.class));
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
	}
}
