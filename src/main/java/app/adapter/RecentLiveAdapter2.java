/*
 * Backs a ListView of upcoming live classes, drawing each row as a timeline entry with a teacher
 * avatar, a title, a relative start date and a status button. getView chooses the button's look
 * and action from the subscribe flag and from the start and end times checked by isBeforeNow. The
 * button can subscribe through subscribeLive, reopen the reservation dialog, or open
 * LiveDetailsActivity for a class that is running. A successful subscription changes the item's
 * flag in the shared list and triggers a rebind, and the dialog's button calls fetchFreeLiveCourse
 * to launch a mini program. Loading indicators and the launcher cast the context to
 * BaseApiActivity, so the adapter must be created with such an activity.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import app.util.AppUtils;
import app.util.MiniProgramLauncher;
import app.util.VolleyHttpUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.LiveDetailsActivity;
import com.prisavan.bean.RecentLiveData;
import com.prisavan.view.CircleNetworkImage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//预约  已预约
public class RecentLiveAdapter2 extends BaseAdapter {
	public Context context;

	public LayoutInflater inflater;
	public List<RecentLiveData.ListBeanX.ListBean> list;

	/**
	 * Both labels are computed once in the constructor as MM-dd strings, so formatStartTime always
	 * compares against the day the adapter was created.
	 */
	public String todayDate;
	public String tomorrowDate ;
	public RecentLiveAdapter2(Context context, List<RecentLiveData.ListBeanX.ListBean> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		todayDate = getDateText(0);
		tomorrowDate = getDateText(1);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecentLiveViewHolder holder = null;
		// Each row is inflated once and then reused, and the holder stored in the tag saves
		// repeated findViewById lookups on recycled rows.
		if (convertView == null) {
			holder = new RecentLiveViewHolder();
			// Because the parent is null, the root layout attributes in the XML are not applied at
			// inflation time.
			convertView = inflater.inflate(
					R.layout.adapter_recent_live_second_three, null);
			holder.setLiveIcon(convertView.findViewById(R.id.live_icon));

			holder.setLiveName(convertView.findViewById(R.id.live_name));

			holder.setTeacherName(convertView.findViewById(R.id.live_teacher_name));

			holder.setReservationStatus(convertView.findViewById(R.id.reservation_status));

			holder.setDateText(convertView.findViewById(R.id.id_tv_date));

			holder.setRioImage(convertView.findViewById(R.id.id_image_rio));

			holder.setLineLayout(convertView.findViewById(R.id.id_rl_line));

			holder.setStartImage(convertView.findViewById(R.id.id_image_start));

			holder.setStartLayout(convertView.findViewById(R.id.id_ll_start));
			
			convertView.setTag(holder);
		} else {
			holder = (RecentLiveViewHolder) convertView.getTag();
		}

		// 最后一个Item，竖线的高度
		if (position == (list.size() - 1)) {
			// The last row shows the end marker and drops the connecting line. Other rows keep the
			// marker INVISIBLE so it still takes up space. Both cases are set explicitly because
			// recycled views keep their earlier visibility.
			holder.getRioImage().setVisibility(View.VISIBLE);
			holder.getLineLayout().setVisibility(View.GONE);
		}else {
			holder.getRioImage().setVisibility(View.INVISIBLE);
			holder.getLineLayout().setVisibility(View.VISIBLE);

		}

		final RecentLiveData.ListBeanX.ListBean item = list.get(position);

		//讲师信息
		if (item.getTeacherInfo() != null){
			//头像
			holder.getLiveIcon().setImageUrl(item.getTeacherInfo().getTeachericon(), App.imageLoader);
			//讲师名字
			holder.getTeacherName().setText(item.getTeacherInfo().getTeachername().replace("老师",""));
		} else {
			// Clearing the image URL and the name keeps a recycled row from still showing the
			// previous teacher.
			holder.getLiveIcon().setImageUrl(null, App.imageLoader);
			holder.getTeacherName().setText("");
		}

		// formatStartTime expects the start time as yyyy-MM-dd HH:mm:ss and turns it into a day
		// label followed by HH:mm.
		holder.getDateText().setText(formatStartTime(item.getStarttime()));

		//课程名称
		holder.getLiveName().setText(item.getTitle());

		// The branches are checked in order: not subscribed and not started, subscribed and not
		// started, then started but not ended. An item that has already ended matches none of them
		// and gets an empty status with no icon, background or listener.
		if ("0".equals(item.getIsSubscribe()) && !isBeforeNow(item.getStarttime())) {
			//未预约
			holder.getStartImage().setVisibility(View.GONE);

			holder.getReservationStatus().setText("立即预约");
			// The compound drawable and the text color are reset here because a recycled row may
			// still carry the check icon and color of the subscribed state.
			holder.getReservationStatus().setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);

			holder.getReservationStatus().setTextColor(context.getResources().getColor(R.color.white));

			holder.getStartLayout().setBackground(context.getResources().getDrawable(R.drawable.shape_recent_live_bgshape_recent_living));
			holder.getReservationStatus().setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View view) {
					// The bound position is passed so that a successful subscription updates that
					// same list entry.
					subscribeLive(item.getId(),position);
				}
			});
		} else if ("1".equals(item.getIsSubscribe()) && !isBeforeNow(item.getStarttime())) {//已预约   点击按钮弹出预约提示dialog
			holder.getStartImage().setVisibility(View.GONE);
			Drawable drawable = context.getResources().getDrawable(R.mipmap.recent_live_gou);
			holder.getReservationStatus().setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
			holder.getReservationStatus().setText("已预约");
			holder.getReservationStatus().setTextColor(
					context.getResources().getColor(R.color.gfa752b));

			holder.getStartLayout().setBackground(context.getResources().getDrawable(R.drawable.shape_recent_live_bg));
			holder.getReservationStatus().setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// Already-subscribed items only reopen the dialog, and no request is sent
					// until the dialog's button is pressed.
					showReservationDialog(item.getId());
				}
			});
		} else if (!isBeforeNow(item.getEndtime())) {
			// 直播中
			holder.getStartImage().setVisibility(View.VISIBLE);
			holder.getReservationStatus().setText("直播中");
			// Glide loads the live icon from a drawable resource into the start image, which only
			// this branch makes visible.
			Glide.with(context).load(R.drawable.icon_living_new_white).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.getStartImage());
			holder.getReservationStatus().setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
			holder.getReservationStatus().setTextColor(context.getResources().getColor(R.color.white));

			holder.getStartLayout().setBackground(context.getResources().getDrawable(R.drawable.shape_recent_live_bgshape_recent_living));
			holder.getReservationStatus().setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, LiveDetailsActivity.class);
					// The list is read when the click happens, using the position captured when
					// the row was bound.
					intent.putExtra("liveId", list.get(position).getId());
					intent.putExtra("attr",list.get(position).getAttr());
					intent.putExtra("liveState", "直播中");
					context.startActivity(intent);
				}
			});
		} else {
			holder.getStartImage().setVisibility(View.GONE);
			holder.getReservationStatus().setText("");
			holder.getReservationStatus().setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
			// Clearing the background and the listener matters for recycled views, which may still
			// hold those of an earlier row.
			holder.getStartLayout().setBackground(null);
			holder.getReservationStatus().setOnClickListener(null);
		}

		return convertView;
	}

	public class RecentLiveViewHolder{

		public CircleNetworkImage liveIcon;

		public TextView liveName;

		public TextView teacherName;

		public TextView reservationStatus;

		public TextView dateText;

		public ImageView rioImage;

		public ImageView startImage;

		public LinearLayout startLayout;

		public RelativeLayout lineLayout;

		public CircleNetworkImage getLiveIcon() {
			return liveIcon;
		}

		public void setLiveIcon(CircleNetworkImage liveIcon) {
			this.liveIcon = liveIcon;
		}

		public TextView getLiveName() {
			return liveName;
		}

		public void setLiveName(TextView liveName) {
			this.liveName = liveName;
		}

		public TextView getTeacherName() {
			return teacherName;
		}

		public void setTeacherName(TextView teacherName) {
			this.teacherName = teacherName;
		}

		public TextView getReservationStatus() {
			return reservationStatus;
		}

		public void setReservationStatus(TextView reservationStatus) {
			this.reservationStatus = reservationStatus;
		}

		public TextView getDateText() {
			return dateText;
		}

		public void setDateText(TextView dateText) {
			this.dateText = dateText;
		}

		public ImageView getRioImage() {
			return rioImage;
		}

		public void setRioImage(ImageView rioImage) {
			this.rioImage = rioImage;
		}

		public ImageView getStartImage() {
			return startImage;
		}

		public void setStartImage(ImageView startImage) {
			this.startImage = startImage;
		}

		public LinearLayout getStartLayout() {
			return startLayout;
		}

		public void setStartLayout(LinearLayout startLayout) {
			this.startLayout = startLayout;
		}

		public RelativeLayout getLineLayout() {
			return lineLayout;
		}

		public void setLineLayout(RelativeLayout lineLayout) {
			this.lineLayout = lineLayout;
		}
	}

	/**
	 * 显示预约提示dialog
	 */
	public final void showReservationDialog(final String liveId) {
		View view = View.inflate(context, R.layout.home_reservation_dialog, null);
		final Dialog dialog = new Dialog(context, R.style.dialog_style);
		view.findViewById(R.id.home_dialog_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The follow button starts fetchFreeLiveCourse but leaves the dialog open, so only the
		// close button or a touch outside dismisses it.
		view.findViewById(R.id.attention_applet_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchFreeLiveCourse(liveId);
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		// Window attributes are adjusted after show(). The dialog is pinned to the bottom of the
		// screen and stretched to the full display width.
		Window dialogWindow = dialog.getWindow();
		if (dialogWindow != null) {
			dialogWindow.setBackgroundDrawable(null);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.gravity = Gravity.BOTTOM;
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display defaultDisplay = windowManager.getDefaultDisplay();

			lp.width = defaultDisplay.getWidth();
			dialogWindow.setAttributes(lp);
			// The earlier null background is replaced here with a solid ColorDrawable parsed from
			// a hex color string.
			dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
		}
	}

	//比较时间 当前时间与结束时间比较，截至时间在当前时间之前，说明已经过期
	public final boolean isBeforeNow(String endTime) {
		// Stays false when either string fails to parse, so an unreadable time counts as still in
		// the future and getView treats the class as not started or not ended.
		boolean result = false;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date now = df.parse(AppUtils.nowDateTime());
			// Both times use the same pattern at second precision, and a time equal to now counts
			// as passed. For example, a start of 09:30:00 checked at 09:30:00 returns true.
			Date date = df.parse(endTime);
			//时间在当前时间之前，说明已经过期
			result = date.getTime() < now.getTime() || date.getTime() == now.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}


		return result;
	}

	/**
	 * 获取免费直播课程
	 */
	public final void fetchFreeLiveCourse(String liveId) {
		((BaseApiActivity) context).showLoading(true);
		// The request carries the live id, the channel name and the account uid. The loading
		// indicator shown just before is dismissed in both the success and the error callback.
		HashMap<String, String> params = new HashMap<>();
		params.put("liveId", liveId);
		params.put("market", App.channelName);
		params.put("uid", App.loadAccount(context).getUid());
		VolleyHttpUtil.sendPostRequest(context, context.getClass().getSimpleName(), App.baseUrl + "/zypublicclass/getlivedclass", "获取免费直播课程", params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						((BaseApiActivity) context).dismissDialogs();
						try {
							JSONObject object = new JSONObject(s);
							// Any non-zero code ends the callback without any message to the user.
							if (object.optInt("code") != 0) {
								return;
							}
							// getJSONObject throws when data is missing, which lands in the
							// JSONException catch. optString gives an empty string for a missing
							// weixinOffAcc, which the isEmpty check stops.
							JSONObject data = object.getJSONObject("data");
							String weixinOffAcc = data.optString("weixinOffAcc");
							if (weixinOffAcc == null || weixinOffAcc.isEmpty()) {
								return;
							}
							// Only a non-empty weixinOffAcc reaches the launcher, which receives
							// the activity and that value.
							MiniProgramLauncher.launchMiniProgram((BaseApiActivity) context, weixinOffAcc, null);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						((BaseApiActivity) context).dismissDialogs();
						Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				});
	}

    /**
     * 获取当前日期下个字符串型日期
     */
    public String getDateText(int number) {
        //当前时间
        Date date = new Date();
        // number is a day offset from today, so 0 gives today's MM-dd and 1 gives tomorrow's.
        // Calendar.add rolls over month and year ends, so adding 1 on the last day of a month
        // gives the first day of the next month.
        SimpleDateFormat bartDateFormat = new SimpleDateFormat("MM-dd");
        Calendar calibra = new GregorianCalendar();
        calibra.setTime(date);
		try {
			calibra.add(Calendar.DAY_OF_MONTH, number);
			date = calibra.getTime();
			return bartDateFormat.format(date).toString();
		}catch (Exception e){
			e.printStackTrace();
		}
		// Reached only if the calendar arithmetic or the formatting throws.
		return "";
    }

	public final String formatStartTime(String startTime) {
		// The input must contain a space followed by a time part. Dropping the last three
		// characters of the time removes the seconds, so 14:30:00 becomes 14:30. substring(5)
		// drops the year and its dash, leaving MM-dd to compare with todayDate and tomorrowDate.
		// Any other day shows that MM-dd in front of the time.
		String[] split = startTime.split(" ");
		String shi = split[1].substring(0,split[1].length()-3);
		if (split[0].substring(5).equals(todayDate)){
			return "今天"+" "+shi;
		}else if (split[0].substring(5).equals(tomorrowDate)){
			return "明天"+" "+shi;
		}else {
			return split[0].substring(5)+" "+shi;
		}
	}

	public void subscribeLive(String liveId,final int position) {
		// Sends the uid, session id and phone number from the stored account, together with the
		// live id.
		HashMap<String, String> params = new HashMap<>();
		params.put("uid", App.loadAccount(context).getUid());
		params.put("sessionid", App.loadAccount(context).getSessionid());
		params.put("liveId", liveId);
		params.put("mobile", App.loadAccount(context).getTel());
		VolleyHttpUtil.sendPostRequest(context, context.getClass().getSimpleName(), App.baseUrl + "/zypublicclass/subscribeliveclass", "预约直播公开课", params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						try {
							JSONObject result = new JSONObject(s);
							// This endpoint reports success through errcode, while
							// fetchFreeLiveCourse reads code. optInt yields 0 when errcode is
							// absent.
							int errcode = result.optInt("errcode");
							String errmsg = result.optString("errmsg");
							if (errcode == 0) {
								// Marking the entry subscribed and raising its count, then calling
								// notifyDataSetChanged, makes getView rebind the row into the
								// subscribed branch.
								list.get(position).setIsSubscribe("1");
								list.get(position).setSubNum(list.get(position).getSubNum() + 1);
								notifyDataSetChanged();
								showReservationDialog(liveId);
							}else {
								// A non-zero errcode still opens the reservation dialog, the same
								// as a success.
								showReservationDialog(liveId);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A network failure only shows a toast and leaves the list unchanged.
						Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();

					}
				});
	}
}
