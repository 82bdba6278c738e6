/*
 * Shows the people followed through a recommendation in a ListView, each row with an avatar,
 * nickname, optional phone number and follow time. setFollowList replaces the list and redraws; a
 * null list counts as empty. getView builds the view holder once for each new row view and takes
 * it back from the tag when the view is reused.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.RecommendListBean;
import com.prisavan.view.CircleNetworkImage;

import java.util.List;

/** 推荐列表适配器 */
public class RecommendListAdapter extends BaseAdapter {

    public Context                context;
    public List<RecommendListBean.FollowNumList> follows;

    public RecommendListAdapter(Context context) {
        this.context = context;
    }

    public void setFollowList(List<RecommendListBean.FollowNumList> follows) {
        this.follows = follows;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return follows != null ? follows.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return follows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendViewHolder holder;
        if (convertView == null) {
            holder = new RecommendViewHolder();
            // Inflated against the parent without attaching, so the row keeps the layout params
            // declared in its layout file.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_list, parent, false);
            holder.setAvatarView(convertView.findViewById(R.id.iv_avatar));
            holder.setNicknameText(convertView.findViewById(R.id.tv_nickname));
            holder.setPhoneText(convertView.findViewById(R.id.tv_phone));
            holder.setTimeText(convertView.findViewById(R.id.tv_time));
            convertView.setTag(holder);
        } else {
            holder = (RecommendViewHolder) convertView.getTag();
        }

        // The avatar URL is handed to the CircleNetworkImage together with App.imageLoader, the
        // loader held on the App class.
        holder.getAvatarView().setImageUrl(follows.get(position).getAvatar(), App.imageLoader);
        holder.getNicknameText().setText(follows.get(position).getNickname());
        // A phone number is wrapped in brackets; with none, the text is cleared explicitly so a
        // recycled row does not keep the previous person's number.
        if (!TextUtils.isEmpty(follows.get(position).getPhone())) {
            holder.getPhoneText().setText("(" + follows.get(position).getPhone() + ")");
        } else {
            holder.getPhoneText().setText("");
        }
        holder.getTimeText().setText(follows.get(position).getSubscribeTime());

        return convertView;
    }

    /**
     * Holds the four views found once when a row view is created; its getters and setters only
     * read and write the fields.
     */
    public class RecommendViewHolder {
        // 头像
        public CircleNetworkImage avatarView;
        // 昵称
        public TextView     nicknameText;
        // 手机号
        public TextView     phoneText;
        // 关注时间
        public TextView     timeText;

        public CircleNetworkImage getAvatarView() {
            return avatarView;
        }

        public TextView getNicknameText() {
            return nicknameText;
        }

        public TextView getPhoneText() {
            return phoneText;
        }

        public TextView getTimeText() {
            return timeText;
        }

        public void setAvatarView(CircleNetworkImage avatarView) {
            this.avatarView = avatarView;
        }

        public void setNicknameText(TextView nicknameText) {
            this.nicknameText = nicknameText;
        }

        public void setPhoneText(TextView phoneText) {
            this.phoneText = phoneText;
        }

        public void setTimeText(TextView timeText) {
            this.timeText = timeText;
        }
    }

}
