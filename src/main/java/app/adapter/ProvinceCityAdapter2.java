/*
 * Shows cities as text cells, highlighting those whose isChoose flag is set. setCities swaps the
 * list and refreshes the view at once.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.ProvinceCityData;

import java.util.List;

public class ProvinceCityAdapter2 extends BaseAdapter {

	public List<ProvinceCityData> cities;
	public Context context;
	public LayoutInflater inflater;
	
	public ProvinceCityAdapter2(Context context){
		this.context=context;
		inflater=LayoutInflater.from(context);
	}
	/**
	 * Replaces the list and notifies immediately. A null list shows no cells.
	 */
	public void setCities(List<ProvinceCityData> cities){
		this.cities=cities;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return cities==null?0:cities.size();
	}

	@Override
	public Object getItem(int position) {
		// Valid only for positions below getCount(). There are none when the list is null.
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityViewHolder holder;
		if (convertView==null) {
			holder=new CityViewHolder();
			// A new cell caches its one TextView in the tag. A recycled cell reuses it.
			convertView=inflater.inflate(R.layout.adapter_province_city_grid, null);
			holder.cityView=(TextView)convertView.findViewById(R.id.id_check);
			convertView.setTag(holder);
		}else {
			holder=(CityViewHolder)convertView.getTag();
		}
		holder.cityView.setText(cities.get(position).getCityName());
		// Both branches set the background and the text color, so a recycled cell never keeps the
		// other state's colors.
		if (cities.get(position).isChoose()) {
			holder.cityView.setBackgroundColor(context.getResources().getColor(R.color.gfff5db));
			holder.cityView.setTextColor(context.getResources().getColor(R.color.gf7aa42));
		}else {
			holder.cityView.setBackgroundColor(context.getResources().getColor(R.color.gf8f8f8));
			holder.cityView.setTextColor(context.getResources().getColor(R.color.g333333));
		}
		return convertView;
	}
	
	/**
	 * Caches the cell's label so rebinding avoids findViewById.
	 */
	public class CityViewHolder{
		public TextView cityView;
	}

}
