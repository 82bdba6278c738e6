/*
 * Binds coupon beans to a RecyclerView that loops: with more than one coupon the item count is
 * Integer.MAX_VALUE and every position is mapped back with position % coupons.size().
 * onBindViewHolder chooses which of the holder's layouts to show from the coupon's red type, claim
 * counts and coupon get type. It formats discount text with an enlarged number part and, for red
 * type 1 coupons shown as received, calls updateTimer. updateTimer writes the countdown text and,
 * once that text reads "00:00:00", removes the coupon from the shared list and posts a refresh.
 * Clicks go to the OnItemClickListener given through setClickListener.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.bean.RedEnvelopeCouponList;

import java.math.BigDecimal;
import java.util.List;

public class RedEnvelopeAdapter extends RecyclerView.Adapter<RedEnvelopeAdapter.RedEnvelopeViewHolder> {

    /**
     * Held by reference as passed to the constructor; updateTimer removes expired entries from
     * this same list, so the caller's list shrinks too.
     */
    public List<RedEnvelopeCouponList> coupons;
    public Context context;
    /**
     * Must be set through setClickListener before any row is clicked, since handleItemClick calls
     * it directly.
     */
    public OnItemClickListener clickListener = null;

    public RedEnvelopeAdapter(Context context, List<RedEnvelopeCouponList> coupons) {
        this.context = context;
        this.coupons = coupons;
    }

    @Override
    public RedEnvelopeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_red_envelope, parent, false);
        return new RedEnvelopeViewHolder(itemView);
    }

    /**
     * Only red type 1 has a countdown. The text comes from the bean's getTimerHintDate and is
     * written only while the received layout is showing.
     */
    public void updateTimer(int position, RedEnvelopeViewHolder holder) {
        if (context == null) {
            return;
        }
        // In looping mode the position can be far past the list size; with 3 coupons, position 7
        // reads index 1.
        RedEnvelopeCouponList redEnvelopeCouponList = coupons.get(position % coupons.size());
        if (redEnvelopeCouponList.getRedType() == 1) {
            String timerHintDate = redEnvelopeCouponList.getTimerHintDate();
            // An expired coupon is removed, and the refresh is posted to the main looper rather
            // than called here, so the adapter is not notified while RecyclerView is still
            // binding.
            if (TextUtils.equals("00:00:00", timerHintDate)) {
                coupons.remove(position % coupons.size());
                new Handler(Looper.getMainLooper()).post(this::notifyDataSetChanged);
            } else {
                if (holder.receivedLayout.getVisibility() == View.VISIBLE) {
                    holder.timeText.setText(timerHintDate);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RedEnvelopeViewHolder holder, final int position) {

        // The lambda captures the raw bind position, which in looping mode can exceed the coupon
        // count; a listener needs position % coupons.size() to find the coupon.
        holder.itemView.setOnClickListener(v -> {
            handleItemClick(position, holder.itemView);
        });
        // The holder is also stored as the item view's tag, so code that has only the view can
        // reach its holder.
        holder.itemView.setTag(holder);
        // Keeps the modulo below from dividing by zero when the list is empty.
        if (coupons.size() > 0) {
            RedEnvelopeCouponList redEnvelopeCouponList = coupons.get(position % coupons.size());
            if (redEnvelopeCouponList.getRedType() == 1) {
                // For red type 1, three cases decide between the received and unclaimed layouts.
                // With a per-person limit below 2, received shows once at least one coupon is
                // drawn. With fewer drawn than the limit, received shows only if some user coupon
                // has status "0". At or above the limit, received always shows. Each received case
                // formats the discount and calls updateTimer.
                if (redEnvelopeCouponList.getLimitPerPerson() < 2) {
                    if (redEnvelopeCouponList.getDrawCouponCout() > 0) {
                        holder.receivedLayout.setVisibility(View.VISIBLE);
                        holder.unclaimedLayout.setVisibility(View.GONE);
                        SpannableString spannableString_m = null;

                        if (TextUtils.equals("1", redEnvelopeCouponList.getCouponType())) {
                            // The rate is stored as a fraction and shown as tenths, e.g. "0.85"
                            // gives "8.5折"; "0.8" gives "8折".
                            String replace = new BigDecimal(redEnvelopeCouponList.getDiscountMoney().trim()).multiply(BigDecimal.TEN).stripTrailingZeros().toPlainString() + "折";
                            spannableString_m = new SpannableString(replace);
                            // The span from 0 to length - 1 enlarges the number by 1.75 and leaves
                            // the trailing 折 at normal size; for "8.5折" it covers characters 0 to
                            // 2, "8.5".
                            spannableString_m.setSpan(new RelativeSizeSpan(1.75f), 0, replace.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        } else if (TextUtils.equals("2", redEnvelopeCouponList.getCouponType())) {
                            // Strips ".00" and prefixes ¥, so "20.00" becomes "¥20" while "20.50"
                            // stays "¥20.50"; the span from 1 to the end enlarges the digits and
                            // leaves ¥ at normal size.
                            String replace = "¥" + redEnvelopeCouponList.getDiscountMoney().replace(".00", "");
                            spannableString_m = new SpannableString(replace);
                            spannableString_m.setSpan(new RelativeSizeSpan(1.75f), 1, replace.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        holder.detailText.setText(spannableString_m);
                        updateTimer(position, holder);
                    } else {
                        holder.receivedLayout.setVisibility(View.GONE);
                        holder.unclaimedLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (redEnvelopeCouponList.getDrawCouponCout() < redEnvelopeCouponList.getLimitPerPerson()) {
                        // b stays true, meaning unclaimed, unless a user coupon with status "0" is
                        // found; a null or empty info list leaves it true.
                        boolean b = true;
                        if (redEnvelopeCouponList.getUserCouponInfo() != null && redEnvelopeCouponList.getUserCouponInfo().size() > 0) {
                            for (int i = 0; i < redEnvelopeCouponList.getUserCouponInfo().size(); i++) {
                                if (TextUtils.equals("0", redEnvelopeCouponList.getUserCouponInfo().get(i).getStatus())) {
                                    b = false;
                                    break;
                                }
                            }
                        }
                        if (b) {
                            holder.receivedLayout.setVisibility(View.GONE);
                            holder.unclaimedLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.receivedLayout.setVisibility(View.VISIBLE);
                            holder.unclaimedLayout.setVisibility(View.GONE);
                            SpannableString spannableString_m = null;
                            if (TextUtils.equals("1", redEnvelopeCouponList.getCouponType())) {
                                String replace = new BigDecimal(redEnvelopeCouponList.getDiscountMoney().trim()).multiply(BigDecimal.TEN).stripTrailingZeros().toPlainString() + "折";
                                spannableString_m = new SpannableString(replace);
                                spannableString_m.setSpan(new RelativeSizeSpan(1.75f), 0, replace.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            } else if (TextUtils.equals("2", redEnvelopeCouponList.getCouponType())) {
                                String replace = "¥" + redEnvelopeCouponList.getDiscountMoney().replace(".00", "");
                                spannableString_m = new SpannableString(replace);
                                spannableString_m.setSpan(new RelativeSizeSpan(1.75f), 1, replace.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }

                            holder.detailText.setText(spannableString_m);

                            updateTimer(position, holder);
                        }
                    } else {
                        holder.receivedLayout.setVisibility(View.VISIBLE);
                        holder.unclaimedLayout.setVisibility(View.GONE);
                        SpannableString spannableString_m = null;

                        if (TextUtils.equals("1", redEnvelopeCouponList.getCouponType())) {
                            String replace = new BigDecimal(redEnvelopeCouponList.getDiscountMoney().trim()).multiply(BigDecimal.TEN).stripTrailingZeros().toPlainString() + "折";
                            spannableString_m = new SpannableString(replace);
                            spannableString_m.setSpan(new RelativeSizeSpan(1.75f), 0, replace.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        } else if (TextUtils.equals("2", redEnvelopeCouponList.getCouponType())) {
                            String replace = "¥" + redEnvelopeCouponList.getDiscountMoney().replace(".00", "");
                            spannableString_m = new SpannableString(replace);
                            spannableString_m.setSpan(new RelativeSizeSpan(1.75f), 1, replace.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        holder.detailText.setText(spannableString_m);
                        updateTimer(position, holder);
                    }
                }
                // Runs after the claim branches for every red type 1 coupon, so a couponGetType of
                // "2" overrides whichever claim layout was chosen above.
                holder.discountLayout.setVisibility(View.GONE);
                if (TextUtils.equals("2", redEnvelopeCouponList.getCouponGetType())) {
                    //组合领取券 显示组合券背景
                    holder.unclaimedLayout.setVisibility(View.GONE);
                    holder.receivedLayout.setVisibility(View.GONE);
                    holder.drawImage.setVisibility(View.VISIBLE);
                    holder.drawImage.setBackgroundResource(R.mipmap.item_combinationcoupon_bg_img);
                } else {
                    holder.drawImage.setVisibility(View.GONE);
                }
            } else if (redEnvelopeCouponList.getRedType() == 2) {
                // Red type 2 shows only the discount layout. Type "0" prints the cut price with
                // ".00" stripped, so "15.00" gives "立减\n15元". Type "1" prints the rate the same
                // way as the red type 1 discounts but enlarges the number by 1.85.
                holder.unclaimedLayout.setVisibility(View.GONE);
                holder.receivedLayout.setVisibility(View.GONE);
                holder.discountLayout.setVisibility(View.VISIBLE);
                holder.drawImage.setVisibility(View.GONE);
                if (TextUtils.equals("0", redEnvelopeCouponList.getType())) {
                    holder.discountText.setText("立减\n" + redEnvelopeCouponList.getCutPrice().replace(".00", "") + "元");
                } else if (TextUtils.equals("1", redEnvelopeCouponList.getType())) {
                    String replace = new BigDecimal(redEnvelopeCouponList.getRate().trim()).multiply(BigDecimal.TEN).stripTrailingZeros().toPlainString() + "折";
                    SpannableString spannableString = new SpannableString(replace);
                    spannableString.setSpan(new RelativeSizeSpan(1.85f), 0, replace.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.discountText.setText(spannableString);
                }
            } else if (redEnvelopeCouponList.getRedType() == 3) {
                //抽取券
                holder.unclaimedLayout.setVisibility(View.GONE);
                // Red type 3 hides all three layouts and shows only the draw image.
                holder.receivedLayout.setVisibility(View.GONE);
                holder.discountLayout.setVisibility(View.GONE);
                holder.drawImage.setVisibility(View.VISIBLE);
                holder.drawImage.setBackgroundResource(R.mipmap.draw_item_background_img);
            }
        }

    }

    private void handleItemClick(int position, View v) {
        clickListener.onItemClick(v, position);
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {//多于一个时返回整数最大值以循环显示
        // One coupon gives a count of 1 and an empty list gives 0, so looping starts only at two
        // coupons.
        return coupons.size() > 1 ? Integer.MAX_VALUE : coupons.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Looks up every view once in the constructor; RecyclerView reuses the holder across
     * positions, so each bind sets visibility itself rather than relying on the inflated defaults.
     */
    public class RedEnvelopeViewHolder extends RecyclerView.ViewHolder {
        public TextView detailText, timeText;
        public View receivedLayout, unclaimedLayout, discountLayout;
        public TextView discountText;
        public ImageView drawImage;

        public RedEnvelopeViewHolder(View itemView) {
            super(itemView);
            detailText = itemView.findViewById(R.id.tv_red_envelope_detail);
            timeText = itemView.findViewById(R.id.tv_red_envelope_time);
            receivedLayout = itemView.findViewById(R.id.already_received_layout);
            unclaimedLayout = itemView.findViewById(R.id.unclaimed_layout);
            discountLayout = itemView.findViewById(R.id.dj_layout);
            discountText = itemView.findViewById(R.id.item_dj_tv);
            drawImage = itemView.findViewById(R.id.draw_iv);
        }
    }
}
