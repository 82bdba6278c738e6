/*
 * Shows one purchasable course and lets the user pick subjects and a class type, then place an
 * order. On creation it asks for the account balance (request code 4) and the commodity detail
 * (request code 5); onJsonResult parses a successful detail with Gson into courseDetails and sends
 * handler message 1 on the first load or 2 afterwards, and onMessage fills the views from it. The
 * two selection dialogs share courseList, banxingList, selectedCourse, selectedBanxing,
 * selectedCount and isMultiSelect with the fill methods and with submitOrder. A single subject or
 * a class-type change requests the detail again by class-type id, while several subjects multiply
 * the unit price locally. Buying posts the order, opens the order screen for a result, and
 * finishes this screen when that screen returns.
 */
package cn.talnono.pc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.domain.Banxinglist;
import cn.talnono.domain.Courselist;
import cn.talnono.domain.PurchaseCourseDetails;
import cn.talnono.main.BaseActivity;
import cn.talnono.view.BaseDialog;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;

import app.net.CloudApiClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import app.util.HtmlUtils;
import app.util.AppUtils;

/**
 * 课程详情页
 *
 */
public class PurchaseOfCourseDetailsAct extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Views cached by bindViews; every fill method writes into them, so they must be bound before
	 * a detail response is handled.
	 */
	private NetworkImageView coverImage;
	private TextView titleText;
	private TextView priceText;
	private TextView costPriceText;

	/**
	 * Bottom-bar copies of the two prices, kept in step with priceText and costPriceText by every
	 * fill method.
	 */
	private TextView bottomPriceText;
	private TextView bottomCostPriceText;
	private TextView subjectsText;
	private TextView classTypeText;
	
	private ListView classTypeListView;
	private ListView subjectListView;
	
	/**
	 * Class types of the current subject, reassigned by the fill methods and
	 * reloadSelectedBanxing; the class-type dialog's adapter wraps this list.
	 */
	private List<Banxinglist> banxingList;
	private List<Courselist> courseList;
	
	private ClassTypeAdapter classTypeAdapter;
	private CourseSubjectAdapter subjectAdapter;
	
	private ImageView backImage;
	private WebView wapCourseDetailWeb;	
	private WebView courseContentWeb;	
	private TextView courseDetailLabel;
	
	/**
	 * Latest parsed detail response; replaced on each successful code-5 result, and its prices are
	 * overwritten in multi-subject mode.
	 */
	private PurchaseCourseDetails courseDetails;
	/**
	 * Subject whose class types are shown; set on first load from the "1" flag, then by the last
	 * tapped row in the subject dialog.
	 */
	private Courselist selectedCourse;
	/**
	 * Class type the order is placed for; matched by title against other subjects' class types
	 * when several subjects are chosen.
	 */
	private Banxinglist selectedBanxing;
	/**
	 * Number of subjects flagged "1" when the subject dialog was confirmed; multiplies the unit
	 * price in multi-subject mode, and confirming a class type resets it to 1.
	 */
	private int selectedCount;
	
	/**
	 * True until fillInitialDetails runs, so the first detail response is routed to message 1 and
	 * later ones to message 2.
	 */
	private boolean isFirstLoad;	
	/**
	 * Set by applySubjectSelection when more than one subject is flagged; chooses between the
	 * joined-id and single-id branches in submitOrder.
	 */
	private boolean isMultiSelect;
	private final int mode = 1;
	/**
	 * Order total sent with the purchase, computed in submitOrder from the unit price.
	 */
	private double totalPrice;
	/**
	 * Detail id taken from the launching intent's "commodityid" extra; if it is empty,
	 * requestCourseDetail sends nothing and the page stays unfilled.
	 */
	private String commodityId;

	public PurchaseOfCourseDetailsAct() {
		this.selectedCount = 0;
		this.isFirstLoad = true;
		this.isMultiSelect = false;
	}

	/**
	 * Handler entry point: message 1 runs the first fill, which also picks the default subject;
	 * message 2 refreshes after the user changes subject or class type.
	 */
	@Override
	public void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
			case 1: // 初始加载
				fillInitialDetails();
				break;
			case 2: // 单科切换
				fillDetailsFromSelection();
				break;
		}
	}
	
	/** * Fill details shown when user re-selects subject/class */
	private void fillDetailsFromSelection() {
		// Spaces in the cover address become %20 before loading, so "a b.jpg" is requested as
		// "a%20b.jpg".
		coverImage.setImageUrl(
				courseDetails.getCover().replaceAll(" ", "%20"),
				App.imageLoader);
		titleText.setText(courseDetails.getTitle());
		priceText.setText("优惠价 ¥" + AppUtils.format2Decimals(courseDetails.getPrice()));
		SpannableString ssPrice = new SpannableString("原价 ¥" + AppUtils.format2Decimals(courseDetails.getCostprice()));
		// The span covers the whole string, from 0 to its length, so both the label and the amount
		// are struck through.
		ssPrice.setSpan(new StrikethroughSpan(), 0, ssPrice.length(),
		Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		costPriceText.setText(ssPrice);
		bottomPriceText.setText("¥" + AppUtils.format2Decimals(courseDetails.getPrice()));
		SpannableString ssCostPrice = new SpannableString("¥" + AppUtils.format2Decimals(courseDetails.getCostprice())); // 添加删除线
		ssCostPrice.setSpan(new StrikethroughSpan(), 0, ssCostPrice.length(),
		Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		bottomCostPriceText.setText(ssCostPrice);
		// Unlike the first fill, the subject text here comes from the subject the user already
		// chose, not from the response.
		subjectsText.setText(selectedCourse.getTitle());
		classTypeText.setText(courseDetails.getTitle());
		String content = null;
		String wapCourseDetailContent = null;
		content = HtmlUtils.formatHtml(courseDetails.getCoursecontent());
		wapCourseDetailContent = HtmlUtils.formatHtml(courseDetails.getWap_coursedetail());
		// An empty course content leaves whatever the WebView last showed.
		if (!TextUtils.isEmpty(content)) {
			courseContentWeb.loadDataWithBaseURL("about:white",
			content, "text/html", "UTF-8", "");
		}
		if (!TextUtils.isEmpty(wapCourseDetailContent)) {
			courseDetailLabel.setVisibility(View.VISIBLE);
			wapCourseDetailWeb.setVisibility(View.VISIBLE);
			// Wraps the detail fragment in a full document with zero body margin, so images start
			// at the edge of the WebView.
			String style = "<html><head><style>img{width:100% important;}</style>"
			+ "</head><body style='margin:0;padding:0'>"
			+ wapCourseDetailContent
			+ "</body>" + "</html>";
			wapCourseDetailWeb.loadDataWithBaseURL("about:white",
			style, "text/html", "UTF-8", "");
		} else {
			courseDetailLabel.setVisibility(View.GONE);
			wapCourseDetailWeb.setVisibility(View.GONE);
		}
		// Re-points banxingList at the class types of the subject with the same title as the
		// chosen one; with duplicate titles, the last match wins.
		courseList = courseDetails.getCourselist();
		for (int i = 0; i < courseList.size(); i++) {
			if (TextUtils.equals(courseList.get(i).getTitle(), selectedCourse.getTitle())) {
				banxingList = courseList.get(i).getBanxinglist();
			}
		}
		if (selectedCourse == null) {
			banxingList = courseList.get(0).getBanxinglist();
			selectedCourse = courseList.get(0);
		}
		// Picks the class type whose title equals the detail title, the last one if several match,
		// falling back to the first entry; banxingList must therefore be non-empty.
		for (int i = 0; i < banxingList.size(); i++) {
			if (TextUtils.equals(banxingList.get(i).getTitle(), courseDetails.getTitle())) {
				selectedBanxing = banxingList.get(i);
			}
		}
		if (selectedBanxing == null) {
			selectedBanxing = banxingList.get(0);
		}
	}
	
	/** * Populate initial view with course detail data */
	private void fillInitialDetails() {
		// Same price and content rendering as fillDetailsFromSelection, but the body HTML is
		// formatted only when the raw field is non-empty.
		coverImage.setImageUrl(courseDetails.getCover().replaceAll(" ", "%20"), App.imageLoader);
		titleText.setText(courseDetails.getTitle());
		priceText.setText("优惠价 ¥" + AppUtils.format2Decimals(courseDetails.getPrice()));
		SpannableString ssPrice = new SpannableString("原价 ¥" + AppUtils.format2Decimals(courseDetails.getCostprice())); // 添加删除线
		ssPrice.setSpan(new StrikethroughSpan(), 0, ssPrice.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		costPriceText.setText(ssPrice);
		bottomPriceText.setText("¥" + AppUtils.format2Decimals(courseDetails.getPrice()));
		SpannableString ssCostPrice = new SpannableString("¥" +AppUtils.format2Decimals(courseDetails.getCostprice())); // 添加删除线
		ssCostPrice.setSpan(new StrikethroughSpan(), 0, ssCostPrice.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		bottomCostPriceText.setText(ssCostPrice);
		classTypeText.setText(courseDetails.getTitle());
		String content = null;
		String wapCourseDetailContent = null;
		if (!TextUtils.isEmpty(courseDetails.getCoursecontent())) {
			content = HtmlUtils.formatHtml(courseDetails.getCoursecontent());	
		}
		if (!TextUtils.isEmpty(courseDetails.getWap_coursedetail())) {
			wapCourseDetailContent = HtmlUtils.formatHtml(courseDetails.getWap_coursedetail());
		}
		if (!TextUtils.isEmpty(content)) {
			courseContentWeb.loadDataWithBaseURL("about:white", content, "text/html", "UTF-8", "");
		}
		if (!TextUtils.isEmpty(wapCourseDetailContent)) {
			courseDetailLabel.setVisibility(View.VISIBLE);
			wapCourseDetailWeb.setVisibility(View.VISIBLE);
			String style = "<html><head><style>img{width:100% important;}</style>"
					+ "</head><body style='margin:0;padding:0'>"
					+ wapCourseDetailContent + "</body>" + "</html>";
			wapCourseDetailWeb.loadDataWithBaseURL("about:white", style, "text/html", "UTF-8", "");
		} else {
			courseDetailLabel.setVisibility(View.GONE);
			wapCourseDetailWeb.setVisibility(View.GONE);
		}			
		courseList = courseDetails.getCourselist();
		// 默认加载
		for (int i = 0; i < courseList.size(); i++) {
			if (TextUtils.equals(courseList.get(i).getSelected(), "1")) {
				banxingList = courseList.get(i).getBanxinglist();
				selectedCourse = courseList.get(i);
			}
		}
		if (selectedCourse == null) {
			banxingList = courseList.get(0).getBanxinglist();
			selectedCourse = courseList.get(0);
		}
		for (int i = 0; i < banxingList.size(); i++) {
			if (TextUtils.equals(banxingList.get(i).getTitle(), courseDetails.getTitle())) {
				selectedBanxing = banxingList.get(i);
			}
		}
		if (selectedBanxing == null) {
			selectedBanxing = banxingList.get(0);
		}
		// Cleared here so any later detail response, such as one triggered by a dialog, goes
		// through message 2.
		isFirstLoad = false;
		subjectsText.setText(selectedCourse.getTitle());
	}
	
	/**
	 * Reload course details based on current selections
	 */
	private void reloadSelectedBanxing() {
		// Finds the chosen subject by title, then requests the detail of its class type whose
		// title matches selectedBanxing. When no title matches, reaching the last index requests
		// the first class type instead: with titles [A, B] and selected C, j=0 fails, j=1 is the
		// last index, so A's id is sent. An empty class-type list sends no request.
		for (int i = 0; i < courseList.size(); i++) {
			if (TextUtils.equals(courseList.get(i).getTitle(), selectedCourse.getTitle())) {
				banxingList = courseList.get(i).getBanxinglist();
				for (int j = 0; j < banxingList.size(); j++) {
					if (TextUtils.equals(banxingList.get(j).getTitle(), selectedBanxing.getTitle())) {
						requestCourseDetail(banxingList.get(j).getId());
						break;
					} else if (j == banxingList.size() - 1) {
						requestCourseDetail(banxingList.get(0).getId());
					}
				}
			}
		}
	}
	
	/**
	 * Update price information based on selected count
	 */
	private void updatePriceForCount() {
		// The unit prices are multiplied by the number of chosen subjects and cast to float, so
		// this text is not run through AppUtils. For example, 99.5 × 3 shows as 298.5.
		priceText.setText("优惠价 ￥" + (float) (courseDetails.getPrice() * selectedCount));
		// The bottom bar repeats the same two multiplied totals in shorter form.
		SpannableString ssPrice = new SpannableString("原价 ￥" + (float) (courseDetails.getCostprice() * selectedCount));
		ssPrice.setSpan(new StrikethroughSpan(), 0, ssPrice.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		costPriceText.setText(ssPrice);
		bottomPriceText.setText("￥" + (float) (courseDetails.getPrice() * selectedCount));
		SpannableString ssCostPrice = new SpannableString("￥" + (float) (courseDetails.getCostprice() * selectedCount));
		ssCostPrice.setSpan(new StrikethroughSpan(), 0, ssCostPrice.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		bottomCostPriceText.setText(ssCostPrice);
	}

	/**
	 * The balance request is sent before the views are bound; bindViews ends by requesting the
	 * detail, so listeners are set before any detail response is handled.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 App.registerActivity(this);	
		setContentView(R.layout.act_purchase_of_course_details);
		// 初始化页面
		commodityId = this.getIntent().getStringExtra("commodityid");	
		requestBalance();
		bindViews();
	}
	
	/** * Cache all child views from XML */
	private void bindViews() {
		coverImage = (NetworkImageView) findViewById(R.id.purchasecourese_details_image);
		titleText = (TextView) findViewById(R.id.banxing_title);
		priceText = (TextView) findViewById(R.id.text_price);
		costPriceText = (TextView) findViewById(R.id.text_costprice);
		bottomPriceText = (TextView) findViewById(R.id.text_price1);
		bottomCostPriceText = (TextView) findViewById(R.id.text_costprice1);
		subjectsText = (TextView) findViewById(R.id.text_subjects);
		classTypeText = (TextView) findViewById(R.id.text_class_type);
		backImage = (ImageView) findViewById(R.id.back_image);
		courseDetailLabel = (TextView) findViewById(R.id.text_course_detail);
		courseContentWeb = (WebView) findViewById(R.id.web);
		wapCourseDetailWeb = (WebView) findViewById(R.id.wap_coursedetail_web);
		wapCourseDetailWeb.getSettings().setJavaScriptEnabled(true);			
		wapCourseDetailWeb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wapCourseDetailWeb.setWebViewClient(new WebViewClient() {
		
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				injectImageScaleScript();	
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}	
		});
		backImage.setOnClickListener(this);
		findViewById(R.id.consulting).setOnClickListener(this);
		findViewById(R.id.buy_now).setOnClickListener(this);
		subjectsText.setOnClickListener(this);
		classTypeText.setOnClickListener(this);
			// 网络请求商品详细数据
		requestCourseDetail(commodityId);
	}
	
	/** * 请求用户账户余额 */	
	private void requestBalance() {
		// Sends the session and user id; the response comes back to onJsonResult under request
		// code 4.
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/mybalance");
	    request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
		request.addParam("uid", App.getAccount(appContext).getUid(),ParamPosition.BODY, false);
		requestApi(request, "api", 4, false);
	}

	/**
	 * Request codes match the calls in requestBalance (4) and requestCourseDetail (5).
	 */
	@Override 
	protected void onJsonResult(JSONObject obj, int requestCode) {
		switch (requestCode) {
		case 4: // 请求账户余额处理	
			App.getAccount(appContext).setBalance(obj.optDouble("balance"));
			// Only the integer part of bkgold is kept, for example "12.50" is split at the dot and
			// stored as 12.
			App.getAccount(appContext).setBkgold(Integer.parseInt(obj.optString("bkgold").split("\\.")[0]));
			break;
		case 5: // 课程详情显示
			// A response that is exactly an empty JSON object closes the page instead of filling
			// it.
			if (TextUtils.equals("{}", obj.toString())) {
				finish();
				return;
			}
			// optInt returns 0 when errcode is absent, so such a response is parsed as a success;
			// any other code is ignored silently.
			int errcode = obj.optInt("errcode");
			if (errcode == 0) {
				parseCourseDetails(obj);
				// The fill runs through messageHandler, and which message is sent depends on
				// whether the first fill has already happened.
				if (isFirstLoad)
					messageHandler.sendEmptyMessage(1);
				else
					messageHandler.sendEmptyMessage(2);
			} else
				return;
			break;
		}
	}
	

	/** * 网络请求商品详情 
	 * @param commodityId 课程Id */
	private void requestCourseDetail(final String commodityId) {	
		// Shared by the first load, the class-type dialog and reloadSelectedBanxing; every
		// response lands under request code 5.
		if (TextUtils.isEmpty(commodityId)) {
			return;
		}
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/course/commoditydetail");
		request.addParam("id", commodityId, ParamPosition.BODY, false);
		requestApiWithCode(request, "javaapi", 5);
	}
	
	
	/** * 解析商品详情数据 */
	private void parseCourseDetails(JSONObject obj){
		// Maps the whole response object onto PurchaseCourseDetails, replacing the previous
		// detail.
		Gson gson = new Gson();
		courseDetails = gson.fromJson(obj.toString(),PurchaseCourseDetails.class);
	}
	

	
	/**
	 * Back and buy act directly; the two text views open the bottom selection dialogs.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_image: // 返回
				finish();
				break;
			case R.id.consulting: // 拨打客服电话
				// Without the call permission, this tap only asks for it, so the confirm dialog
				// appears on a later tap once it is granted.
				if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					//动态申请权限  
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},1);  
				} else {
			
					showAlertDialogWithCancel(getString(R.string.app_alert),"是否呼叫电话 400-000-0000",
					getString(R.string.app_confirm),
					new BaseDialog.ButtonCallback() {
						// The call permission is checked before this dialog is built, so the
						// warning is suppressed here.
						@SuppressLint("MissingPermission")
						@Override
						public void onButtonClick(int which, View v) {
							String number = "4000000000";
							Intent intent = new Intent(Intent.ACTION_CALL);//直接拨打电话
							Uri data = Uri.parse("tel:" + number);
							intent.setData(data);
							startActivity(intent);
						}
					},getString(R.string.app_cancel),
					new BaseDialog.ButtonCallback() {
							@Override
							public void onButtonClick(int which, View v) {
							}
					});
				}
				break;
			case R.id.buy_now: // 立即购买
				submitOrder();
				break;
			case R.id.text_class_type: // 班型选择
				showClassTypeDialog();
				break;
			case R.id.text_subjects: // 课程选择
				showSubjectDialog();
				break;
		}
	}

	/**
	 * Request code 1 is the order screen started in submitOrder; any result from it closes this
	 * page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			finish();
		}
	}

	/**
	 * Pending handler messages are dropped first so no fill touches the WebViews after they are
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (messageHandler != null)
			messageHandler.removeCallbacksAndMessages(null);
		if (wapCourseDetailWeb != null) {
			// Each WebView is detached from its parent before it is stopped, cleared and
			// destroyed.
			ViewParent parent = wapCourseDetailWeb.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(wapCourseDetailWeb);
			}
			wapCourseDetailWeb.stopLoading();
			wapCourseDetailWeb.getSettings().setJavaScriptEnabled(false);
			wapCourseDetailWeb.clearHistory();
			wapCourseDetailWeb.clearView();
			wapCourseDetailWeb.removeAllViews();
			wapCourseDetailWeb.destroy();
		}
		if (courseContentWeb != null) {
			ViewParent parent = courseContentWeb.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(courseContentWeb);
			}
			courseContentWeb.stopLoading();
			courseContentWeb.getSettings().setJavaScriptEnabled(false);
			courseContentWeb.clearHistory();
			courseContentWeb.clearView();
			courseContentWeb.removeAllViews();
			courseContentWeb.destroy();
		}
	}
	

	/** * Submit an order - 课程立即购买**/
	private void submitOrder() {
		// Builds the order JSON in one of two modes. With several subjects, the total is unit
		// price times selectedCount, and the id is each flagged subject's class type whose title
		// equals selectedBanxing's, joined by "|", so ids a, b, c become "a|b|c". With one
		// subject, it sends selectedBanxing's id and the unit price. JSON or parsing errors are
		// only printed, and the user sees no message.
		try {
			JSONObject json = new JSONObject();
			json.put("sessionid", App.getAccount(appContext).getSessionid());
			json.put("uid", App.getAccount(appContext).getUid());
			String commodityId = null;
			List<String> list = new ArrayList<String>();
			if (isMultiSelect) {
				// 多科
				totalPrice = (float) (courseDetails.getPrice() * selectedCount);
				for (int i = 0; i < courseList.size(); i++) {
					if (TextUtils.equals("1", courseList.get(i).getSelected())) {
						List<Banxinglist> courseBanxingList = courseList.get(i).getBanxinglist();
						for (int j = 0; j < courseBanxingList.size(); j++) {
							if (TextUtils.equals(selectedBanxing.getTitle(), courseBanxingList.get(j).getTitle())) {
								list.add(courseBanxingList.get(j).getId()); // 课程列表选中班型id
							}
						}
					}
				}
						// 判断commodityid是否以"|"结尾
						StringBuffer sb = new StringBuffer();
						boolean flag = false;
						for (int i = 0; i < list.size(); i++) {
							if (flag && list.size() > 0 && !list.toString().endsWith("|"))
								sb.append("|");
							sb.append(list.get(i));
							flag = true;
						}
									commodityId = sb.toString();
			} else {
				// 单科
				commodityId = selectedBanxing.getId();
				totalPrice = courseDetails.getPrice();
			}
			json.put("totalprice", AppUtils.format2Decimals(totalPrice));
			json.put("commodityid", commodityId);
			ApiRequest request = new ApiRequest(
			HttpMethod.POST_BODY, "/buycourse_v2", json.toString().getBytes());
			CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
			
			@Override
			public void onFailure(ApiRequest request, Exception e) {
				dismissLoading();
				// Failure and error messages are shown through messageHandler rather than directly
				// from the callback.
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						showMessage("网络异常，请稍后重试");
					}
				});
			}	
			
			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				dismissLoading();
				try {
					String json = CloudApiClient.readResponse(response, request);
					JSONObject jo = new JSONObject(json);
					int errorCode = jo.optInt("errcode");
					final String errorMessage = jo.optString("errmsg");
					if (errorCode == 0) {
						String orderguid = jo.optString("orderguid");
						String orderid = jo.optString("orderid");
						double price = jo.optDouble("orderprice");
						// 进入订单界面进行支付
						Intent buyCourseIntent = new Intent(appContext, BuyCourseActNew.class);
						buyCourseIntent.putExtra("courseType", 1); // 购买课程
						buyCourseIntent.putExtra("orderguid", orderguid); // 订单guid
						buyCourseIntent.putExtra("orderid", orderid); // 订单id
						buyCourseIntent.putExtra("orderprice", price); // 订单价格
						buyCourseIntent.putExtra("courselist",(Serializable) courseList); //商品课程列表
						buyCourseIntent.putExtra("banxingtitle", selectedBanxing.getTitle()); // 返回班型名称
						buyCourseIntent.putExtra("banxing", courseDetails.getBanxing());
						buyCourseIntent.putExtra("banxingprice", courseDetails.getPrice());
						startActivityForResult(buyCourseIntent, 1);
					}else {
						messageHandler.post(new Runnable() {
							@Override
							public void run() {
								showMessage(errorMessage);
							}
						});
					}
			} catch (Exception e) {
					e.printStackTrace();
				}
			}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Show selection dialog for class types
	 */
	private void showClassTypeDialog() {
		// The list view must be assigned before setupClassTypeAdapter, which attaches the adapter
		// to it.
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_select_choice, null);
		classTypeListView = (ListView) view
				.findViewById(R.id.dialog_select_listview);
		TextView textOK = (TextView) view
				.findViewById(R.id.dialog_select_surse);
		setupClassTypeAdapter();
		// 创建一个 Dialog
		final AlertDialog alertDialog = new AlertDialog.Builder(appContext,
				R.style.dialog_style).setTitle(null).create();
		// Touches outside do not close the dialog, so the confirm text is the intended way out.
		alertDialog.setCanceledOnTouchOutside(false);
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 默认宽度为屏幕宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.windowAnimations = R.anim.push_bottom_in; // 动画效果
		dialogWindow.setAttributes(lp);
		dialogWindow.setContentView(view);
		// Confirming reloads the detail for the chosen class type and returns to single-subject
		// mode with a count of 1, so the next purchase uses that class type's id and price.
		textOK.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v) {
					classTypeText.setText(selectedBanxing.getTitle());
					// 根据班型id重新加载课程详情
					requestCourseDetail(selectedBanxing.getId());
					selectedCount = 1;
					isMultiSelect = false;
					alertDialog.dismiss();
				}
			});
			// Tapping a row takes effect at once: every class type's flag is cleared, the tapped
			// one is flagged "1" and becomes selectedBanxing, even before confirming.
			classTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
					// 用户选择班型时
					for (Banxinglist b : banxingList) {
							b.setSelected("0");
					}
			selectedBanxing = (Banxinglist) parent
			.getItemAtPosition(position);
			selectedBanxing.setSelected("1");
			classTypeAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/** * 设置班型列表适配器  */	
	private void setupClassTypeAdapter() {
		// Wraps banxingList itself, so flag changes made in the dialog show after
		// notifyDataSetChanged.
		classTypeAdapter = new ClassTypeAdapter(appContext, R.layout.item_select_class_type, banxingList);
		classTypeListView.setAdapter(classTypeAdapter);
		classTypeAdapter.notifyDataSetChanged();
	}

	/** * Show dialog for selecting multiple/single subjects  */
	private void showSubjectDialog() {
		// Same bottom-sheet layout as the class-type dialog, with a multi-check subject list built
		// over courseList.
		View view = LayoutInflater.from(this).inflate(R.layout.layout_select_choice, null);
		subjectListView = (ListView) view.findViewById(R.id.dialog_select_listview);
		TextView textOK = (TextView) view.findViewById(R.id.dialog_select_surse);
		setupSubjectAdapter();
		final AlertDialog alertDialog = new AlertDialog.Builder(appContext, R.style.dialog_style).setTitle(null).create();
		alertDialog.setCanceledOnTouchOutside(false);
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 默认宽度为屏幕宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.windowAnimations = R.anim.push_bottom_in; // 动画效果
		dialogWindow.setAttributes(lp);
		dialogWindow.setContentView(view);
				
		textOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applySubjectSelection();
				alertDialog.dismiss();
			}
		});
		
		// Subjects with a negative course id are exclusive with all others. Tapping one clears
		// every flag, then sets its own from the new check state. Tapping a non-negative one
		// clears only the negative-id flags before toggling its own. For example, with math (id 5)
		// flagged, tapping a package with id -1 leaves only the package flagged. Flags are matched
		// by title, so entries sharing a title change together.
		subjectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CourseSubjectAdapter.SubjectViewHolder holder = (CourseSubjectAdapter.SubjectViewHolder) view.getTag();
				holder.checkBox.toggle();
				// Records the toggled state, though the adapter rewrites this map from the "1"
				// flags on its next draw.
				CourseSubjectAdapter.getCheckStates().put(position, holder.checkBox.isChecked());
				selectedCourse = (Courselist) parent.getItemAtPosition(position);
				int cid = selectedCourse.getCourseid();
				if (cid < 0) {
					for (int i = 0; i < courseList.size(); i++) {
						Courselist c = courseList.get(i);
						c.setSelected("0");
					}
					if (holder.checkBox.isChecked()) {
						for (int i = 0; i < courseList.size(); i++) {
							Courselist c = courseList.get(i);
							if (TextUtils.equals(selectedCourse.getTitle(), c.getTitle())) {
								c.setSelected("1");
							}
						}
					} else {
						for (int i = 0; i < courseList.size(); i++) {
							Courselist c = courseList.get(i);
							if (TextUtils.equals(selectedCourse.getTitle(), c.getTitle())) {
									c.setSelected("0");
							}
						}
					}
				} else {
					for (int i = 0; i < courseList.size(); i++) {
						Courselist c = courseList.get(i);
						if (c.getCourseid() < 0) {
							c.setSelected("0");
						}
					}
					if (holder.checkBox.isChecked()) {
						for (int i = 0; i < courseList.size(); i++) {
							Courselist c = courseList.get(i);
							if (TextUtils.equals(selectedCourse.getTitle(), c.getTitle())) {
								c.setSelected("1");
							}
						}
					} else {
						for (int i = 0; i < courseList.size(); i++) {
							Courselist c = courseList.get(i);
							if (TextUtils.equals(selectedCourse.getTitle(), c.getTitle())) {
									c.setSelected("0");
							}
						}
					}
				}
				subjectAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Apply the selected subjects and update pricing
	 */
	private void applySubjectSelection() {
		// Counts the subjects flagged "1". More than one switches to multi-subject pricing;
		// exactly one makes it selectedCourse; none re-flags the last tapped subject, with the
		// count left at 0. The single-subject paths then request the matching class-type detail.
		selectedCount = 0;
		for (int i = 0; i < courseList.size(); i++) {
			if (TextUtils.equals("1", courseList.get(i).getSelected())) {
					selectedCount++;
			}
		}
		if (selectedCount > 1) {
			isMultiSelect = true;
		} else {
			if (selectedCount == 1) {
				for (int i = 0; i < courseList.size(); i++) {
					if (TextUtils.equals("1", courseList.get(i).getSelected())) {
						selectedCourse = courseList.get(i);
					}
				}
			} else {
				selectedCourse.setSelected("1");
			}
			isMultiSelect = false;
		}
		// Multi-subject prices come from the first flagged subject: its class type whose title
		// matches selectedBanxing sets both the unit and the struck-out price. For example, a
		// price of "80.0" with two subjects shows 160.0 twice.
		if (isMultiSelect) {
			for (int i = 0; i < courseList.size(); i++) {
				List<Banxinglist> list = courseList.get(i).getBanxinglist();
				subjectsText.setText("多科");
				if (TextUtils.equals("1", courseList.get(i).getSelected())) {
					for (int j = 0; j < list.size(); j++) {
						if (TextUtils.equals(list.get(j).getTitle(), selectedBanxing.getTitle())) {
							courseDetails.setPrice(Double.parseDouble(list.get(j).getPrice()));
							courseDetails.setCostprice(Double.parseDouble(list.get(j).getPrice()));
						break;
						}
					}
					break;
				}
			}
			updatePriceForCount();
		} else {
			reloadSelectedBanxing();	
		}
	}
	
	/**
	 * 设置多选适配器
	 */
	private void setupSubjectAdapter() {
		// The adapter constructor resets the shared check-state map to all false for courseList's
		// positions.
		subjectAdapter = new CourseSubjectAdapter(appContext, R.layout.item_select_subject, courseList);
		subjectListView.setAdapter(subjectAdapter);
		subjectAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Draws each class-type row with its title and a checkbox ticked only when the row's flag is
	 * "1"; row views are reused through a holder tag.
	 */
	public class ClassTypeAdapter extends ArrayAdapter<Banxinglist> {
		int layoutResId;
		public ClassTypeAdapter(Context context, int layoutResId,List<Banxinglist> objects) {
			super(context, layoutResId, objects);
			this.layoutResId = layoutResId;
		}
	
		@Override
		public View getView(int position, View convertView,ViewGroup parent) {
			ClassTypeViewHolder holder = null;
				if (convertView == null) {
					holder = new ClassTypeViewHolder();
					convertView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
					holder.titleText = (TextView) convertView.findViewById(R.id.item_classtype_text);
					holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_classtype_checkBox);
					convertView.setTag(holder);
				} else {
					holder = (ClassTypeViewHolder) convertView.getTag();
				}
				Banxinglist course = this.getItem(position);
				holder.titleText.setText(course.getTitle());
				if (TextUtils.equals("1", course.getSelected())) {
					holder.checkBox.setChecked(true);
					} else {
					holder.checkBox.setChecked(false);
			}
			return convertView;
		}
		class ClassTypeViewHolder {
			private TextView titleText;
			private CheckBox checkBox;
		}
	}

	/**
	 * Subject rows keep their checkbox states in a static map keyed by position, so the item click
	 * handler can reach it without holding an adapter. Each new adapter replaces the map, and
	 * getView rewrites each position from the subject's "1" flag before ticking the box.
	 */
	public static class CourseSubjectAdapter extends ArrayAdapter<Courselist> {
		int layoutResId;
		private List<Courselist> courses;
		private static HashMap<Integer, Boolean> checkedStates;
		
		public CourseSubjectAdapter(Context context, int layoutResId, List<Courselist> objects) {
			super(context, layoutResId, objects);
			this.courses = objects;
			this.layoutResId = layoutResId;
			checkedStates = new HashMap<Integer, Boolean>();
			initCheckStates();
		}
		
		private void initCheckStates() {
			if (courses != null && courses.size() > 0) {
				for (int i = 0; i < courses.size(); i++) {
					getCheckStates().put(i, false);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SubjectViewHolder holder = null;
			if (convertView == null) {
				holder = new SubjectViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
				holder.titleText = (TextView) convertView.findViewById(R.id.item_subject_text);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_subject_checkBox);
				convertView.setTag(holder);
			} else {
				holder = (SubjectViewHolder) convertView.getTag();
			}
			
			Courselist course = this.getItem(position);
			holder.titleText.setText(course.getTitle());
			if (TextUtils.equals("1", course.getSelected())) {
				getCheckStates().put(position, true);
			} else {
				getCheckStates().put(position, false);
			}
			holder.checkBox.setChecked(getCheckStates().get(position));
			return convertView;
		}
		
		/**
		 * Returns the map from the latest constructed adapter; it stays null until the first
		 * adapter is constructed.
		 */
		public static HashMap<Integer, Boolean> getCheckStates() {
			return checkedStates;
		}
	
		public static class SubjectViewHolder {
			private TextView titleText;
			private CheckBox checkBox;
		}

	}

	/**
	 * Run after each page load of the detail WebView; it relies on JavaScript being enabled in
	 * bindViews. It caps every image at the view's width and keeps its proportions.
	 */
	private void injectImageScaleScript() {
		wapCourseDetailWeb.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName('img'); "
				+ "for(var i=0;i<objs.length;i++) "
				+ " {" + "var img = objs[i];   "
				+ " img.style.maxWidth = '100%';img.style.height='auto';" + "}"
				+ "})()");
	}
}
