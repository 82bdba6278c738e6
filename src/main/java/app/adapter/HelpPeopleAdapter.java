/*
 * Shows one circular avatar per helper in a RecyclerView, drawing the rows from one of two bean
 * lists. Whichever setter ran last decides the source. setCommodityHelpList and setDetailHelpList
 * each store their list, set useCommodityList and refresh. getItemCount and onBindViewHolder both
 * read that flag, so the row count and the bound bean always come from the same list. Rows whose
 * bean hides its icon get an empty URL and a placeholder drawable in place of a remote image.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.Commodity;
import com.prisavan.bean.CommodityDetails;
import com.prisavan.view.CircleNetworkImage;

import java.util.List;

public class HelpPeopleAdapter extends RecyclerView.Adapter<HelpPeopleAdapter.HelpPeopleViewHolder> {

    public Context context;
    public List<CommodityDetails.freeGetHelpListBean> detailHelpList;
    public List<Commodity.FreeGetHelpListBean> helpList;
    /**
     * Picks the list that getItemCount and onBindViewHolder read. It defaults to false, so before
     * either setter runs the detail list is used, and because that list is null there are zero
     * rows.
     */
    public boolean useCommodityList;

    public HelpPeopleAdapter() {
    }

    public void setCommodityHelpList(List<Commodity.FreeGetHelpListBean> helpList) {
        this.helpList = helpList;
        this.useCommodityList = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached to its RecyclerView before
        // any data arrives.
        return useCommodityList ? (helpList != null ? helpList.size() : 0) : (detailHelpList != null ? detailHelpList.size() : 0);
    }

    @Override
    public HelpPeopleAdapter.HelpPeopleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // context is only captured here from the parent and stays null until the first holder is
        // created.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_help_people_number, parent, false);
        return new HelpPeopleAdapter.HelpPeopleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HelpPeopleAdapter.HelpPeopleViewHolder holder, int position) {
        if(useCommodityList) {
            Commodity.FreeGetHelpListBean bean = helpList.get(position);
            // Clears the bitmap of a recycled holder before the new image is requested, so the
            // previous row's avatar is dropped first.
            holder.avatarImage.setImageBitmap(null);
            if (bean.isShowIcon()) {
                holder.avatarImage.setImageUrl(bean.getIcon(), App.imageLoader);
            } else {
                // Rows whose bean hides its icon request no real URL and name the no-people
                // drawable as the default image.
                holder.avatarImage.setImageUrl("", App.imageLoader);
                holder.avatarImage.setDefaultImageResId(R.mipmap.dialog_help_no_people);
            }
        } else {
            // Same binding as the branch above, applied to the detail bean type, which has its own
            // isShowIcon and getIcon.
            CommodityDetails.freeGetHelpListBean bean = detailHelpList.get(position);
            holder.avatarImage.setImageBitmap(null);
            if (bean.isShowIcon()) {
                holder.avatarImage.setImageUrl(bean.getIcon(), App.imageLoader);
            } else {
                holder.avatarImage.setImageUrl("", App.imageLoader);
                holder.avatarImage.setDefaultImageResId(R.mipmap.dialog_help_no_people);
            }
        }
    }

    public void setDetailHelpList(List<CommodityDetails.freeGetHelpListBean> detailHelpList) {
        this.detailHelpList = detailHelpList;
        this.useCommodityList = false;
        notifyDataSetChanged();
    }

    /**
     * Looks up the avatar view once per inflated row; onBindViewHolder only rebinds it.
     */
    public class HelpPeopleViewHolder extends RecyclerView.ViewHolder {

        public CircleNetworkImage avatarImage;

        public HelpPeopleViewHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.id_help_people_one);
        }
    }
}
