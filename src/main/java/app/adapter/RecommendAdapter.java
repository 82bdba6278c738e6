/*
 * Lists the users registered through a recommendation, each row with an avatar, a nickname, an
 * optional phone number in parentheses and the registration time. getView reuses rows through a
 * ViewHolder kept in the view tag and reads the bean at the position on every bind. setRegisters
 * keeps the list by reference and rebinds, and a null list gives zero rows.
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
import com.prisavan.bean.RecommendRegisterListBean;
import com.prisavan.view.CircleNetworkImage;

import java.util.List;

/**
 * 推荐注册list的Adapter
 */
public class RecommendAdapter extends BaseAdapter {
    public Context context;
    public List<RecommendRegisterListBean.RegisterNumList> registers;

    public RecommendAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return registers == null ? 0 : registers.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the register bean at the position, so callers should ask only for positions
        // below getCount.
        return registers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated against the parent with attachToRoot false, so the row layout's params take
            // effect. The views are cached in the holder so that recycled rows skip findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_list, parent, false);
            holder.setAvatarView((CircleNetworkImage) convertView.findViewById(R.id.iv_avatar));
            holder.setNicknameView((TextView) convertView.findViewById(R.id.tv_nickname));
            holder.setPhoneView((TextView) convertView.findViewById(R.id.tv_phone));
            holder.setTimeView((TextView) convertView.findViewById(R.id.tv_time));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The avatar view loads the icon URL itself, using the app-wide image loader.
        holder.getAvatarView().setImageUrl(registers.get(position).getIcon(), App.imageLoader);
        holder.getNicknameView().setText(registers.get(position).getNickname());
        // TextUtils.isEmpty is true for both null and "", so either one leaves the phone text
        // blank. Otherwise a tel of 123 shows as "(123)".
        if (!TextUtils.isEmpty(registers.get(position).getTel())) {
            holder.getPhoneView().setText("(" + registers.get(position).getTel() + ")");
        } else {
            // 复用的条目不保留上一个号码
            holder.getPhoneView().setText("");
        }
        holder.getTimeView().setText(registers.get(position).getAddTime());

        return convertView;
    }

    public class ViewHolder {
        public CircleNetworkImage avatarView;
        public TextView nicknameView, phoneView, timeView;

        public CircleNetworkImage getAvatarView() {
            return avatarView;
        }

        public void setAvatarView(CircleNetworkImage avatarView) {
            this.avatarView = avatarView;
        }

        public TextView getNicknameView() {
            return nicknameView;
        }

        public void setNicknameView(TextView nicknameView) {
            this.nicknameView = nicknameView;
        }

        public TextView getPhoneView() {
            return phoneView;
        }

        public void setPhoneView(TextView phoneView) {
            this.phoneView = phoneView;
        }

        public TextView getTimeView() {
            return timeView;
        }

        public void setTimeView(TextView timeView) {
            this.timeView = timeView;
        }
    }

    public void setRegisters(List<RecommendRegisterListBean.RegisterNumList> registers) {
        this.registers = registers;
        // 通知数据改变
        notifyDataSetChanged();
    }
}
