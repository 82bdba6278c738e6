/*
 * Lists agreement rows in a ListView, each showing the course type and a signing-state button.
 * getView reuses rows through a holder stored in the view tag. It rebinds the text, colors and
 * click handlers on every call, so a recycled row never keeps a previous agreement's state. Clicks
 * go to the AgreementActionListener given at construction: the row area reports the agreement id
 * and the state button reports the supplement id.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.AgreementNextData;

import app.util.DebouncedClickListener;

import java.util.List;

public class AgreementNextAdapter extends BaseAdapter {

    public Context context;
    public AgreementActionListener listener;
    public List<AgreementNextData.ValBean.DataBean> agreements;

    public AgreementNextAdapter(Context context, List<AgreementNextData.ValBean.DataBean> agreements, AgreementActionListener listener) {
        this.context = context;
        this.listener = listener;
        this.agreements = agreements;
        // The list is held by reference, not copied, so later changes the caller makes to it
        // appear after another notify call.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView never asks getView or getItem for a row.
        return agreements == null ? 0 : agreements.size();
    }

    @Override
    public Object getItem(int position) {
        return agreements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AgreementViewHolder mHolder;
        // Only a fresh row inflates the layout and looks up its views; a recycled row brings back
        // its holder through getTag.
        if (convertView == null) {
            mHolder = new AgreementViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_agreement_next, parent, false);
            mHolder.courseNameText = convertView.findViewById(R.id.course_name_tv);
            mHolder.stateText = convertView.findViewById(R.id.id_state_txt);
            mHolder.actionLayout = convertView.findViewById(R.id.drop_relativielayout);

            convertView.setTag(mHolder);
        } else {
            mHolder = (AgreementViewHolder) convertView.getTag();
        }
        // 获取对应position中的课程类型
        String agreeName = agreements.get(position).getCoursetype();
        mHolder.courseNameText.setText(agreeName);
        // A new listener is attached on each bind because it captures this position. The listener
        // is called without a null check, so the constructor must be given one.
        mHolder.actionLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                listener.onSign(agreements.get(position).getAgreementid());
            }
        });
        // TextUtils.equals treats a null state as unequal to "1", so a missing state shows the
        // unsigned button. Example: state "0" or null gives 去签署, while state "1" gives 已签署.
        if (!TextUtils.equals("1", agreements.get(position).getAgreestate())) {
            // 需要去签署补充协议
            mHolder.stateText.setText("去签署");
            mHolder.stateText.setTextColor(context.getResources().getColor(R.color.g333333));
            mHolder.stateText.setBackgroundResource(R.drawable.shape_agreement_next_bg);
            // 设置状态按钮的点击事件
            mHolder.stateText.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    listener.onSupplement(agreements.get(position).getSuplementid());
                }
            });
        } else {
            // 已签署补充协议
            mHolder.stateText.setText("已签署");
            mHolder.stateText.setTextColor(context.getResources().getColor(R.color.g999999));
            mHolder.stateText.setBackgroundResource(R.drawable.shape_agreement_next_no_agree);
            // Clearing the listener matters because the row may be recycled from an unsigned one.
            // setClickable(false) must come after it, because setOnClickListener marks the view
            // clickable again; that same effect is what re-enables the button in the unsigned
            // branch.
            mHolder.stateText.setOnClickListener(null);
            mHolder.stateText.setClickable(false);
        }
        return convertView;
    }

    /**
     * 避免反复调用findviewById
     */
    public class AgreementViewHolder {
        public TextView courseNameText;
        public TextView stateText;
        public RelativeLayout actionLayout;
    }

    /**
     * Both callbacks receive ids as strings, taken straight from the row's data bean.
     */
    public interface AgreementActionListener {
        void onSign(String agreementId);
        // 去签署
        void onSupplement(String agreementId);
    }

}
