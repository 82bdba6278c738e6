/*
 * Lists practice records, one row per DoExercise, each showing a module icon, the module name and
 * a description. setExercises replaces the list and refreshes the widget. getView reuses recycled
 * rows through an ExerciseViewHolder kept in the view's tag. It then picks the icon by matching
 * the record's module text against a fixed set of names.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.DoExercise;

import java.util.List;

/**刷题记录Adapter
 */
public class DoExerciseAdapter extends BaseAdapter {
    public Context context;
    /**
     * Null until setExercises runs; getCount treats that state as an empty list.
     */
    public List<DoExercise> exercises;

    public DoExerciseAdapter(Context context) {
        this.context = context;
    }

    public void setExercises(List<DoExercise> exercises) {
        this.exercises = exercises;
        // Without this call the list widget would keep showing the old rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return exercises != null ? exercises.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return exercises.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so it tracks list order, not the record.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ExerciseViewHolder viewHolder;
        // On first use of a row, the layout is inflated without attaching it to the parent. Its
        // icon and two text views are then cached in a holder stored as the tag.
        if (view == null) {
            viewHolder = new ExerciseViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.doecercise_adapter_item, viewGroup, false);
            viewHolder.setIconView((ImageView) view.findViewById(R.id.icon_iv));
            viewHolder.setModelText((TextView) view.findViewById(R.id.model_tv));
            viewHolder.setDescriptionsText((TextView) view.findViewById(R.id.descriptions_tv));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ExerciseViewHolder) view.getTag();
        }
        DoExercise doExercise = exercises.get(i);
        // The module text is compared by exact string equality, with one case per known name. The
        // icon is set as the view's background, not as its image.
        switch (doExercise.getModule()) {
            case "每日一练":
                viewHolder.getIconView().setBackgroundResource(R.mipmap.icon_person_monthly_exam);
                break;
            case "模拟测试":
                viewHolder.getIconView().setBackgroundResource(R.mipmap.icon_person_test);
                break;
            case "历年真题":
                viewHolder.getIconView().setBackgroundResource(R.mipmap.icon_person_sat);
                break;
            case "考点练习":
                viewHolder.getIconView().setBackgroundResource(R.mipmap.icon_person_speak);
                break;
            case "收藏试题":
                viewHolder.getIconView().setBackgroundResource(R.mipmap.icon_person_collect);
                break;
            case "错题回顾":
                viewHolder.getIconView().setBackgroundResource(R.mipmap.icon_person_wrong);
                break;
            case "考前押题":
                viewHolder.getIconView().setBackgroundResource(R.mipmap.icon_person_custody);
                break;
            case "智能刷题":
                viewHolder.getIconView().setBackgroundResource(R.mipmap.icon_person_brush);
                break;
            case "笔记试题":
                viewHolder.getIconView().setBackgroundResource(R.mipmap.icon_person_note);
                break;
            case "猜你会错":
                viewHolder.getIconView().setBackgroundResource(R.mipmap.icon_person_mistakes);
                break;
            default:
                // Any other module name gets resource 0, which removes the background, so a
                // recycled row does not keep the previous record's icon.
                viewHolder.getIconView().setBackgroundResource(0);
                break;
        }
        // The module name is shown as text in every case, including unmatched ones, so a row
        // always names its module even when it has no icon.
        viewHolder.getModelText().setText(doExercise.getModule());
        viewHolder.getDescriptionsText().setText(doExercise.getDescriptions());
        return view;
    }


    /**
     * Caches the three child views of one inflated row.
     */
    public class ExerciseViewHolder {
        public ImageView iconView;
        public TextView modelText;
        public TextView descriptionsText;

        public TextView getDescriptionsText() {
            return descriptionsText;
        }

        public void setDescriptionsText(TextView descriptionsText) {
            this.descriptionsText = descriptionsText;
        }

        public ImageView getIconView() {
            return iconView;
        }

        public void setIconView(ImageView iconView) {
            this.iconView = iconView;
        }

        public TextView getModelText() {
            return modelText;
        }

        public void setModelText(TextView modelText) {
            this.modelText = modelText;
        }
    }
}
