/*
 * Lists Unit items by trimmed title with a question count, and can label rows with "继续学习". getView
 * caches the three text views in a ViewHolder tag. It then turns the unit's question count into
 * the title's selected state and the count text.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.talnono.R;
import cn.talnono.domain.Unit;

import java.util.List;

/**
 * 单元列表的适配器
 *
 */
public class UnitAdapter extends ArrayAdapter<Unit> {
    private Context context;
    private int layoutId;
    //记录继续学习显示
    private boolean showContinue = false;

    public UnitAdapter(Context context, int layoutId,
                       List<Unit> datas, boolean showContinue) {
        super(context, layoutId, datas);
        this.context = context;
        this.layoutId = layoutId;
        this.showContinue = showContinue;
    }

    public UnitAdapter(Context context, int layoutId,
                       List<Unit> datas) {
        // Delegates with the continue flag off, so the label keeps whatever text the layout gives
        // it.
        this(context, layoutId, datas, false);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(layoutId,
                    null);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.itemTitle);
            holder.countView = (TextView) convertView
                    .findViewById(R.id.select_unit_num);
            holder.continueLabel = (TextView) convertView
                    .findViewById(R.id.tvContinue_item_select_unit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Unit data = getItem(position);
        holder.titleView.setText(data.getTitle().trim());
        if (showContinue) {
            holder.continueLabel.setText("继续学习");
        }
        //根据题目数量设置标题状态和题数
        int quecount = data.getQuecount();
        // Each branch sets both the selected state and the count text, so a recycled row carries
        // nothing over; only a count of 0 leaves the title selected.
        if (0 == quecount) {//0无题
            holder.titleView.setSelected(true);
            holder.countView.setText("");
        } else if (-1 == quecount) {
            holder.titleView.setSelected(false);
            holder.countView.setText("");
        } else {
            holder.titleView.setSelected(false);
            holder.countView.setText(quecount + "道");
        }
        //改变继续学习文字颜色
        holder.continueLabel.setTextColor(context.getResources().getColor(R.color.g3880e6));
        return convertView;
    }

    /**
     * holder
     *
     */
    class ViewHolder {
        TextView titleView;
        TextView countView;
        TextView continueLabel;
    }
}
