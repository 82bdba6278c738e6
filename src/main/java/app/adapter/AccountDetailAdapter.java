/*
 * Binds a list of account entries to list rows, showing each entry's title, time and a signed
 * amount with a currency sign, plus a withdrawal status icon for type "2" entries. The mode passed
 * to the constructor decides two things: whether that icon sits on the left or the right, and
 * whether the amount color follows its sign. setItems swaps the data and redraws. setShowNoMore
 * only sets a flag that is read on the next getView. Tapping a status icon opens
 * WithdrawalSuccessActivity with the entry's amount, time, a detail text and the text inside the
 * title's parentheses.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.activities.WithdrawalSuccessActivity;
import com.prisavan.bean.AccountDetailData;

import java.util.List;

/**
 * 账户明细适配器
 */
public class AccountDetailAdapter extends BaseAdapter {
    /**
     * Backing list. It may be null, in which case getCount reports zero rows. The caller's list is
     * held by reference, so edits to it show after notifyDataSetChanged.
     */
    public List<AccountDetailData.ListBean> items;
    public Context context;
    /**
     * Built once from the constructor's context and reused to inflate every new row.
     */
    public LayoutInflater inflater;
    // 为 1 时在左侧显示提现状态，否则在右侧显示
    public int mode;
    // 是否显示没有更多
    public boolean isShowNoMore;

