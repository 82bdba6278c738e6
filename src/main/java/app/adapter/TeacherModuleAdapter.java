/*
 * Shows one row per live module term: a title line naming the term and, when present, its
 * teachers, then a nested four-column grid of the module's items. Each bind builds a fresh
 * ModuleAdapter2 for that grid and forwards its item clicks to the listener set through
 * setItemListener. That listener must be set before any grid item is clicked.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import cn.talnono.R;

import com.prisavan.bean.BKVipData;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public  class TeacherModuleAdapter extends BaseQuickAdapter<BKVipData.liveModuleNew, BaseViewHolder> {

    public TeacherItemClickListener listener;


    public TeacherModuleAdapter() {
        super(R.layout.item_teacher_child);

    }

    @Override
    public void convert(BaseViewHolder helper, BKVipData.liveModuleNew item) {
        int position = helper.getAdapterPosition();
        TextView teacher = helper.getView(R.id.id_teacher_tv);
        if (!TextUtils.isEmpty(item.getTeacherNames())) {
            // Teacher names are added in parentheses only when non-empty, e.g. term "A" with
            // teachers "B" shows "A(B)".
            teacher.setText(item.getTermTitle() + "(" + item.getTeacherNames() + ")");
        } else {
            teacher.setText(item.getTermTitle() + "");
        }

        RecyclerView recyclerView = helper.getView(R.id.msRecyclerView);
        ModuleAdapter2 adapter = new ModuleAdapter2();
        // A new adapter and layout manager on each bind replace whatever a recycled row held, so a
        // row never shows another term's items.
        GridLayoutManager layoutManager = new GridLayoutManager(helper.itemView.getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setList(item.getList());
        adapter.setClickListener(new ModuleAdapter2.OnModuleClickListener() {
            @Override
            public void onModuleClick(View view, int itemPosition, BKVipData.liveModuleNew.ListBean title) {
                listener.onItemClick(view, itemPosition, title);
            }
        });
    }


    /**
     * 点击监听
     */
    public interface TeacherItemClickListener {
        void onItemClick(View v, int itemPosition, BKVipData.liveModuleNew.ListBean title);
    }

    public void setItemListener(TeacherItemClickListener listener) {
        this.listener = listener;
    }
}
