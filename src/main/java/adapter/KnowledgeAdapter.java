/*
 * Shows each Knowledge item's trimmed node name in a row built from the layout id given at
 * construction, and can label rows with "继续学习". Row views are inflated once and their text views
 * cached in a ViewHolder tag for reuse. A recycled row's holder is fetched from the tag instead of
 * searching the views again.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.talnono.R;
import com.prisavan.bean.Knowledge;

import java.util.List;

/**
 * 知识点列表的适配器
 *
 */
public class KnowledgeAdapter extends ArrayAdapter<Knowledge> {
    int layoutId;
    //记录继续学习显示
    private boolean showContinue = false;

    public KnowledgeAdapter(Context context, int layoutId,
                            List<Knowledge> datas, boolean showContinue) {
        super(context, layoutId, datas);
        this.layoutId = layoutId;
        this.showContinue = showContinue;
    }

    public KnowledgeAdapter(Context context, int layoutId,
                            List<Knowledge> datas) {
        // Delegates with the continue flag off.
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
            holder.continueLabel = (TextView) convertView
                    .findViewById(R.id.tvContinue_item_select_unit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Knowledge data = getItem(position);
        // Trimming drops leading and trailing whitespace from the node name before display.
        holder.titleView.setText(data.getNodeName().trim());
        // The label text is written only when the flag is on; with it off, the label keeps
        // whatever text the layout gives it.
        if (showContinue) {
            holder.continueLabel.setText("继续学习");
        }
        return convertView;
    }

    /**
     * holder
     *
     */
    class ViewHolder {
        TextView titleView;
        TextView continueLabel;
    }
}