    public AccountDetailAdapter(Context context, List<AccountDetailData.ListBean> items, int mode) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.mode = mode;
    }

    /**
     * Replaces the list and triggers a full redraw; passing null empties the list view.
     */
    public void setItems(List<AccountDetailData.ListBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the footer on the last row only changes when that row
     * is next drawn or the data is refreshed.
     */
    public void setShowNoMore(boolean showNoMore) {
        isShowNoMore = showNoMore;
    }

    @Override
    public int getCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Expects a non-null list and a position in 0..getCount()-1; other positions hit the
        // list's own bounds check.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they do not stay with an entry when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Rows are recycled through the holder stored as the view's tag. Every visible property
        // must therefore be set on every path below, or a reused row keeps the previous entry's
        // state.
        final ViewHolder holder;
        View v = view;
        if (null == v) {
            holder = new ViewHolder();
            // Inflated without a parent, so the inflater does not apply the layout parameters of
            // the row's root element.
            view = inflater.inflate(R.layout.adapter_account_detail, null);
            holder.title = (TextView) view.findViewById(R.id.id_title);
            holder.time = (TextView) view.findViewById(R.id.id_time);
            holder.money = (TextView) view.findViewById(R.id.id_money);
            holder.stateLeft = (ImageView) view.findViewById(R.id.id_tv_state_left);
            holder.stateRight = (ImageView) view.findViewById(R.id.id_tv_state_right);
            //footer
            holder.noMoreLayout = view.findViewById(R.id.no_more_rl);
            view.setTag(holder);
        } else {
            view = v;
            holder = (ViewHolder) view.getTag();
        }
        //是否显示没有更多布局
        if ((position + 1) == items.size() && isShowNoMore) {
            // The footer shows only on the last entry and only while the flag is set; with 10
            // items it appears at position 9. The else branch hides it again on recycled rows.
            holder.noMoreLayout.setVisibility(View.VISIBLE);
        } else {
            holder.noMoreLayout.setVisibility(View.GONE);
        }
        holder.title.setText(items.get(position).getTitle());
        holder.time.setText(items.get(position).getAddTime());
        String moneystr = items.get(position).getMoney();
        String result = "";
        // The sign check looks for a minus anywhere in the text. "-12.50" becomes "-￥12.50" in the
        // first color, and "8.00" becomes "￥8.00" in the second. replace strips every minus, not
        // only a leading one.
        if (String.valueOf(items.get(position).getMoney()).contains("-")) {
            result = "-￥" + moneystr.replace("-", "");
            holder.money.setTextColor(context.getResources().getColor(R.color.g222222));
        } else {
            result = "￥" + moneystr;
            holder.money.setTextColor(context.getResources().getColor(R.color.gcea76e));
        }
        holder.money.setText(result);

        // In mode 1 the right icon is always hidden and the amount keeps the sign-based color. The
        // left icon shows only for type "2" entries whose status is "20", "10" or "30"; every
        // other combination hides it.
        if (mode == 1) {
            holder.stateRight.setVisibility(View.GONE);
            String type = items.get(position).getType();
            if (type.equals("1")) {
                holder.stateLeft.setVisibility(View.GONE);
            } else if (type.equals("2")) {
                // Status "20" uses the with_success image and sends state "1" with the entry's
                // money as the why extra. The "10" and "30" branches send the reason text instead.
                if (items.get(position).getStatus().equals("20")) {
                    holder.stateLeft.setVisibility(View.VISIBLE);
                    holder.stateLeft.setImageDrawable(context.getResources().getDrawable(R.mipmap.with_success));
                    // The listener reads the list when it is clicked, so after a setItems call it
                    // uses whatever entry now occupies this position.
                    holder.stateLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Takes the text between the first "(" and the first ")": the title
                            // "Withdraw(abc)" yields "abc". A title lacking either character
                            // yields an empty string.
                            String wxTitle = items.get(position).getTitle();
                            if (wxTitle.contains("(") && wxTitle.contains(")")) {
                                wxTitle = wxTitle.substring(wxTitle.indexOf("(") + 1, wxTitle.indexOf(")"));
                            } else {
                                wxTitle = "";
                            }
                            context.startActivity(new Intent(context, WithdrawalSuccessActivity.class)
                                    .putExtra("state", "1")
                                    .putExtra("money", String.valueOf(items.get(position).getApplicationAmount()))
                                    .putExtra("time", items.get(position).getAddTime())
                                    .putExtra("why", String.valueOf(items.get(position).getMoney()))
                                    .putExtra("wxTitle", wxTitle));
                        }
                    });
                } else if (items.get(position).getStatus().equals("10")) {
                    // Status "10": with_write image, state "0", reason text as why.
                    holder.stateLeft.setVisibility(View.VISIBLE);
                    holder.stateLeft.setImageDrawable(context.getResources().getDrawable(R.mipmap.with_write));
                    holder.stateLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String wxTitle = items.get(position).getTitle();
                            if (wxTitle.contains("(") && wxTitle.contains(")")) {
                                wxTitle = wxTitle.substring(wxTitle.indexOf("(") + 1, wxTitle.indexOf(")"));
                            } else {
                                wxTitle = "";
                            }
                            context.startActivity(new Intent(context, WithdrawalSuccessActivity.class)
                                    .putExtra("state", "0")
                                    .putExtra("money", String.valueOf(items.get(position).getApplicationAmount()))
                                    .putExtra("time", items.get(position).getAddTime())
                                    .putExtra("why", items.get(position).getReason())
                                    .putExtra("wxTitle", wxTitle));
                        }
                    });
                } else if (items.get(position).getStatus().equals("30")) {
                    // Status "30": with_fail image, state "3", reason text as why.
                    holder.stateLeft.setVisibility(View.VISIBLE);
                    holder.stateLeft.setImageDrawable(context.getResources().getDrawable(R.mipmap.with_fail));
                    holder.stateLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String wxTitle = items.get(position).getTitle();
                            if (wxTitle.contains("(") && wxTitle.contains(")")) {
                                wxTitle = wxTitle.substring(wxTitle.indexOf("(") + 1, wxTitle.indexOf(")"));
                            } else {
                                wxTitle = "";
                            }
                            context.startActivity(new Intent(context, WithdrawalSuccessActivity.class)
                                    .putExtra("state", "3")
                                    .putExtra("money", String.valueOf(items.get(position).getApplicationAmount()))
                                    .putExtra("time", items.get(position).getAddTime())
                                    .putExtra("why", items.get(position).getReason())
                                    .putExtra("wxTitle", wxTitle));
                        }
                    });
                } else {
                    holder.stateLeft.setVisibility(View.GONE);
                }
            } else {
                holder.stateLeft.setVisibility(View.GONE);
            }
        } else {
            // Outside mode 1 the left icon is hidden, and the amount color is reset to one fixed
            // color, overriding the sign-based color chosen above. Only type "2" entries get a
            // right-hand icon.
            holder.stateLeft.setVisibility(View.GONE);
            holder.money.setTextColor(context.getResources().getColor(R.color.g333333));
            if (items.get(position).getType().equals("2")) {
                holder.stateRight.setVisibility(View.VISIBLE);
                // Uses the same status-to-image and extras mapping as the left-icon branch in mode
                // 1.
                if (items.get(position).getStatus().equals("20")) {
                    holder.stateRight.setVisibility(View.VISIBLE);
                    holder.stateRight.setImageDrawable(context.getResources().getDrawable(R.mipmap.with_success));
                    holder.stateRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String wxTitle = items.get(position).getTitle();
                            if (wxTitle.contains("(") && wxTitle.contains(")")) {
                                wxTitle = wxTitle.substring(wxTitle.indexOf("(") + 1, wxTitle.indexOf(")"));
                            } else {
                                wxTitle = "";
                            }
                            context.startActivity(new Intent(context, WithdrawalSuccessActivity.class)
                                    .putExtra("state", "1")
                                    .putExtra("money", String.valueOf(items.get(position).getApplicationAmount()))
                                    .putExtra("time", items.get(position).getAddTime())
                                    .putExtra("why", String.valueOf(items.get(position).getMoney()))
                                    .putExtra("wxTitle", wxTitle));
                        }
                    });
                } else if (items.get(position).getStatus().equals("10")) {
                    holder.stateRight.setVisibility(View.VISIBLE);
                    holder.stateRight.setImageDrawable(context.getResources().getDrawable(R.mipmap.with_write));
                    holder.stateRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String wxTitle = items.get(position).getTitle();
                            if (wxTitle.contains("(") && wxTitle.contains(")")) {
                                wxTitle = wxTitle.substring(wxTitle.indexOf("(") + 1, wxTitle.indexOf(")"));
                            } else {
                                wxTitle = "";
                            }
                            context.startActivity(new Intent(context, WithdrawalSuccessActivity.class)
                                    .putExtra("state", "0")
                                    .putExtra("money", String.valueOf(items.get(position).getApplicationAmount()))
                                    .putExtra("time", items.get(position).getAddTime())
                                    .putExtra("why", items.get(position).getReason())
                                    .putExtra("wxTitle", wxTitle));
                        }
                    });
                } else if (items.get(position).getStatus().equals("30")) {
                    holder.stateRight.setVisibility(View.VISIBLE);
                    holder.stateRight.setImageDrawable(context.getResources().getDrawable(R.mipmap.with_fail));
                    holder.stateRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String wxTitle = items.get(position).getTitle();
                            if (wxTitle.contains("(") && wxTitle.contains(")")) {
                                wxTitle = wxTitle.substring(wxTitle.indexOf("(") + 1, wxTitle.indexOf(")"));
                            } else {
                                wxTitle = "";
                            }
                            context.startActivity(new Intent(context, WithdrawalSuccessActivity.class)
                                    .putExtra("state", "3")
                                    .putExtra("money", String.valueOf(items.get(position).getApplicationAmount()))
                                    .putExtra("time", items.get(position).getAddTime())
                                    .putExtra("why", items.get(position).getReason())
                                    .putExtra("wxTitle", wxTitle));
                        }
                    });
                } else {
                    // An unknown status hides the icon that was just made visible above.
                    holder.stateRight.setVisibility(View.GONE);
                }
            } else {
                // 复用的视图可能还显示着上一条的状态
                holder.stateRight.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Caches a row's child views so that findViewById runs only when the row is first inflated.
     */
    public class ViewHolder {
        public TextView title;//标题
        public TextView time;//时间
        public TextView money;//金钱
        public ImageView stateLeft;//状态
        public ImageView stateRight;//状态
        /**
         * The footer lives inside each item layout and is toggled per position, rather than added
         * as a separate list footer.
         */
        public RelativeLayout noMoreLayout;   //没有更多
    }
}
