/*
 * Shows VIP benefit modules in a RecyclerView, each as an icon and a title. Tapping a module opens
 * VipCentreDetailsActivity with that module's title. The list is copied once, in the constructor.
 * The context is taken from the parent in onCreateViewHolder and then reused by onBindViewHolder,
 * so binding depends on a holder having been created first. Six known titles take their icons from
 * bundled mipmap resources; any other title loads the module's own icon through Glide.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.activities.VipCentreDetailsActivity;
import com.prisavan.bean.VipBenefitsBean;


import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.Glide;

public class BenefitsAdapter extends RecyclerView.Adapter<BenefitsAdapter.BenefitsHolder> {
    /**
     * Set from the parent view in onCreateViewHolder, and null until the first holder is created.
     */
    public Context context;
    public List<VipBenefitsBean.ModuleListBean> benefits;

    /**
     * The given list is copied into a new list, so later changes to benefitsBeanList do not reach
     * the adapter.
     */
    public BenefitsAdapter(List<VipBenefitsBean.ModuleListBean> benefitsBeanList) {
        benefits = new ArrayList<>();
        benefits.clear();
        benefits.addAll(benefitsBeanList);
        notifyDataSetChanged();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(BenefitsHolder holder, int position) {
        VipBenefitsBean.ModuleListBean module = benefits.get(position);
        // The title chooses the icon. Only the six exact titles listed map to bundled images;
        // every other title, including one with extra spaces, falls to the default branch and
        // loads getIcon(). A switch on a String throws NullPointerException when the value is
        // null.
        switch (module.getTitle()) {
            case "更多":
                Glide.with(context)
                        .load(R.mipmap.more_member_benefits)
                        .into(holder.iconView);
                break;
            case "升级题库":
                Glide.with(context)
                        .load(R.mipmap.upgrade_quesbank_member_benefits)
                        .into(holder.iconView);
                break;
            case "考前押题":
                Glide.with(context)
                        .load(R.mipmap.pre_test_member_benefits)
                        .into(holder.iconView);
                break;
            case "打卡圈":
                Glide.with(context)
                        .load(R.mipmap.clock_in_member_benefits)
                        .into(holder.iconView);
                break;
            case "章节课":
                Glide.with(context)
                        .load(R.mipmap.chapter_lesson_member_benefits)
                        .into(holder.iconView);
                break;
            case "高频题库":
                Glide.with(context)
                        .load(R.mipmap.high_frequency_quesbank_member_benefits)
                        .into(holder.iconView);
                break;
            default:
                Glide.with(context)
                        .load(module.getIcon())
                        .into(holder.iconView);
                break;
        }
        // The title text is set for every title, including the six with bundled icons.
        holder.nameView.setText(module.getTitle());
        // The listener is replaced on each bind and captures this call's module, so a click opens
        // the module bound at that moment.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title is the only extra passed to the details screen.
                context.startActivity(new Intent(context, VipCentreDetailsActivity.class).putExtra("title", module.getTitle()));
            }
        });
    }

    @Override
    public BenefitsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_benefits_list, parent, false);
        return new BenefitsHolder(view);
    }

    @Override
    public int getItemCount() {
        return benefits.size();
    }

    /**
     * Looks up the three views once, when the holder is created, so onBindViewHolder only sets
     * content.
     */
    public class BenefitsHolder extends RecyclerView.ViewHolder {

        public LinearLayout contentLayout;
        public ImageView iconView;
        public TextView nameView;

        public BenefitsHolder(View itemView) {
            super(itemView);

            contentLayout = itemView.findViewById(R.id.benefits_content_ll);
            iconView = itemView.findViewById(R.id.benefits_icon);
            nameView = itemView.findViewById(R.id.benefits_name);

        }
    }
}
