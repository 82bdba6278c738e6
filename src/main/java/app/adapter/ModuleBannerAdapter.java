/*
 * Feeds a looping banner of VIP modules to a RecyclerView. getItemCount reports Integer.MAX_VALUE,
 * and onBindViewHolder folds each adapter position back onto moduleList with a modulo, so the same
 * modules repeat endlessly. Each card's picture and two description lines are picked by matching
 * keywords in the module title. getBannerImageRes and bindBannerText test the keywords in the same
 * order, so a title lands in the same category in both.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.bean.VipCentreAllData;

import java.util.List;

public class ModuleBannerAdapter extends RecyclerView.Adapter<ModuleBannerAdapter.BannerViewHolder> {

    public Context context;

    public List<VipCentreAllData.ModuleListBean> moduleList;

    public ModuleBannerAdapter(Context context, List<VipCentreAllData.ModuleListBean> moduleList) {
        this.context = context;
        this.moduleList = moduleList;
    }


    /**
     * Caches the card's sub-views once per holder; the static getters only return the public
     * fields.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView describeView;
        public TextView describeSecondView;
        public TextView moreView;
        public ImageView imageView;

        public BannerViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.item_title);
            describeView = (TextView) view.findViewById(R.id.item_describe);
            describeSecondView = (TextView) view.findViewById(R.id.item_describe_second);
            moreView = (TextView) view.findViewById(R.id.id_tv_more);
            imageView = (ImageView) view.findViewById(R.id.id_image_content);
        }

        public static ImageView getImageView(BannerViewHolder holder) {
            return holder.imageView;
        }

        public static TextView getTitleView(BannerViewHolder holder) {
            return holder.titleView;
        }

        public static TextView getDescribeView(BannerViewHolder holder) {
            return holder.describeView;
        }

        public static TextView getDescribeSecondView(BannerViewHolder holder) {
            return holder.describeSecondView;
        }

        public static TextView getMoreView(BannerViewHolder holder) {
            return holder.moreView;
        }
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bktk_vip_banner, parent, false);
        return new BannerViewHolder(item);
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position) {
        // An empty list binds nothing, which also keeps the modulo below from dividing by zero.
        if (moduleList.size() > 0) {
            // Position wraps onto the list: with 3 modules, position 7 uses index 7 % 3 = 1.
            VipCentreAllData.ModuleListBean moduleListBean = moduleList.get(position % moduleList.size());
            if (moduleListBean != null) {
                // -1 means no keyword matched. The picture is then hidden but keeps its space
                // (INVISIBLE), and the more label is shown in its place.
                if (getBannerImageRes(moduleListBean.getTitle()) == -1) {
                    holder.imageView.setVisibility(View.INVISIBLE);
                    holder.moreView.setVisibility(View.VISIBLE);
                } else {
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.moreView.setVisibility(View.GONE);
                    // getBannerImageRes is evaluated again here and returns the same resource,
                    // because it depends only on the title.
                    holder.imageView.setBackground(context.getResources().getDrawable(getBannerImageRes(moduleListBean.getTitle())));
                }
                // The arithmetic runs before the string concatenation, which gives a 1-based
                // number: position 7 with 3 modules yields "2." followed by the title.
                String title = position % moduleList.size() + 1 + "." + moduleListBean.getTitle();
                // Titles containing either 章节课 or 教材精讲 are all displayed as 教材精讲, keeping the same
                // number.
                if (title.contains("章节课") || title.contains("教材精讲")) {
                    title = position % moduleList.size() + 1 + ".教材精讲";
                }
                holder.titleView.setText(title);
                bindBannerText(holder, moduleListBean.getTitle());
            }
        }


    }

    /**
     * Sets the two description lines from title keywords, and the first matching branch wins. A
     * title that matches none of the keywords, including one containing 更多, keeps the default
     * first line and an empty second line.
     */
    public final void bindBannerText(BannerViewHolder holder, String title) {
        String describeFirst = "更多权益 敬请期待；", describeSecond = "";
        if (title.contains("章节课") || title.contains("教材精讲")) {
            describeFirst = "名师讲解，分析重点和解题思路；";
            describeSecond = "囊括99%的考点，提供全面的教材精讲；";
        } else if (title.contains("升级")) {
            describeFirst = "名师团队精心挑选，题库符合当下考情；";
            describeSecond = "文字视频双重解析；";
        } else if (title.contains("高频")) {
            describeFirst = "大数据归纳总结易错、常考试题；";
            describeSecond = "避开考试陷阱，轻松获取高分；";
        } else if (title.contains("考前")) {
            describeFirst = "名师团队多年实战经验；";
            describeSecond = "精挑细选百道好题；";
        } else if (title.contains("打卡")) {
            describeFirst = "每天优选数题；";
            describeSecond = "循环渐进夯实基本功；";
        } else if (title.contains("七天")) {
            describeFirst = "考前7天“终极一课”；";
            describeSecond = "深入解读考试重点，扫除盲点；";
        } else if (title.contains("真题")) {
            describeSecond = "超细解析让你深入了解；";
            describeFirst = "文字视频双重解析；";
        } else if (title.contains("更多")) {

        }
        BannerViewHolder.getDescribeView(holder).setText(describeFirst);
        // An empty second line hides its view, and any other value makes it visible again, which
        // matters because holders are recycled between cards.
        if (!describeSecond.isEmpty()) {
            BannerViewHolder.getDescribeSecondView(holder).setVisibility(View.VISIBLE);
            BannerViewHolder.getDescribeSecondView(holder).setText(describeSecond);
        } else {
            BannerViewHolder.getDescribeSecondView(holder).setVisibility(View.GONE);
        }
    }

    /**
     * Returns the picture for the first keyword found in title, or -1 when none matches. A title
     * containing both 高频 and 真题 therefore gets the high-frequency picture, just as it gets the
     * high-frequency text.
     */
    public final int getBannerImageRes(String title) {
        int res = -1;
        if (title.contains("章节课") || title.contains("教材精讲")) {
            res = R.mipmap.bktk_vip_teaching_material_detail;
        } else if (title.contains("升级")) {
            res = R.mipmap.bktk_vip_upgrade_question_detail;
        } else if (title.contains("高频")) {
            res = R.mipmap.bktk_vip_high_frequency_test_detail;
        } else if (title.contains("考前")) {
            res = R.mipmap.bktk_vip_test_yati_detail;
        } else if (title.contains("打卡")) {
            res = R.mipmap.bktk_vip_punch_card_detail;
        } else if (title.contains("七天")) {
            res = R.mipmap.bktk_vip_seven_day_detail;
        } else if (title.contains("真题")) {
            res = R.mipmap.bktk_vip_past_eaxm_detail;
        } else if (title.contains("更多")) {

        }
        return res;
    }

    @Override
    public int getItemCount() {
        // 模拟无限轮播
        return Integer.MAX_VALUE;
    }
}
