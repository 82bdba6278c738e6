/*
 * Binds a list of recent live sessions to RecyclerView rows and handles the actions each row
 * offers. setLiveList supplies the data and refreshes the list. onBindViewHolder fills each row
 * and picks the status button from the bean's state number and subscribe flag. Tapping the booking
 * button posts a request through subscribeLive, which on success marks the bean as booked, raises
 * its count and opens the bottom dialog from showReservationDialog; that dialog's button calls
 * loadFreeLiveCourse. The context field is only set in onCreateViewHolder, so the request and
 * dialog methods work only after a row has been created.
 */
package app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.LiveDetailsActivity;
import com.prisavan.bean.RecentLiveData;
import com.prisavan.view.HomePageViewImageView;

import app.util.MiniProgramLauncher;
import app.util.VolleyHttpUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveListAdapter5 extends RecyclerView.Adapter<LiveListAdapter5.LiveViewHolder> {

    /**
     * Taken from the parent in onCreateViewHolder rather than passed in, so it is null until the
     * first holder is created. Every click handler, request and dialog below depends on it, and
     * loadFreeLiveCourse also casts it to BaseApiActivity.
     */
    public Context context;
    /**
     * Kept by reference, not copied: setLiveList stores the caller's list, and subscribeLive
     * changes its beans in place. A null list is treated as empty by getItemCount.
     */
    public List<RecentLiveData.ListBeanX.ListBean> liveList;
    /**
     * Month-day strings in "MM-dd" form for today and tomorrow. They are computed once in the
     * constructor, so they reflect the day the adapter was created, and formatStartTime compares
     * against them.
     */
    public String todayText = "";
    public String tomorrowText = "";
    public LiveListAdapter5() {
        todayText = getDateText(0);
        tomorrowText = getDateText(1);
    }

    @Override
    public LiveViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_study_home_live, parent, false);
        LiveViewHolder holder = new LiveViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull LiveViewHolder holder, int position) {
        RecentLiveData.ListBeanX.ListBean bean = liveList.get(position);
        if(bean.getTeacherInfo() != null) {
            holder.coverView.setImageUrl(bean.getTeacherInfo().getTeachericon(), App.imageLoader);
            // Every "老师" is removed from the teacher's name before display. When teacherInfo is
            // null, the cover and name views are left as they were.
            holder.teacherView.setText(bean.getTeacherInfo().getTeachername().replace("老师", ""));
        }
        holder.dateView.setText("直播时间："+formatStartTime(bean.getStarttime()));
        holder.nameView.setText(bean.getTitle());
        holder.stateView.setText(bean.getCourseName());
        // The count shown is subNum plus the parsed subscribeNumber string; for example, subNum 3
        // and "120" give "123人预约". A null or non-numeric string makes Integer.parseInt throw
        // NumberFormatException.
        holder.numberView.setText((bean.getSubNum() + Integer.parseInt(bean.getSubscribeNumber())) + "人预约");
        // State 0 or 1 is shown as live: the icon is visible, the text is white on the second
        // background, the icon image is loaded through Glide with result caching on disk, and the
        // status button opens the details screen.
        if(bean.getStateNum() == 1 || bean.getStateNum() == 0){
            holder.startIconView.setVisibility(View.VISIBLE);
            holder.startLayout.setBackgroundResource(R.drawable.shape_home_living_state_bg_two);
            holder.statusView.setTextColor(context.getResources().getColor(R.color.white));
            Glide.with(context).load(R.drawable.icon_living_new_white)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.startIconView);
            holder.statusView.setCompoundDrawablesWithIntrinsicBounds(null, null, null,null);
            holder.statusView.setText("直播中");
            // The handler reads the bean again by the bound position when clicked and passes its
            // id, its attr and the live-state label to LiveDetailsActivity.
            holder.statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LiveDetailsActivity.class);
                    intent.putExtra("liveId", liveList.get(position).getId());
                    intent.putExtra("attr", liveList.get(position).getAttr());
                    intent.putExtra("liveState", "直播中");
                    context.startActivity(intent);
                }
            });
        }else if(bean.getStateNum() == -1){
            if ("0".equals(bean.getIsSubscribe())) {
                holder.startIconView.setVisibility(View.GONE);
                holder.statusView.setCompoundDrawablesWithIntrinsicBounds(null, null, null,null);
                holder.statusView.setText("立即预约");
                holder.startLayout.setBackgroundResource(R.drawable.shape_home_living_state_bg_two);
                holder.statusView.setTextColor(context.getResources().getColor(R.color.white));
                holder.statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is passed along so that the response handler in
                        // subscribeLive updates the same list entry that was tapped.
                        subscribeLive(bean.getId(), position);
                    }
                });
            } else if ("1".equals(bean.getIsSubscribe())) {
                holder.startIconView.setVisibility(View.GONE);
                holder.statusView.setCompoundDrawablesWithIntrinsicBounds(null, null, null,null);
                holder.startLayout.setBackgroundResource(R.drawable.shape_home_living_state_bg);
                holder.statusView.setTextColor(context.getResources().getColor(R.color.gff7d1f));
                holder.statusView.setText("已预约");
                // The listener must be cleared because holders are recycled: a view last bound as
                // "立即预约" would otherwise still send a booking request.
                holder.statusView.setOnClickListener(null);
            }
        }
        // The whole top area opens the details screen with the same extras as the live button,
        // whatever the row's state.
        holder.topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LiveDetailsActivity.class);
                intent.putExtra("liveId", liveList.get(position).getId());
                intent.putExtra("attr", liveList.get(position).getAttr());
                intent.putExtra("liveState", "直播中");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return liveList == null ? 0 : liveList.size();
    }

    public void setLiveList(List<RecentLiveData.ListBeanX.ListBean> liveList) {
        this.liveList = liveList;
        // notifyDataSetChanged rebinds every row. It is also called from subscribeLive after a
        // successful booking.
        notifyDataSetChanged();
    }

    public final String formatStartTime(String startTime) {
        String[] times = startTime.split(" ");
        // Expects "date time" input split by a single space: the last three characters of the time
        // part and the first five of the date part are dropped. For example, with a time of
        // 19:30:00, today's date gives "今天 19:30", tomorrow's gives "明日19:30" with no space, and
        // any other day gives its MM-dd, a space and "19:30". Input without a space throws
        // ArrayIndexOutOfBoundsException.
        String time = times[1].substring(0, times[1].length()-3);
        if(times[0].substring(5).equals(todayText)) {
            return "今天 " + time;
        }
        if(times[0].substring(5).equals(tomorrowText)) {
            return "明日" + time;
        }
        return times[0].substring(5) + " " + time;
    }

    /**
     * Looks up each row view once when the holder is built, so that binding only sets values.
     */
    public class LiveViewHolder extends RecyclerView.ViewHolder {
        public HomePageViewImageView coverView;
        public TextView nameView;
        public TextView teacherView;
        public TextView statusView;
        public LinearLayout topLayout;
        public TextView dateView;
        public TextView stateView;
        public TextView numberView;
        public ImageView startIconView;
        public LinearLayout startLayout;

        public LiveViewHolder(View itemView) {
            super(itemView);
            coverView = (HomePageViewImageView) itemView.findViewById(R.id.live_icon);
            nameView = (TextView) itemView.findViewById(R.id.live_name);
            teacherView = (TextView) itemView.findViewById(R.id.live_teacher_name);
            statusView = (TextView) itemView.findViewById(R.id.reservation_status);
            topLayout = itemView.findViewById(R.id.id_ll_top);
            dateView = itemView.findViewById(R.id.id_tv_date);
            stateView = itemView.findViewById(R.id.id_course_state);
            numberView = itemView.findViewById(R.id.id_tv_number);
            startIconView = itemView.findViewById(R.id.id_image_start);
            startLayout = itemView.findViewById(R.id.id_ll_start);
        }
    }

    public void subscribeLive(final String liveId, final int position) {
        Map<String, String> paramsMap = new HashMap<>();
        // The request sends the current account's uid, session id and phone number along with the
        // live id. The context class's simple name is also passed to VolleyHttpUtil.
        paramsMap.put("uid", App.loadAccount(context).getUid());
        paramsMap.put("sessionid", App.loadAccount(context).getSessionid());
        paramsMap.put("liveId", liveId);
        paramsMap.put("mobile", App.loadAccount(context).getTel());
        VolleyHttpUtil.sendPostRequest(context, context.getClass().getSimpleName(),
                App.baseUrl + "/zypublicclass/subscribeliveclass", "预约直播公开课", paramsMap,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String str) {
                        try {
                            JSONObject response = new JSONObject(str);
                            int errcode = response.optInt("errcode");
                            response.optString("errmsg");
                            // The dialog opens whether or not errcode is 0. Only errcode 0 marks
                            // the bean as booked and adds one to subNum, so the rebound row shows
                            // "已预约" and the higher count. A response that is not JSON is caught
                            // and only logged.
                            if (errcode == 0) {
                                liveList.get(position).setIsSubscribe("1");
                                liveList.get(position).setSubNum(liveList.get(position).getSubNum() + 1);
                                notifyDataSetChanged();
                                showReservationDialog(liveId);
                            } else {
                                showReservationDialog(liveId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure only a toast appears, and the row keeps its booking
                        // button.
                        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    public final void showReservationDialog(final String liveId) {
        // The close button dismisses the dialog and the second button fetches the course through
        // loadFreeLiveCourse. Touching outside the dialog also cancels it.
        View inflate = View.inflate(context, R.layout.home_reservation_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        inflate.findViewById(R.id.home_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        inflate.findViewById(R.id.attention_applet_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFreeLiveCourse(liveId);
            }
        });
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Window attributes are set after show(): the dialog is pinned to the bottom, stretched to
        // the full display width and given a solid #656565 background. If getWindow returns null,
        // this step is skipped.
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(null);
            WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            wlp.width = display.getWidth();
            dialogWindow.setAttributes(wlp);
            ColorDrawable dw = new ColorDrawable(Color.parseColor("#656565"));
            dialogWindow.setBackgroundDrawable(dw);
        }
    }

    /**
     * 获取免费课程详情
     */
    public final void loadFreeLiveCourse(final String liveId) {
        ((BaseApiActivity)context).showLoading(true);
        // The loading indicator shown just above is dismissed in both the success and the error
        // callback. The request sends the live id, App.channelName as market, and the uid.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("liveId", liveId);
        paramsMap.put("market", App.channelName);
        paramsMap.put("uid", App.loadAccount(context).getUid());
        VolleyHttpUtil.sendPostRequest(context, context.getClass().getSimpleName(), App.baseUrl + "/zypublicclass/getlivedclass", "获取免费直播课程", paramsMap,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String str) {
                        ((BaseApiActivity)context).dismissDialogs();
                        try {
                            JSONObject json = new JSONObject(str);
                            // This endpoint reports its status under "code" rather than "errcode".
                            // On code 0, a non-empty weixinOffAcc string from the data object is
                            // passed to MiniProgramLauncher; a missing data object throws
                            // JSONException, which is only logged.
                            int errcode = json.optInt("code");
                            if (errcode == 0) {
                                JSONObject data = json.getJSONObject("data");
                                String weixinOffAcc = data.optString("weixinOffAcc");
                                if (weixinOffAcc != null && !weixinOffAcc.isEmpty()) {
                                    MiniProgramLauncher.launchMiniProgram((BaseApiActivity) context, weixinOffAcc, null);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ((BaseApiActivity)context).dismissDialogs();
                        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Returns the current date shifted by addDay days in "MM-dd" form, using the device's default
     * time zone and locale. Adding on DAY_OF_MONTH rolls over into the next month, so addDay 1 on
     * the last day of a month gives the first of the next. The empty string is returned only if
     * formatting throws.
     */
    public String getDateText(int addDay) {
        Date date = new Date();// 获取当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd"); // 设置时间格式
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        try {
            cal.add(Calendar.DAY_OF_MONTH, addDay);
            return sdf.format(cal.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
