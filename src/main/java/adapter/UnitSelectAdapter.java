/*
 * Lists selectable units by trimmed title and question count. Each row has a "继续学习" label in the
 * g3880e6 colour with the right_blue drawable on its right. It turns the question count into the
 * title's selected state and count text, and caches row views in a ViewHolder tag for reuse.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
public class UnitSelectAdapter extends ArrayAdapter<Unit> {
    private Context context;
    private int layoutId;
    //记录继续学习显示
    private boolean showContinue = false;

    /**
     * There is only one constructor, so callers must always pass the continue flag.
     */
    public UnitSelectAdapter(Context context, int layoutId,
                             List<Unit> datas, boolean showContinue) {
        super(context, layoutId, datas);
        this.context = context;
        this.layoutId = layoutId;
        this.showContinue = showContinue;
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
        // nothing over; only 0 leaves the title selected.
        if (0 == quecount) {//0无题
            holder.titleView.setSelected(true);
            holder.countView.setText("");
        } else if (-1 == quecount) {
            holder.titleView.setSelected(false);
            holder.countView.setText("");
        } else {
            // Any other count, e.g. 12, is shown as "12道".
            holder.titleView.setSelected(false);
            holder.countView.setText(quecount + "道");
        }
        //改变继续学习文字颜色
        holder.continueLabel.setTextColor(context.getResources().getColor(R.color.g3880e6));
        // The drawable is loaded again each time a row is bound.
        Drawable right = context.getResources().getDrawable(R.drawable.right_blue);
        // setCompoundDrawables draws with the bounds already set on the drawable, and a newly
        // loaded one has empty bounds. They are set here to its minimum width and height so it
        // appears at a real size.
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        holder.continueLabel.setCompoundDrawables(null, null, right, null);
        return convertView;
    }

    /**
     * holder
     */
    class ViewHolder {
        TextView titleView;
        TextView countView;
        TextView continueLabel;
    }
}
