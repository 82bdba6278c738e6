/*
 * Renders a list of live class sessions and handles the actions on each row's status button.
 * getView fills a cached LiveViewHolder with the teacher, the title, a time label from
 * formatLiveTime, the booking count and a status chosen by getStateNum. Ended and live rows open
 * LiveDetailsActivity, an upcoming unbooked row calls subscribeLive, and an upcoming booked row
 * calls openReservationDialog. subscribeLive posts the booking, updates the item and refreshes the
 * list before opening the same dialog, whose button calls startFreeCourse. startFreeCourse casts
 * the context to BaseApiActivity, so that path needs the adapter to be built with such an
 * activity.
 */
package app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.LiveDetailsActivity;
import com.prisavan.bean.RecentLiveData;
import com.prisavan.view.CircleNetworkImage;

import app.util.MiniProgramLauncher;
import app.util.VolleyHttpUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    public List<RecentLiveData.ListBeanX.ListBean> liveList;
    /**
     * Chooses the row layout and the form of the teacher name. A value of 1 uses the alternate
     * layout and a shortened name, and any other value uses the default layout.
     */
    public int listStyle;

    public LiveAdapter(Context context, List<RecentLiveData.ListBeanX.ListBean> liveList) {
        this.listStyle = 0;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.liveList = liveList;
    }

    public LiveAdapter(Context context, List<RecentLiveData.ListBeanX.ListBean> liveList, int style) {
        this.listStyle = 0;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.liveList = liveList;
        this.listStyle = style;
    }

    @Override
    public int getCount() {
        if (this.liveList == null) {
            return 0;
        }
        return this.liveList.size();
    }

    @Override
    public Object getItem(int i) {
        return this.liveList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        LiveViewHolder viewHolder;
        View view;
        // On first use a holder is filled from the freshly inflated row and stored in its tag.
        // Recycled rows reuse that holder, so every field below must be rewritten on each call.
        if (convertView == null) {
            viewHolder = new LiveViewHolder();
            if (this.listStyle == 1) {
                view = this.inflater.inflate(R.layout.adapter_recent_live_second_two, null);
            } else {
                view = this.inflater.inflate(R.layout.adapter_recent_live_second, null);
            }
            viewHolder.icon = (CircleNetworkImage) view.findViewById(R.id.live_icon);
            viewHolder.nameText = (TextView) view.findViewById(R.id.live_name);
            viewHolder.teacherText = (TextView) view.findViewById(R.id.live_teacher_name);
            viewHolder.dateText = (TextView) view.findViewById(R.id.live_date);
            viewHolder.reservationText = (TextView) view.findViewById(R.id.the_reservation_number);
            viewHolder.statusText = (TextView) view.findViewById(R.id.reservation_status);
            viewHolder.topLayout = (LinearLayout) view.findViewById(R.id.id_ll_top);
            viewHolder.startImage = (ImageView) view.findViewById(R.id.id_image_start);
            viewHolder.startLayout = (LinearLayout) view.findViewById(R.id.id_ll_start);
            view.setTag(viewHolder);
        } else {
            viewHolder = (LiveViewHolder) convertView.getTag();
            view = convertView;
        }
        // Without teacher info the icon and teacher text are cleared.
        if (this.liveList.get(i).getTeacherInfo() != null) {
            viewHolder.icon.setImageUrl(this.liveList.get(i).getTeacherInfo().getTeachericon(), App.imageLoader);
            if (this.listStyle == 1) {
                // Style 1 removes every occurrence of a fixed word from the teacher name before
                // showing it.
                viewHolder.teacherText.setText(this.liveList.get(i).getTeacherInfo().getTeachername().replace("老师", ""));
            } else {
                viewHolder.teacherText.setText(this.liveList.get(i).getTeacherInfo().getTeachername());
            }
        } else {
            viewHolder.icon.setImageUrl(null, App.imageLoader);
            viewHolder.teacherText.setText("");
        }
        viewHolder.nameText.setText(this.liveList.get(i).getTitle());
        // formatLiveTime turns the day flag and the two timestamps into one short label. A pair it
        // cannot split gives an empty string.
        viewHolder.dateText.setText(formatLiveTime(this.liveList.get(i).getTheDay(), this.liveList.get(i).getStarttime(), this.liveList.get(i).getEndtime()));
        // The count is the local subNum plus the server's subscribeNumber, which must parse as a
        // decimal int or parseInt throws. With subNum 1 and "40" the label shows 41. subscribeLive
        // raises subNum, so the total grows without a reload.
        viewHolder.reservationText.setText((this.liveList.get(i).getSubNum() + Integer.parseInt(this.liveList.get(i).getSubscribeNumber())) + "人预约");
        // getStateNum picks the status: 1 is ended, 0 is live and -1 is upcoming. The upcoming
        // case is split again by getIsSubscribe.
        if (this.liveList.get(i).getStateNum() == 1) {
            viewHolder.startImage.setVisibility(View.GONE);
            viewHolder.statusText.setText("已结束");
            viewHolder.statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            viewHolder.statusText.setTextColor(this.context.getResources().getColor(R.color.white));
            viewHolder.startLayout.setBackground(this.context.getResources().getDrawable(R.drawable.shape_recent_live_bgshape_recent_living));
            // Ended and live rows both open the detail screen with the id, the attr and a state
            // label. Only the state label differs between the two.
            viewHolder.statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LiveAdapter.this.context, LiveDetailsActivity.class);
                    // The listener reads liveList.get(i) at click time, not at bind time, so it
                    // sees the item's current values.
                    intent.putExtra("liveId", LiveAdapter.this.liveList.get(i).getId());
                    intent.putExtra("attr", LiveAdapter.this.liveList.get(i).getAttr());
                    intent.putExtra("liveState", "已结束");
                    LiveAdapter.this.context.startActivity(intent);
                }
            });
        } else if (this.liveList.get(i).getStateNum() == 0) {
            // Only the live state shows startImage. The ended and upcoming branches hide it.
            viewHolder.startImage.setVisibility(View.VISIBLE);
            viewHolder.statusText.setText("直播中");
            // Glide loads the drawable resource into startImage. RESULT caches the transformed
            // image on disk rather than the source.
            Glide.with(this.context).load(Integer.valueOf(R.drawable.icon_living_new_white)).diskCacheStrategy(DiskCacheStrategy.RESULT).into(viewHolder.startImage);
            viewHolder.statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            viewHolder.statusText.setTextColor(this.context.getResources().getColor(R.color.white));
            viewHolder.startLayout.setBackground(this.context.getResources().getDrawable(R.drawable.shape_recent_live_bgshape_recent_living));
            viewHolder.statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LiveAdapter.this.context, LiveDetailsActivity.class);
                    intent.putExtra("liveId", LiveAdapter.this.liveList.get(i).getId());
                    intent.putExtra("attr", LiveAdapter.this.liveList.get(i).getAttr());
                    intent.putExtra("liveState", "直播中");
                    LiveAdapter.this.context.startActivity(intent);
                }
            });
        } else if (this.liveList.get(i).getStateNum() == -1) {
            // The flag is a string. With "0" the button books through subscribeLive. On success
            // subscribeLive sets the flag to "1", which moves the row to the booked branch on the
            // next draw.
            if ("0".equals(this.liveList.get(i).getIsSubscribe())) {
                viewHolder.startImage.setVisibility(View.GONE);
                viewHolder.statusText.setText("立即预约");
                viewHolder.statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                viewHolder.statusText.setTextColor(this.context.getResources().getColor(R.color.white));
                viewHolder.startLayout.setBackground(this.context.getResources().getDrawable(R.drawable.shape_recent_live_bgshape_recent_living));
                viewHolder.statusText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing i lets the response update this exact item.
                        LiveAdapter.this.subscribeLive(LiveAdapter.this.liveList.get(i).getId(), i);
                    }
                });
            } else if ("1".equals(this.liveList.get(i).getIsSubscribe())) {
                viewHolder.startImage.setVisibility(View.GONE);
                // Only the booked state puts an icon to the left of the text and uses the other
                // background. The remaining branches clear the compound drawables so recycled rows
                // lose that icon.
                viewHolder.statusText.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.mipmap.recent_live_gou), null, null, null);
                viewHolder.statusText.setText("已预约");
                viewHolder.statusText.setTextColor(this.context.getResources().getColor(R.color.gfa752b));
                viewHolder.startLayout.setBackground(this.context.getResources().getDrawable(R.drawable.shape_recent_live_bg));
                viewHolder.statusText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LiveAdapter.this.openReservationDialog(LiveAdapter.this.liveList.get(i).getId());
                    }
                });
            }
        }
        return view;
    }

    // Builds the time range label, dropping the year and the seconds; theDay 1 and 2 mark today and tomorrow
    public final String formatLiveTime(int theDay, String starttime, String endtime) {
        // Both timestamps must be non-empty and contain a space between date and time, or the
        // label is empty.
        if (starttime != null && !starttime.isEmpty() && endtime != null && !endtime.isEmpty() && starttime.contains(" ") && endtime.contains(" ")) {
            String[] startTimes = starttime.split(" ");
            String[] endTimes = endtime.split(" ");
            // Same day: for values shaped like yyyy-MM-dd HH:mm:ss, cutting the last three
            // characters turns HH:mm:ss into HH:mm. That gives HH:mm-HH:mm after the today or
            // tomorrow word, or after MM-dd, since substring(5) drops the yyyy- prefix.
            if (startTimes[0].equals(endTimes[0])) {
                String startTime = startTimes[1].substring(0, startTimes[1].length() - 3);
                String endTime = endTimes[1].substring(0, endTimes[1].length() - 3);
                if (theDay == 1) {
                    return "今天 " + startTime + "-" + endTime;
                }
                if (theDay == 2) {
                    return "明天 " + startTime + "-" + endTime;
                }
                return startTimes[0].substring(5) + " " + startTime + "-" + endTime;
            }
            // Different days: each full value loses its first five and last three characters, so
            // both sides read MM-dd HH:mm joined by a dash.
            return starttime.substring(5, starttime.length() - 3) + "-" + endtime.substring(5, endtime.length() - 3);
        }
        return "";
    }

    /**
     * Builds a new dialog from its own layout on each call. The close button dismisses it, and the
     * other button calls startFreeCourse with the same id.
     */
    public final void openReservationDialog(final String liveId) {
        View reservationView = View.inflate(this.context, R.layout.home_reservation_dialog, null);
        final Dialog vipDialog = new Dialog(this.context, R.style.dialog_style);
        reservationView.findViewById(R.id.home_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vipDialog.dismiss();
            }
        });
        reservationView.findViewById(R.id.attention_applet_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveAdapter.this.startFreeCourse(liveId);
            }
        });
        vipDialog.setContentView(reservationView);
        vipDialog.setCanceledOnTouchOutside(true);
        vipDialog.show();
        Window dialogWindow = vipDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(null);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Gravity.BOTTOM and full display width make the dialog a bottom sheet.
            lp.gravity = Gravity.BOTTOM;
            // "window" is the window service name, the same as Context.WINDOW_SERVICE.
            lp.width = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay().getWidth();
            dialogWindow.setAttributes(lp);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
        }
    }

    /**
     * Fetches free-course info for a live id. On code 0 with a non-empty weixinOffAcc in data, it
     * hands that value to MiniProgramLauncher. The context is cast to BaseApiActivity for the
     * loading dialog, for its dismissal and for the launcher.
     */
    public final void startFreeCourse(String liveId) {
        ((BaseApiActivity) this.context).showLoading(true);
        HashMap<String, String> map = new HashMap<>();
        map.put("liveId", liveId);
        map.put("market", App.channelName);
        map.put("uid", App.loadAccount(this.context).getUid());
        final Context showLoadingContext = this.context;
        VolleyHttpUtil.sendPostRequest(showLoadingContext, showLoadingContext.getClass().getSimpleName(), App.baseUrl + "/zypublicclass/getlivedclass", "获取免费直播课程", map, new Response.Listener<String>() {
            public void onResponse(String response) {
                ((BaseApiActivity) LiveAdapter.this.context).dismissDialogs();
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.optInt("code") == 0) {
                        // getJSONObject throws when data is missing, which lands in the catch and
                        // only prints the trace.
                        JSONObject data = result.getJSONObject("data");
                        String weixinOffAcc = data.optString("weixinOffAcc");
                        if (weixinOffAcc != null && !weixinOffAcc.isEmpty()) {
                            MiniProgramLauncher.launchMiniProgram((BaseApiActivity) LiveAdapter.this.context, weixinOffAcc, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // On a network error the loading indicator started above is dismissed and a toast is
            // shown.
            public void onErrorResponse(VolleyError volleyError) {
                ((BaseApiActivity) LiveAdapter.this.context).dismissDialogs();
                Toast.makeText(LiveAdapter.this.context, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Books the live for the signed-in user, taking uid, sessionid and mobile from the stored
     * account. Unlike startFreeCourse, it shows no loading dialog.
     */
    public void subscribeLive(final String liveId, final int pos) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(this.context).getUid());
        params.put("sessionid", App.loadAccount(this.context).getSessionid());
        params.put("liveId", liveId);
        params.put("mobile", App.loadAccount(this.context).getTel());
        final Context context = this.context;
        VolleyHttpUtil.sendPostRequest(context, context.getClass().getSimpleName(), App.baseUrl + "/zypublicclass/subscribeliveclass", "预约直播公开课", params, new Response.Listener<String>() {
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Success here is read from errcode, not from code as in startFreeCourse.
                    int code = object.optInt("errcode");
                    object.optString("errmsg");
                    if (code == 0) {
                        // On success the item is marked booked and its local count goes up by one.
                        // notifyDataSetChanged then redraws the row in the booked state before the
                        // dialog opens. Any other errcode leaves the item as it was but still
                        // opens the dialog.
                        LiveAdapter.this.liveList.get(pos).setIsSubscribe("1");
                        LiveAdapter.this.liveList.get(pos).setSubNum(LiveAdapter.this.liveList.get(pos).getSubNum() + 1);
                        LiveAdapter.this.notifyDataSetChanged();
                        LiveAdapter.this.openReservationDialog(liveId);
                        return;
                    }
                    LiveAdapter.this.openReservationDialog(liveId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // A network failure only shows a toast and leaves the item untouched.
                Toast.makeText(LiveAdapter.this.context, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Caches the row's views. getView fills it once, when a row is first inflated.
     */
    public class LiveViewHolder {
        public CircleNetworkImage icon;
        public TextView nameText;
        public TextView reservationText;
        public LinearLayout startLayout;
        public ImageView startImage;
        public TextView statusText;
        public TextView teacherText;
        public TextView dateText;
        public LinearLayout topLayout;
    }
}
