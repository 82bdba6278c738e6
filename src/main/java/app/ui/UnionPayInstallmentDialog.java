/*
 * Lets the user pick one UnionPay installment plan from a list and hands the choice to a listener.
 * A row tap records the index in the adapter and the matching UnionPay in the dialog, then redraws
 * the list so only that row's checkbox is ticked. The confirm button shows a toast if nothing is
 * chosen. Otherwise it calls the listener set through setListener and closes, so setListener has
 * to be called before the user can confirm.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.prisavan.bean.UnionPay;

import java.util.ArrayList;

//银联分期选择列表
public class UnionPayInstallmentDialog extends Dialog{

	public Context context;

	public LayoutInflater inflater;
	//分期列表
	public ListView listView;
	public InstallmentAdapter adapter;

	/**
	 * The adapter is given this same list reference, so a clicked position indexes the same
	 * element in both.
	 */
	public ArrayList<UnionPay> unionPays;

	//已选择的分期信息
	public UnionPay selectedUnionPay;
	public OnInstallmentSelectedListener listener;

	public UnionPayInstallmentDialog(Context context, ArrayList<UnionPay> unionPays) {
		super(context);
		this.context = context;
		this.unionPays = unionPays;

		initView();
	}

	public final void initView()
	{
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_unionpay_in_installment, null);
		setContentView(view);

		adapter = new InstallmentAdapter(context, unionPays);
		listView = (ListView)view.findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The index is stored before the redraw, because getView decides each checkbox
				// from selectedPosition.
				adapter.
				selectPosition(adapter, position);
				selectedUnionPay = unionPays.get(position);

				adapter.notifyDataSetChanged();
			}
		});

		view.findViewById(R.id.surebtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// selectedUnionPay is null until a row is tapped, so confirming first only shows
				// the prompt.
				if(selectedUnionPay==null){
					CustomToast.makeToast(getDialogContext(UnionPayInstallmentDialog.this), "请选择分期期数", Toast.LENGTH_SHORT).show();
				}else{
					getListener(UnionPayInstallmentDialog.this).onInstallmentSelected(selectedUnionPay);
					dismiss();
				}
			}
		});
	}

	private Context getDialogContext(UnionPayInstallmentDialog unionPayInstallmentDialog)
	{
		return unionPayInstallmentDialog.context;
	}

	private OnInstallmentSelectedListener getListener(UnionPayInstallmentDialog unionPayInstallmentDialog)
	{
		return unionPayInstallmentDialog.listener;
	}

	public class InstallmentAdapter extends BaseAdapter {

		public Context context;
		public ArrayList<UnionPay> unionPays;
		/**
		 * -1 matches no row, so every checkbox starts unchecked.
		 */
		public int selectedPosition = -1;

		public InstallmentAdapter(Context context, ArrayList<UnionPay> unionPays) {
			this.context = context;
			this.unionPays = unionPays;
		}

		@Override
		public int getCount() {
			return unionPays==null?0:unionPays.size();
		}

		@Override
		public UnionPay getItem(int position) {
			return unionPays.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertview, ViewGroup parent) {
			InstallmentViewHolder holder = null;
			if (convertview == null) {
				LayoutInflater inflaterView = LayoutInflater.from(context);
				holder = new InstallmentViewHolder();
				convertview = inflaterView.inflate(R.layout.item_dialog_unionpay_in_installment, null);
				holder.titleTv = (TextView) convertview.findViewById(R.id.item_classtype_text);
				holder.checkBox = (CheckBox) convertview.findViewById(R.id.item_classtype_checkBox);
				convertview.setTag(holder);
			} else {
				holder = (InstallmentViewHolder) convertview.getTag();
			}

			UnionPay unionPay = getItem(position);
			// An installmentsnumber of 12 shows "银联12期免息分期".
			holder.titleTv.setText("银联" + unionPay.getInstallmentsnumber() + "期免息分期");

			// Each checkbox's view id is overwritten with its row position.
			holder.checkBox.setId(position);
			// The checked state is set again on every bind because recycled rows would otherwise
			// carry the tick of an earlier row.
			if (position != selectedPosition){
				holder.checkBox.setChecked(false);
			}else{
				holder.checkBox.setChecked(true);
			}

			return convertview;
		}

		public void selectPosition(InstallmentAdapter adapter, int position)
		{
			adapter.setSelectedPosition(position);
		}

		public final void setSelectedPosition(int position)
		{
			selectedPosition = position;
		}

		public class InstallmentViewHolder{
			public TextView titleTv;
			public CheckBox checkBox;
		}
	}

	public void setListener(OnInstallmentSelectedListener listener)
	{
		this.listener = listener;
	}

	public interface OnInstallmentSelectedListener{
		void onInstallmentSelected(UnionPay unionPay);
	}
}
