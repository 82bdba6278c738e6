/*
 * Handles entry into a course and the agreement checks around it through Cloud API requests. Each
 * reply is URL-decoded JSON that carries an errcode. setCourseAndMode maps a mode to courseType
 * and calls enterCourse. For type 99, enterCourse opens a relearn screen; otherwise it resolves a
 * category id, from the current exam or /course/selectioncenter, and requests that category's
 * courses. Separately, checkCourse calls /checkcourse_v9 and keeps the reply as
 * HomeFragment.homeConfig. It then calls /checksupplement_v2, whose reply becomes the
 * HomeFragment.commonConfig that startSignAgreementIfNeeded reads.
 */
package app.util;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.prisavan.App;
import com.prisavan.activities.SignAgreementAct;
import com.prisavan.bean.Course;
import com.prisavan.bean.Exam;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.HomeFragment;
import cn.talnono.main.MainAct;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import cn.talnono.pc.DefaultCommodityFetcher;
import cn.talnono.pc.SubmitRestudyInfo;
import cn.talnono.view.BaseDialog;
import cn.talnono.view.LoadingDialog;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;

import java.net.URLDecoder;

import app.net.CloudApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseEntryController {

	/**
	 * Lets a caller of fetchCategoryId receive the resolved id, instead of having the course list
	 * requested automatically.
	 */
	public interface CategoryIdListener {

		void onCategoryIdReady(String categoryId);
	}

	private BaseActivity activity;
	private Course course;
	private String categoryId;
	/**
	 * Main course id from enterCourse, compared with each "id" in the courselist reply. It is null
	 * when no main course is bound.
	 */
	private String courseId;
	/**
	 * Only setCourseAndMode sets this, and only to 1 when mode is 6.
	 */
	private int mode;
	/**
	 * Stays empty until setCourseAndMode maps a known mode. enterCourse compares it with "99".
	 */
	private String courseType = "";
	private CourseCheckCallback checkCallback;
	private ApiCallback callback;
	private SupplementCheckCallback supplementCallback;

	private int retryCount = 0;

	/**
	 * Handles the /getcoursebycategory_v3 reply. A non-zero errcode returns silently. An empty or
	 * missing courselist shows a message. Otherwise the entry whose id equals courseId is picked
	 * out, and a default commodity fetch is posted. The loading indicator is dismissed before any
	 * of this, on failure as well.
	 */
	private ApiCallback categoryCallback = new ApiCallback() {

		@Override
		public void onResponse(final ApiRequest request, ApiResponse response) {
			try {
				activity.dismissLoading();
				String responseString = CloudApiClient.readResponse(response, request);
				JSONObject jsonObject = new JSONObject(URLDecoder.decode(responseString, "utf-8"));
				int errcode = jsonObject.optInt("errcode");
				if (0 != errcode) {
					return;
				}
				JSONArray array = jsonObject.optJSONArray("courselist");
				if (array == null || array.length() <= 0) {
					activity.messageHandler.post(new Runnable() {

						@Override
						public void run() {
							activity.showMessage("暂无课程");
						}
					});
					return;
				}
				JSONArray arrayNED = new JSONArray();
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					String courseId = object.optString("id");
					if (TextUtils.equals(courseId, CourseEntryController.this.courseId)) {
						arrayNED.put(object);
						break;
					}
				}

				activity.messageHandler.post(new Runnable() {

					@Override
					public void run() {
						new DefaultCommodityFetcher(activity).fetchDefaultCommodity(null);
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
				activity.dismissLoading();
			}
		}

		@Override
		public void onFailure(ApiRequest request, Exception e) {
			activity.dismissLoading();
		}
	};

	private CategoryIdListener categoryListener;
	/**
	 * getCourseType checks these keys in this order, so earlier keys take priority.
	 */
	private static final String[] agreementKeys = { "needxieyi_tiku", "needxieyi_crosstalk", "needxieyi_jingjiang",
			"needxieyi_live", "needxieyi_xiti" };

	/**
	 * 获取考试所属的一级分类
	 */
	private ApiCallback examCategoryCallback = new ApiCallback() {

		// Scans each bigclass group's categorylist for a title equal to the current exam's title
		// and takes its id. The inner break only leaves the current group, so a match in a later
		// group overwrites an earlier one. With no match at all, categoryId keeps its previous
		// value.
		@Override
		public void onResponse(ApiRequest request, ApiResponse response) {
			activity.dismissLoading();
			JSONObject jsonObject = null;
			try {
				String responseString = CloudApiClient.readResponse(response, request);
				jsonObject = new JSONObject(URLDecoder.decode(responseString, "utf-8"));
				int errcode = jsonObject.optInt("errcode");
				if (0 != errcode) {
					return;
				}
				JSONArray array = jsonObject.optJSONArray("list");
				if (array == null || array.length() <= 0) {
					activity.dismissLoading();
					activity.messageHandler.post(new Runnable() {

						@Override
						public void run() {
							activity.showMessage("获取考试门类为空");
						}
					});
					return;
				}
				Exam category;
				JSONObject jsonObject2 = null;
				JSONArray jsonArray = null;
				for (int i = 0; i < array.length(); i++) {
					category = new Exam();
					jsonObject2 = array.optJSONObject(i);
					category.setTitle(jsonObject2.optString("bigclass"));
					jsonArray = jsonObject2.optJSONArray("categorylist");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int j = 0; j < jsonArray.length(); j++) {
							jsonObject2 = jsonArray.optJSONObject(j);
							if (jsonObject2.optString("title").equals(MainAct.currentExam.getTitle())) {
								categoryId = jsonObject2.optString("id");
								break;
							}
						}
					}
				}
				// Without a listener, the course request is posted to the messageHandler. A
				// listener is instead called directly on this callback.
				if (categoryListener == null) {
					activity.messageHandler.post(new Runnable() {

						@Override
						public void run() {
							requestCoursesByCategory(categoryId);
						}
					});
				} else {
					categoryListener.onCategoryIdReady(categoryId);
				}
			} catch (Exception e) {
				e.printStackTrace();
				activity.dismissLoading();
			}
		}

		@Override
		public void onFailure(ApiRequest request, Exception e) {
			activity.dismissLoading();
		}

	};

	/**
	 * True from checkCourse until the supplement check ends. The dialog variables in checkCourse
	 * and checkSupplement share this name, which is why checkSupplement reaches the flag through
	 * CourseEntryController.this.
	 */
	private boolean loading = false;

	public CourseEntryController(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * 有补充协议时打开签署页面
	 * @return 已打开签署页面时返回false，否则返回true
	 */
	public static boolean startSignAgreementIfNeeded(BaseActivity activity) {
		// SupplementCheckCallback stores commonConfig only for errcode 0 outside free mode and
		// clears it otherwise. A present config therefore opens the agreement screen. The whole
		// config goes over as a JSON string extra, and the result returns with request code
		// 0x7ffe.
		if (null != HomeFragment.commonConfig) {
			int errCode = HomeFragment.commonConfig.optInt("errcode");
			if (errCode == 0) {
				Intent intent = new Intent(activity, SignAgreementAct.class);
				intent.putExtra("jsonObject", HomeFragment.commonConfig.toString());
				intent.putExtra("isSingleBuy", true);
				activity.startActivityForResult(intent, 0x7ffe);
				return false;
			}
		}
		return true;
	}

	/**
	 * 进入课程：courseType为99时单独处理，其余先获取分类ID再请求课程
	 */
	public void enterCourse() {
		// Type 99 skips the loading indicator and the category lookup. The three listed category
		// ids go to RelearnCourse; any other category opens SubmitRestudyInfo with the course
		// attached.
		if (courseType.equals("99")) {
			if (TextUtils.equals("1162", course.getCategoryid()) || TextUtils.equals("1016", course.getCategoryid()) || TextUtils.equals("1210", course.getCategoryid())) {
				RelearnCourse re = new RelearnCourse(activity);
				re.checkAndRelearn(course);
			}else{
				Intent intent2 = new Intent(activity,SubmitRestudyInfo.class);
				intent2.putExtra("course", course);
				activity.startActivity(intent2);
			}
			return;
		}
		
		activity.showLoading(false);
		Course mainCourse = App.getInstance().course;
		final String cateid = (mainCourse != null) ? String.valueOf(mainCourse.getCourseId()) : null;// 未绑定主身份则置为null
		// No listener is passed, so the chain ends in requestCoursesByCategory and then
		// categoryCallback.
		activity.messageHandler.post(new Runnable() {

			@Override
			public void run() {
				//categoryId为空后从另外的地方拿到
				fetchCategoryId(cateid, null);
			}
		});

	}

	/**
	 * Overwrites courseId and the listener on each call because both callbacks read these fields.
	 * A non-empty current exam id is used as is, with no request. Otherwise the id comes from
	 * examCategoryCallback.
	 */
	public void fetchCategoryId(String courseId, CategoryIdListener listener) {
		this.courseId = courseId;
		categoryListener = listener;
		if (!TextUtils.isEmpty(MainAct.currentExam.getId())) {
			categoryId = MainAct.currentExam.getId();
			if (listener == null) {
				activity.messageHandler.post(new Runnable() {

					@Override
					public void run() {
						requestCoursesByCategory(categoryId);
					}
				});
			} else {
				listener.onCategoryIdReady(categoryId);
			}
			return;
		}
		// 1.请求考试门类和所属的课程列表
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/course/selectioncenter");
		request.addParam("type", "multipleclasses", ParamPosition.BODY, false);
		CloudApiClient.getInstance().sendRequest(request, examCategoryCallback);
	}

	public void setCourseAndMode(Course course, int mode) {
		this.course = course;
		// A null argument falls back to the app's main course.
		if (this.course == null) {
			this.course = App.getInstance().course;
		}
		// Example: mode 6 gives courseType "2,6" and sets the mode field to 1. Mode 2 gives
		// "1,2,6". An unlisted mode such as 0 leaves courseType as it was.
		if (mode == 1 || mode == 3 || mode == 6) {
			if (mode == 6) {
				this.mode = 1;
			}
			courseType = "2,6";
		} else if (mode == 2) {
			courseType = "1,2,6";
		} else if (mode == 4) {
			courseType = "6";
		} else if (mode == 5) {
			courseType = "7";
		} else if (mode == 99) {
			courseType = "99";
		}

		enterCourse();
	}

	private void requestCoursesByCategory(final String categoryId) {
		// 2.根据CategoryId来获取课程
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/getcoursebycategory_v3");
		request.addParam("categoryid", categoryId, ParamPosition.BODY, false);
		CloudApiClient.getInstance().sendRequest(request, categoryCallback);
	}

	/**
	 * 检查当前课程，成功后继续查询补充协议
	 */
	public void checkCourse(ApiCallback callback) {
		loading = true;
		this.callback = callback;
		Course course = App.getInstance().course;
		// Without a bound course, neither request is sent and the given callback is never invoked.
		if (course == null) {
			loading = false;
			return;// 未绑定考试身份不提示是否有补充协议
		}
		// This local dialog shadows the flag. It is handed to CourseCheckCallback and then reused
		// and re-shown by checkSupplement.
		LoadingDialog loading = LoadingDialog.create(activity);
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/checkcourse_v9");
		request.addParam("sessionid", App.getAccount(activity).getSessionid(), ParamPosition.BODY, false);
		request.addParam("uid", App.getAccount(activity).getUid(), ParamPosition.BODY, false);
		request.addParam("courseid", String.valueOf(course.getCourseId()), ParamPosition.BODY, false);
		request.addParam("ip", NetworkUtils2.getIpAddress(), ParamPosition.BODY, false);
		checkCallback = new CourseCheckCallback(loading);
		if (loading != null) {
			loading.setCancelable(false);
			loading.show();
		}
		CloudApiClient.getInstance().sendRequest(request, checkCallback);

	}

	private class CourseCheckCallback implements ApiCallback {

		private LoadingDialog dialog;

		public CourseCheckCallback(LoadingDialog loading) {
			dialog = loading;
		}

		public void dismissDialog() {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		public void onFailure(ApiRequest request, Exception e) {
			// Only closes the dialog; the stored callback is reached from onResponse alone.
			dismissDialog();
		}

		@Override
		public void onResponse(ApiRequest request, ApiResponse response) {
			dismissDialog();
			try {
				String responseString = CloudApiClient.readResponse(response, request);
				JSONObject jsonObject;
				jsonObject = new JSONObject(URLDecoder.decode(responseString, "utf-8"));
				final int errCode = jsonObject.optInt("errcode");
				final String errMsg = jsonObject.optString("errmsg");
				if (0 == errCode) {
					// homeConfig has to be stored before checkSupplement runs, because
					// getCourseType reads the agreement keys from it.
					HomeFragment.homeConfig = jsonObject;
					activity.messageHandler.post(new Runnable() {

						@Override
						public void run() {
							checkSupplement(dialog);
						}
					});
				} else {
					// Codes 40052 and 40006 both show a confirm dialog whose button opens
					// ShortMessageLoginActivity and finishes all activities. For 40006 a re-login
					// hint is appended to the server message. Other non-zero codes show nothing.
					if (40052 == errCode) {
						activity.messageHandler.post(new Runnable() {

							@Override
							public void run() {
								activity.showConfirmDialog(errMsg, new BaseDialog.ButtonCallback() {

									@Override
									public void onButtonClick(int btnIndex, View view) {
										activity.startActivity(new Intent(activity, ShortMessageLoginActivity.class));
										App.finishAllActivities();
									}
								});
							}
						});
					} else if (40006 == errCode) {
						activity.messageHandler.post(new Runnable() {

							@Override
							public void run() {
								activity.showConfirmDialog(errMsg + ",请重新登录", new BaseDialog.ButtonCallback() {

									@Override
									public void onButtonClick(int btnIndex, View view) {
										activity.startActivity(new Intent(activity, ShortMessageLoginActivity.class));
										App.finishAllActivities();
									}
								});
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after every response, including error codes and parse failures. It does not
			// wait for the posted supplement check.
			if (callback != null) {
				callback.onResponse(request, response);
			}
		}
	}

	/**
	 * 这个课程是否有补充协议的查询
	 */
	private void checkSupplement(LoadingDialog loading) {
		Course course = App.getInstance().course;
		// A missing course closes the dialog carried over from the course check and ends the chain
		// here.
		if (course == null) {
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			CourseEntryController.this.loading = false;
			return;// 未绑定考试身份不提示是否有补充协议
		}
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/checksupplement_v2");
		request.addParam("sessionid", App.getAccount(activity).getSessionid(), ParamPosition.BODY, false);
		request.addParam("uid", App.getAccount(activity).getUid(), ParamPosition.BODY, false);
		request.addParam("courseid", String.valueOf(course.getCourseId()), ParamPosition.BODY, false);
		// The coursetype sent here comes from homeConfig via getCourseType, not from the
		// courseType field.
		request.addParam("coursetype", getCourseType(), ParamPosition.BODY, false);
		supplementCallback = new SupplementCheckCallback(loading);
		if (loading != null) {
			// The call to show is wrapped so that an exception from it does not stop the request
			// from being sent.
			try {
				loading.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		CloudApiClient.getInstance().sendRequest(request, supplementCallback);
	}

	/**
	 * Ends the check chain by setting or clearing HomeFragment.commonConfig and clearing the
	 * loading flag on every response.
	 */
	private class SupplementCheckCallback implements ApiCallback {

		private LoadingDialog dialog;

		public SupplementCheckCallback(LoadingDialog loading) {
			dialog = loading;
		}

		@Override
		public void onFailure(ApiRequest request, Exception e) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		public void onResponse(ApiRequest request, ApiResponse response) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				String responseString = CloudApiClient.readResponse(response, request);
				JSONObject jsonObject;
				jsonObject = new JSONObject(URLDecoder.decode(responseString, "utf-8"));
				int errCode = jsonObject.optInt("errcode");
				// Free mode always clears the config, so no agreement screen opens even when the
				// server reports success.
				if (0 == errCode && !HomeFragment.isFreeMode) {
					HomeFragment.commonConfig = jsonObject;
				} else {
					HomeFragment.commonConfig = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				HomeFragment.commonConfig = null;
			}
			// This class has no field of its own with this name, so this clears the controller's
			// flag.
			loading = false;
		}

	}

	/**
	 * 从homeConfig中取第一个非空的协议字段值作为coursetype
	 */
	private String getCourseType() {
		// Example: with homeConfig {"needxieyi_tiku":"","needxieyi_live":"3"}, the empty tiku
		// value is skipped and "3" is returned. A null homeConfig, or no key with a non-empty
		// value, gives "".
		String tempCourseType = "";
		JSONObject jsonObject = HomeFragment.homeConfig;
		if (jsonObject != null) {
			for (String key : agreementKeys) {
				if (jsonObject.has(key)) {
					tempCourseType = jsonObject.optString(key);
					if (!TextUtils.isEmpty(tempCourseType)) {
						break;
					}
				}
			}
		}
		return tempCourseType;
	}
}
