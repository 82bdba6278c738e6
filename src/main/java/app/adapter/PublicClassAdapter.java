/*
 * Shows a list of public classes, where each row has a lecturer avatar, a schedule, a title, a
 * state label, and one action control. In mode "1" the state comes from comparing the current time
 * with the class's start and end; in any other mode the row always shows the replay state. Taps go
 * through handleItemAction. A booking sends a QR-code request and a booking request, and both
 * replies write bookingTitle, qrCodeUrl and miniAddress. A successful booking marks the row as
 * booked, redraws the list, and opens the QR dialog built from those fields. Joining or replaying
 * passes the row's channel, type, course id and title to LiveRoomLoader.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.bean.PublicClassData;
import com.prisavan.view.CircleNetworkImage;
import com.igexin.sdk.PushManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.CustomToast;
import app.util.DebouncedClickListener;
import app.util.LiveRoomLoader;
import app.util.MiniProgramLauncher;
import app.util.TryLoginDialog;
import app.util.VolleyHttpUtil;
import app.dialog.CustomDialog;

public class PublicClassAdapter extends BaseAdapter {
	public Context context;
	public List<PublicClassData.ListBean> items;

	/**
	 * The QR and booking replies write the last three fields, and showQrDialog reads them, so they
	 * hold the most recent values received for any row.
	 */
	public String mode="1", bookingTitle, qrCodeUrl, miniAddress;//1 直播 2 回放

	public LayoutInflater inflater;

	public PublicClassAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context=context;
	}


	/**
	 * Replaces the list and the mode in one step and redraws, so rows are never bound with one
	 * mode's list under the other mode's layout.
	 */
	public void setData(List<PublicClassData.ListBean> items, String mode) {
		this.items = items;
		this.mode=mode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final PublicClassViewHolder viewHolder;
		View parent = view;
		if (parent == null) {
			viewHolder = new PublicClassViewHolder();
			parent = inflater.inflate(R.layout.adapter_public_class, null);
			viewHolder.teacher_icon = (CircleNetworkImage) parent
					.findViewById(R.id.id_image);
			viewHolder.time = (TextView) parent.findViewById(R.id.id_tv_time);
			viewHolder.stateTv = parent
					.findViewById(R.id.id_tv_state);
			viewHolder.action_icon
					= parent.findViewById(R.id.id_to_state_image);
			viewHolder.action_tv
					= parent.findViewById(R.id.id_to_state_tv);
			viewHolder.content_tv
					= parent.findViewById(R.id.id_tv_content);
			viewHolder.teacher_tv
					= parent.findViewById(R.id.id_tv_teacher);

			parent.setTag(viewHolder);
		} else {
			viewHolder = (PublicClassViewHolder) parent.getTag();
		}

		//默认图片
		viewHolder.teacher_icon.setErrorImageResId(R.mipmap.main_icon_my_normal);
		//不为空加载头像
		if (items.get(i).getTeachericon() != null && !items.get(i).getTeachericon().isEmpty()) {
			viewHolder.teacher_icon.setImageUrl(items.get(i).getTeachericon(),
					App.imageLoader);
		} else {
			// With no avatar URL, the image URL is still reset to null rather than left as the
			// recycled row had it.
			viewHolder.teacher_icon.setImageUrl(null, App.imageLoader);
		}

		//直播日期和课程时间
		if (items.get(i).getLiveday() != null && !items.get(i).getLiveday().isEmpty()
				&& items.get(i).getLiveDuration() != null && !items.get(i).getLiveDuration().isEmpty()) {
			 // Both the day and the duration must be present; otherwise the text is cleared so a
			 // recycled row shows no old schedule.
			 String time=items.get(i).getLiveday()+" "+items.get(i).getLiveDuration();
			viewHolder.time.setText(time);
		} else {
			viewHolder.time.setText("");
		}

		if (items.get(i).getTeacher() != null && !items.get(i).getTeacher().isEmpty()) {
			 String teacher="讲师:"+items.get(i).getTeacher();
			viewHolder.teacher_tv.setText(teacher);
		} else {
			viewHolder.teacher_tv.setText("");
		}

		if (items.get(i).getTitle() != null && !items.get(i).getTitle().isEmpty()) {
			viewHolder.content_tv.setText(items.get(i).getTitle());
		} else {
			viewHolder.content_tv.setText("");
		}

		// The current time is formatted to text only so that isBefore can parse it again beside
		// the server's start and end strings; the comparison itself is made on parsed dates.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());

		// Example with start 10:00:00 and end 11:00:00 on the same day: a bind at 09:59:00 gives
		// the booking state. A bind at exactly 10:00:00 or at 10:30:00 gives the live state,
		// because isBefore is strict. A bind at 11:00:00 or later gives the ended state with a
		// replay button. When either time is missing, this branch sets no state views at all.
		if (mode.equals("1")) {
			if (items.get(i).getStartTime() != null && !items.get(i).getStartTime().isEmpty()
					&& items.get(i).getEndTime() != null && !items.get(i).getEndTime().isEmpty()) {
				if (isBefore(formatter.format(curDate),items.get(i).getStartTime())) {
					//预约中
					viewHolder.stateTv.setText("预约中");
					viewHolder.stateTv.setTextColor(context.getResources().getColor(R.color.gef584f));
					viewHolder.stateTv.setCompoundDrawablesWithIntrinsicBounds(context.
							getResources().getDrawable(R.mipmap.class_time), null, null, null);//图标
					// An isBook of "1" shows a text button that only reports the existing booking.
					// Any other non-empty value shows an icon that starts a booking. A missing
					// value hides both controls.
					if (items.get(i).getIsBook() != null && !items.get(i).getIsBook().isEmpty()) {
						if (items.get(i).getIsBook().equals("1")) {
							viewHolder.action_icon.setVisibility(View.GONE);
							viewHolder.action_tv.setVisibility(View.VISIBLE);
							viewHolder.action_tv.setText("已预约");
							viewHolder.action_tv.setTextColor(context.getResources().getColor(R.color.gef584f));
							viewHolder.action_tv.setBackground(context.getResources().getDrawable(R.drawable.shape_class_bg));
							// Listeners are replaced on every bind, so the captured index i always
							// matches the item this row currently shows.
							viewHolder.action_tv.setOnClickListener(new DebouncedClickListener() {
								@Override
								public void onDebouncedClick(View v) {
									handleItemAction("2", i);
								}
							});
						} else {
							//未预约
							viewHolder.action_tv.setVisibility(View.GONE);
							viewHolder.action_icon.setVisibility(View.VISIBLE);
							viewHolder.action_icon.setImageResource(R.mipmap.class_tip);
							viewHolder.action_icon.setOnClickListener(new DebouncedClickListener() {
								@Override
								public void onDebouncedClick(View v) {
									handleItemAction("1", i);
								}
							});
						}
					} else {
						viewHolder.action_tv.setVisibility(View.GONE);
						viewHolder.action_icon.setVisibility(View.GONE);
					}
				} else if (!isBefore(formatter.format(curDate),items.get(i).getStartTime())
						&& isBefore(formatter.format(curDate),items.get(i).getEndTime())) {
					//播放中
					viewHolder.action_tv.setVisibility(View.GONE);
					viewHolder.action_icon.setVisibility(View.VISIBLE);
					viewHolder.action_icon.setImageResource(R.mipmap.class_away);
					viewHolder.stateTv.setText("直播中");
					viewHolder.stateTv.setTextColor(context.getResources().getColor(R.color.gfec834));
					viewHolder.stateTv.setCompoundDrawablesWithIntrinsicBounds(context.getResources().
							getDrawable(R.mipmap.class_bofang), null, null, null);//图标
					// Live and ended rows both send action "3", so joining a live class and
					// watching a replay take the same path.
					viewHolder.action_icon.setOnClickListener(new DebouncedClickListener() {
						@Override
						public void onDebouncedClick(View v) {
							handleItemAction("3", i);
						}
					});

				} else {
					//直播结束
					//复播
					viewHolder.stateTv.setText("已结束");
					viewHolder.stateTv.setTextColor(context.getResources().getColor(R.color.gef584f));
					viewHolder.stateTv.setCompoundDrawablesWithIntrinsicBounds(context.getResources().
							getDrawable(R.mipmap.class_end), null, null, null);//图标
					viewHolder.action_icon.setVisibility(View.GONE);
					viewHolder.action_tv.setVisibility(View.VISIBLE);
					viewHolder.action_tv.setText("观看回放");
					viewHolder.action_tv.setTextColor(context.getResources().getColor(R.color.white));
					viewHolder.action_tv.setBackground(context.getResources().getDrawable(R.drawable.shape_class_replay));
					viewHolder.action_tv.setOnClickListener(new DebouncedClickListener() {
						@Override
						public void onDebouncedClick(View v) {
							handleItemAction("3", i);
						}
					});

				}
			}
		} else {
			//直播结束
			//复播
			viewHolder.stateTv.setText("已结束");
			// For any mode other than "1", every row is shown as ended with a replay button,
			// whatever its start and end times.
			viewHolder.stateTv.setTextColor(context.getResources().getColor(R.color.gef584f));
			viewHolder.stateTv.setCompoundDrawablesWithIntrinsicBounds(context.getResources().
					getDrawable(R.mipmap.class_end), null, null, null);//图标
			viewHolder.action_icon.setVisibility(View.GONE);
			viewHolder.action_tv.setVisibility(View.VISIBLE);
			viewHolder.action_tv.setText("观看回放");
			viewHolder.action_tv.setTextColor(context.getResources().getColor(R.color.white));
			viewHolder.action_tv.setBackground(context.getResources().getDrawable(R.drawable.shape_class_replay));
			viewHolder.action_tv.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					handleItemAction("3", i);
				}
			});

		}

		return parent;
	}

	/**
	 * Maps the action codes sent by the row controls: "1" books the class, "2" only reports that
	 * it is already booked, and "3" opens the live or replay room. Any other code does nothing.
	 * While App.isDebugBuild is set, every action shows the try-login dialog instead.
	 */
	public final void handleItemAction(String action, int i) {
		if (!App.isDebugBuild){
			switch (action) {
				case "1"://预约
					// The two requests are sent one after the other without waiting, so either
					// reply may arrive first. Any title, qrCodeUrl or miniAddress present in the
					// booking reply overwrites what the QR reply stored.
					requestQrCode(items.get(i).getChannelNumber());
					requestBooking(items.get(i).getChannelNumber(), i);
					break;
				case "2"://已预约
				CustomToast.makeToast(context, "您已预约过此课程", Toast.LENGTH_SHORT).show();
				break;
				case "3"://回放/播放
					// The cast needs the adapter to have been built with a BaseApiActivity
					// context; a new loader is created for each tap.
					LiveRoomLoader liveRoomLoader = new LiveRoomLoader((BaseApiActivity) context,
							items.get(i).getChannelNumber(),
							items.get(i).getType(), items.get(i).getCourseId(), items.get(i).getTitle());
					liveRoomLoader.reloadVideoCode();
					break;
			}
		}else {
			TryLoginDialog.showTryLoginDialog(context);
		}
	}

	/**
	 * Parses both strings with the single-space pattern and returns true only when timeA is
	 * strictly earlier than timeB. Equal times give false. A string that fails to parse also gives
	 * false, after its stack trace is printed.
	 */
	public boolean isBefore(String timeA, String timeB) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		boolean isBefore = false;
		try {
			isBefore = sdf.parse(timeA).before(sdf.parse(timeB));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isBefore ? true : false;
	}

	/**
	 * Posts the booking for one channel with: the account's session and uid, the selected category
	 * id (empty when no home course is selected), the push client id or the package name when
	 * there is none, and the market name. A reply goes to handleBookingResponse with the row
	 * index; a network error only shows a toast.
	 */
	public final void requestBooking(String channelNumber, int i) {
		HashMap<String, String> params = new HashMap<>();
		params.put("sessionid", App.loadAccount(context).getSessionid());
		params.put("uid", App.loadAccount(context).getUid());
		params.put("categoryId", App.loadSelectedCategory().homeSelectCourse != null ?
				String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()) : "");
		if (PushManager.getInstance().getClientid(context) != null) {
			params.put("cid", PushManager.getInstance().getClientid(context));
		} else {
			params.put("packageName", "cn.talnono");
		}
		params.put("market", App.channelName);
		params.put("channelNumber", channelNumber);
		params.put("from", "androidapp");

		VolleyHttpUtil.sendPostRequest(context,
				getClass().getSimpleName(), App.baseUrl + "/index/addLiveBooking", "添加直播预约", params,
				response -> handleBookingResponse(i,response),
				new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						CustomToast.makeToast(context, context.getString(R.string.network_error),
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Requests QR-code info for a channel with type fixed at "2". parseQrInfo stores the result,
	 * and a network error only shows a toast.
	 */
	public final void requestQrCode(String channelNumber)  {
		HashMap<String, String> params = new HashMap<>();
		params.put("categoryId", App.loadSelectedCategory().homeSelectCourse != null ?
				String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()) : "");
		params.put("market", App.channelName);
		params.put("channelNumber", channelNumber);
		params.put("type", "2");
		VolleyHttpUtil.sendPostRequest(context,
				getClass().getSimpleName(), App.baseUrl + "/fanli/getQrCode","【推荐有礼】app获取免费领课二维码", params,
				response -> parseQrInfo(response),
				new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						CustomToast.makeToast(context, context.getString(R.string.network_error),
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * optInt gives 0 when errcode is absent, so a reply without errcode counts as success. Only
	 * keys present in the reply overwrite fields, so absent keys keep earlier values. A malformed
	 * body is printed and otherwise ignored.
	 */
	private void parseQrInfo(String response)  {
		try {
			JSONObject jsonObject=new JSONObject(response);
			int errcode = jsonObject.optInt("errcode");
			if (errcode == 0) {
				if (jsonObject.has("title"))
					bookingTitle = jsonObject.optString("title");

				if (jsonObject.has("qrCodeUrl"))
					qrCodeUrl = jsonObject.optString("qrCodeUrl");

				if (jsonObject.has("miniAddress"))
					miniAddress = jsonObject.optString("miniAddress");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the dialog from the stored fields. State "2" shows the linear block and hides the
	 * relative one; any other state shows the reverse. The remote QR image is requested only when
	 * a qrCodeUrl is stored.
	 */
	public final void showQrDialog(String state) {

		View view = inflater.inflate(R.layout.dialog_public_class, null);

		RelativeLayout rlView = view.findViewById(R.id.id_rl);
		LinearLayout llView = view.findViewById(R.id.id_ll);
		TextView know = view.findViewById(R.id.text_know);
		TextView submit = view.findViewById(R.id.id_public_number);
		NetworkImageView qr=view.findViewById(R.id.id_code);
		qr.setDefaultImageResId(R.mipmap.public_code);
		if (qrCodeUrl != null && !qrCodeUrl.isEmpty())
			qr.setImageUrl(qrCodeUrl,
				App.imageLoader);
		if (state.equals("2")) {
			rlView.setVisibility(View.GONE);
			llView.setVisibility(View.VISIBLE);
		} else {
			rlView.setVisibility(View.VISIBLE);
			llView.setVisibility(View.GONE);
		}

		// The dialog is shown before its listeners are attached; the close button and the two
		// other buttons each dismiss it.
		CustomDialog dialog = new CustomDialog(context, 0, 0,
				view, R.style.MyDialogStyle);
		dialog.show();

		view.findViewById(R.id.id_close).setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				dialog.dismiss();
			}
		});

		know.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				dialog.dismiss();
			}
		});

		//关注公众号
		submit.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				// The mini program opens only when a miniAddress has been stored; the dialog
				// closes in either case.
				if (miniAddress != null && !miniAddress.isEmpty()) {
					MiniProgramLauncher.launchMiniProgram((BaseApiActivity) context, miniAddress, null);
				}
				dialog.dismiss();
			}
		});
	}


	/**
	 *  解析添加课程预约
	 * */
	private void handleBookingResponse(int i, String response) {
		// On success the row is marked as booked and redrawn, and the dialog fields are refreshed
		// from the reply. A dialog then opens for state "0", "1" or "2"; any other state opens
		// none. A toast follows with the server's errmsg or a default success or failure text, but
		// no toast appears when the body fails to parse.
		try {
			JSONObject jsonObject = new JSONObject(response);
			int errcode = jsonObject.optInt("errcode");
			String errmsg = "";
			if (jsonObject.has("errmsg"))
				errmsg = jsonObject.optString("errmsg");
			String state = "0";
			if (jsonObject.has("state"))
				state = jsonObject.optString("state");

			if (errcode == 0) {
				if (errmsg.isEmpty())
					errmsg = "预约成功";
				// Once marked as booked, the row rebinds with the text button, whose tap only
				// reports the booking, so no second booking request is sent from this row.
				items.get(i).setIsBook("1");
				notifyDataSetChanged();

				if (jsonObject.has("title"))
					bookingTitle = jsonObject.optString("title");

				if (jsonObject.has("qrCodeUrl"))
					qrCodeUrl = jsonObject.optString("qrCodeUrl");

				if (jsonObject.has("miniAddress"))
					miniAddress = jsonObject.optString("miniAddress");

				// A missing state defaults to "0", which opens the same layout as state "1".
				if (state.equals("0")) {
					showQrDialog("1");
				} else if (state.equals("1")) {
					showQrDialog(state);
				} else if (state.equals("2")) {
					showQrDialog(state);
				}
			} else {
				if (errmsg.isEmpty())
					errmsg = "预约失败";
			}

			CustomToast.makeToast(context,errmsg,Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds one row's child views, which are looked up once when the row is inflated.
	 */
	public class PublicClassViewHolder {
		public CircleNetworkImage teacher_icon;
		public TextView time, teacher_tv, content_tv, stateTv, action_tv;
		public ImageView action_icon;
	}
}
