/*
 * Shows one question passed in the intent extra "questions", loads its conversation from
 * "/getConversation", and lets the user mark the question solved, close it, or keep asking.
 * onCreate reads the question, and initViews wires the views, picks titles and buttons by the
 * question's state, then sends request tag 1. onJsonResult parses the title, list and complaint
 * into fields that the handler later reads. When a title was parsed, the handler calls showDetails
 * and passes the title and complaint to the list adapter. Tag 2 replies from changeState either
 * finish the activity or open Assess_DialogAct, whose result onActivityResult passes back to the
 * caller.
 */
package cn.talnono.ask;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.domain.MyQuestions;
import cn.talnono.domain.QuestionComplain;
import com.prisavan.bean.QuestionDetailsList;
import com.prisavan.bean.QuestionDetailsTitle;
import cn.talnono.main.BaseActivity;
import cn.talnono.pic.RichTextLoader;
import cn.talnono.view.AutoLineSpaceTextView;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.tools.myGridView.MyGridView;
import com.prisavan.view.MyListView;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;

import adapter.ImageGridAdapter;
import adapter.DetailsListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.HtmlUtils;

/**
 * A single onClick serves the go-on, sure-done, close and back views and dispatches on the view
 * id.
 */
public class MyQuestionsDetailsAct extends BaseActivity implements View.OnClickListener {

    private TextView sureDoneButton, closeButton, goOnButton, titleText, addTimeText, starText, starTime;
    private CircleNetworkImage myImage, starImage;
    private ImageView backImage, starAvatar;
    /**
     * Comes from the intent and must be present, because initViews reads its state at once; its
     * orderid goes with every request.
     */
    private MyQuestions question;
    private ArrayList<String> imageUrls;
    private ImageGridAdapter imageAdapter;
    private MyGridView imageGrid;
    /**
     * The same list object is held by detailsAdapter, so rows that parseList appends show up after
     * notifyDataSetChanged.
     */
    private ArrayList<QuestionDetailsList> detailsList;
    /**
     * Stays null until a reply carries a non-empty "title" array; whether it is null decides if
     * the handler message is sent.
     */
    private QuestionDetailsTitle detailsTitle;
    private DetailsListAdapter detailsAdapter;
    private MyListView detailsListView;
    private int resultFlag = 0;
    /**
     * Only the close dialog's confirm button sets this, so the tag 2 reply finishes the activity
     * instead of opening the assessment screen.
     */
    private boolean finishOnResult = false;
    private LinearLayout contentLayout, starLayout, bgLayout;
    private AutoLineSpaceTextView contentText;
    /**
     * Stays null unless the reply has a "complaint" key.
     */
    private QuestionComplain complaint = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.registerActivity(this);
        setContentView(R.layout.act_my_questions_details);
        question = (MyQuestions) getIntent().getSerializableExtra("questions");
        initViews();

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        sureDoneButton = (TextView) findViewById(R.id.question_details_sure_done);
        closeButton = (TextView) findViewById(R.id.close_question);
        bgLayout = (LinearLayout) findViewById(R.id.biankuang2);
        titleText = (TextView) findViewById(R.id.title_bar_name);
        backImage = (ImageView) findViewById(R.id.title_bar_back_img);
        contentLayout = (LinearLayout) findViewById(R.id.question_details_relayout);
        
        starLayout = (LinearLayout) findViewById(R.id.biankuang1);
        starText = (TextView) findViewById(R.id.star_string);
        starTime = (TextView) findViewById(R.id.star_addtime);
        starImage = (CircleNetworkImage) findViewById(R.id.star_my_image);
        starAvatar = (ImageView) findViewById(R.id.star_touxiang);
        
        //判断是提交提问的哪一步
        if (question.getState() == 4 || question.getState() == 3) {
            titleText.setText("提问");
            contentLayout.setVisibility(View.GONE);
            
        }else if(question.getState() == 0||question.getState() == 1){
            titleText.setText("我的提问");
            contentLayout.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        }else {
            titleText.setText("我的提问");
            contentLayout.setVisibility(View.VISIBLE);
            sureDoneButton.setVisibility(View.VISIBLE);

        }

        // Starts empty and is shared with the adapter; showDetails fills it from the attachment
        // string.
        imageUrls = new ArrayList<>();
        imageAdapter = new ImageGridAdapter(appContext, imageUrls);
        imageGrid = (MyGridView) findViewById(R.id.my_question_details_gridview);
        imageGrid.setAdapter(imageAdapter);

        detailsList = new ArrayList<>();
        detailsAdapter = new DetailsListAdapter(appContext, detailsList);
        detailsListView = (MyListView) findViewById(R.id.question_details_listview);
        detailsListView.setAdapter(detailsAdapter);

        goOnButton = (TextView) findViewById(R.id.question_details_go_on);
        contentText = ((AutoLineSpaceTextView) findViewById(R.id.my_question_details_content));
        addTimeText = (TextView) findViewById(R.id.my_question_details_addtime);
        myImage = (CircleNetworkImage) findViewById(R.id.detail_my_image);

        sureDoneButton.setOnClickListener(this);
        goOnButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        bindImageClick();
        loadConversation();
    }

    /**
     * 给图片显示添加点击事件
     */
    private void bindImageClick() {
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped cell's image is measured so SpaceImageDetailActivity can begin its
                // zoom from the same screen position and size.
                NetworkImageView netImage = (NetworkImageView) parent.getChildAt(position)
                        .findViewById(R.id.netimage);
                String url = (String) parent.getItemAtPosition(position);

                // An empty url, e.g. from "a||b" split at "|", is ignored.
                if (!TextUtils.isEmpty(url)) {
                    Intent imageIntent = new Intent(MyQuestionsDetailsAct.this, SpaceImageDetailActivity.class);

                    // ImageView绘制到屏幕上的绝对坐标
                    int[] loc = new int[2];
                    netImage.getLocationOnScreen(loc);

                    imageIntent.putExtra("image", url);

                    imageIntent.putExtra("locationX", loc[0]);
                    imageIntent.putExtra("locationY", loc[1]);
                    imageIntent.putExtra("width", netImage.getWidth());
                    imageIntent.putExtra("height", netImage.getHeight());
                    startActivity(imageIntent);
                    // Disables the default window animation, so only the zoom view's own
                    // transition is seen.
                    overridePendingTransition(0, 0);
                }
            }
        });
    }

    private void loadConversation() {
        // Sends the session id, uid, orderid and a fixed state "3"; tag 1 routes the reply to case
        // 1 of onJsonResult.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/getConversation");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("orderid", question.getOrderid(), ParamPosition.BODY, false);
        request.addParam("state", "3", ParamPosition.BODY, false);
        requestApiWithCode(request, "javaapi", 1);
    }

    /**
     * 解析详情里的问题基本信息
     */
    private void parseTitle(JSONArray array) {
        // Each element overwrites detailsTitle, so with several elements only the last one is
        // kept.
        for (int i = 0; i < array.length(); i++) {
            detailsTitle = new Gson().fromJson(array.optJSONObject(i).toString(), QuestionDetailsTitle.class);
        }
    }

    /**
     * 解析详情里的问题反馈列表
     */
    private void parseList(JSONArray array) {
        // Appends in array order, and existing rows stay in place.
        for (int i = 0; i < array.length(); i++) {
            QuestionDetailsList detailsList2 = new Gson()
                    .fromJson(array.optJSONObject(i).toString(), QuestionDetailsList.class);
            detailsList.add(detailsList2);
        }
    }

    /**
     * 解析投诉
     */
    private void parseComplaint(JSONObject object) {
        // Missing keys become empty strings through optString, so the later isEmpty check on
        // content treats them as no complaint.
        complaint = new QuestionComplain();
        complaint.setComplainttime(object.optString("complainttime"));
        complaint.setContent(object.optString("content"));
    }

    @Override
    protected void onJsonResult(JSONObject obj, int tag) {
        super.onJsonResult(obj, tag);
        switch (tag) {
        case 1:
            try {
                // A non-zero errcode returns from the whole method, so the handler message below
                // is never sent and nothing is shown.
                if (obj.optInt("errcode") != 0) {
                    return;
                }
                if (obj.has("title")) {
                    JSONArray titleArray = obj.optJSONArray("title");
                    if (titleArray != null && titleArray.length() > 0) {
                        parseTitle(titleArray);
                    }
                }
                if (obj.has("list")) {
                    JSONArray detailsArray = obj.optJSONArray("list");
                    if (detailsArray != null && detailsArray.length() > 0) {
                        parseList(detailsArray);
                    }
                }
                if (obj.has("complaint")) {
                    // The value is read as a string and parsed again. If it is not valid JSON the
                    // constructor throws into the catch below.
                    JSONObject complaintObj = new JSONObject(obj.optString("complaint").toString());
                    if (complaintObj != null) {
                        parseComplaint(complaintObj);
                    }
                }
            } catch (Exception e) {
                // After an exception the remaining keys are skipped, but control still reaches the
                // title check, so whatever was parsed can still be shown.
                e.printStackTrace();
            }
            // This is sent only when a title was parsed, since showDetails reads detailsTitle.
            if (detailsTitle != null) {
                handler.sendEmptyMessage(1);
            }
            break;
        // 修改状态完成
        case 2:
            // RESULT_OK is set before either path. After a confirmed close (state 4) the activity
            // finishes. After marking solved (state 3) Assess_DialogAct opens with request code 1,
            // and onActivityResult handles its result.
            setResult(RESULT_OK);
            if (finishOnResult) {
                finish();
            } else {
                startActivityForResult(
                        new Intent(appContext, Assess_DialogAct.class).putExtra("questions", question), 1);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 显示问题的基本信息
     */
    private void showDetails() {
        // Runs only from handler message 1, which is sent only when detailsTitle is non-null.
        bgLayout.setVisibility(View.VISIBLE);
        // With no reply rows, the bordered area gets the plain page background.
        if (detailsList.size()==0) {
            bgLayout.setBackgroundResource(R.color.app_Page_background_f5f5f5);
        }
        String temp = HtmlUtils.formatHtml(detailsTitle.getProblem_description());
        new RichTextLoader(MyQuestionsDetailsAct.this, contentText, temp, false);
        // replace removes every ".0" substring, so a value ending in ":00.0" ends in ":00".
        addTimeText.setText(detailsTitle.getAddtime().replace(".0", ""));
        if (!TextUtils.isEmpty(App.getAccount(appContext).getIcon())) {
            myImage.setImageUrl(App.getAccount(appContext).getIcon(), App.imageLoader);

        }
        // The default image shows while the url loads or when the account has no icon.
        myImage.setDefaultImageResId(R.drawable.question_details_my);

        // 显示提问附带的图片
        String imageStr = detailsTitle.getProblem_attachment();
        if (!TextUtils.isEmpty(imageStr)) {
            // split takes a regex, so the pipe is escaped; "a|b" gives two urls, which are
            // appended in order.
            String[] images = imageStr.split("\\|");
            for (int i = 0; i < images.length; i++) {
                imageUrls.add(images[i]);
            }
            imageGrid.setVisibility(View.VISIBLE);
            imageAdapter.notifyDataSetChanged();
        } else {
            imageGrid.setVisibility(View.GONE);
        }
        // A question already in state 3 opens the assessment screen as soon as its details are
        // shown.
        if (question.getState()==3) {
            startActivityForResult(
                    new Intent(appContext, Assess_DialogAct.class).putExtra("questions", question), 1);
        }else if(question.getState()==4){
            
            if (detailsList!=null&&detailsList.size()>0) {
                if (detailsTitle.getStarrank()>0&&detailsTitle.getJudge()!=null) {
                    starLayout.setVisibility(View.VISIBLE);
                    // A last reply with workerid "0" shows the fixed avatar; otherwise the
                    // account's own icon is shown.
                    if (TextUtils.equals("0", detailsList.get(detailsList.size()-1).getWorkerid())) {
                        starAvatar.setVisibility(View.VISIBLE);
                    }else{
                        starImage.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(App.getAccount(appContext).getIcon())) {
                            starImage.setImageUrl(App.getAccount(appContext).getIcon(), App.imageLoader);

                        }
                        starImage.setDefaultImageResId(R.drawable.question_details_my);
                    }
                    // For starrank 5 and judge "a|b" this shows "整体评价：5星\n评价内容：a；b。".
                    starText.setText("整体评价："+detailsTitle.getStarrank()+"星\n评价内容："+detailsTitle.getJudge().replace("|", "；")+"。");
                    starTime.setText(detailsTitle.getAddtime().replace(".0", ""));
                }else if(complaint!=null&&!(TextUtils.isEmpty(complaint.getContent()))){
                    starLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.equals("0", detailsList.get(detailsList.size()-1).getWorkerid())) {
                        starAvatar.setVisibility(View.VISIBLE);
                    }else{
                        starImage.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(App.getAccount(appContext).getIcon())) {
                            starImage.setImageUrl(App.getAccount(appContext).getIcon(), App.imageLoader);

                        }
                        starImage.setDefaultImageResId(R.drawable.question_details_my);
                    }
                    starText.setText("投诉成功："+complaint.getContent()+"。");
                    starTime.setText(complaint.getComplainttime().replace(".0", ""));
                }
            }else{
                // With no reply rows, the fixed avatar is always used and the bordered background
                // replaces the plain one; with neither rating nor complaint the plain color stays.
                if (detailsTitle.getJudge()!=null&&detailsTitle.getStarrank()>0) {
                    bgLayout.setBackgroundResource(R.drawable.biankuang_tiwen);
                    starLayout.setVisibility(View.VISIBLE);
                    starAvatar.setVisibility(View.VISIBLE);
                    starText.setText("整体评价："+detailsTitle.getStarrank()+"星\n评价内容："+detailsTitle.getJudge().replace("|", "；")+"。");
                    starTime.setText(detailsTitle.getAddtime().replace(".0", ""));
                }else if(complaint!=null&&!(TextUtils.isEmpty(complaint.getContent()))){
                    bgLayout.setBackgroundResource(R.drawable.biankuang_tiwen);
                    starLayout.setVisibility(View.VISIBLE);
                    starAvatar.setVisibility(View.VISIBLE);
                    starText.setText("投诉成功："+complaint.getContent()+"。");
                    starTime.setText(complaint.getComplainttime().replace(".0", ""));
                    
                }else{
                    bgLayout.setBackgroundResource(R.color.app_Page_background_f5f5f5);
                }
            }
        }
    }

    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the activity;
     * message 1 comes only from onJsonResult.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                showDetails();
                // The adapter gets the same title and complaint that showDetails used, then
                // redraws the reply rows.
                detailsAdapter.setTitle(detailsTitle);
                detailsAdapter.setComplaint(complaint);
                detailsAdapter.notifyDataSetChanged();
                break;

            default:
                break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the assessment screen. RESULT_OK or RESULT_FIRST_USER is passed to the
        // caller and this screen closes; any other result, such as a cancel, keeps it open.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
            case 1:
                setResult(RESULT_OK);
                finish();
                break;

            default:
                break;
            }
        } else if (RESULT_FIRST_USER == resultCode) {
            switch (requestCode) {
            case 1:
                setResult(RESULT_FIRST_USER);
                finish();
                break;

            default:
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending messages keeps showDetails from running on views of a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 继续提问
        case R.id.question_details_go_on:

            // No result is expected from ContinueSubmitQuestionsAct, so this screen stays as it
            // is.
            startActivity(
                    new Intent(appContext, ContinueSubmitQuestionsAct.class).putExtra("questions", question));

            break;
        // 已经解决
        case R.id.question_details_sure_done:
            contentLayout.setVisibility(View.GONE);

            // finishOnResult stays false here, so the tag 2 reply opens the assessment screen.
            changeState("3");
            break;
        case R.id.close_question:
            // The content is hidden while the dialog is up; the cancel button restores it.
            contentLayout.setVisibility(View.GONE);
            final Dialog dialog = new Dialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            View layout = LayoutInflater.from(this).inflate(R.layout.popup_view_tiwen, null);

            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            // Android requires window features to be requested before content is set, so this must
            // come before setContentView below.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // A transparent decor view with no padding, together with MATCH_PARENT width, lets the
            // inflated layout fill the dialog width.
            window.getDecorView().setBackgroundColor(0);
            window.getDecorView().setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            View submit = layout.findViewById(R.id.btn_confirm);
            View cancle = layout.findViewById(R.id.btn_cancle);

            submit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The flag is set before the request so that its tag 2 reply finishes the
                    // activity.
                    finishOnResult = true;
                    changeState("4");
                }
            });

            cancle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    contentLayout.setVisibility(View.VISIBLE);
                }
            });
            dialog.setContentView(layout);
            dialog.show();

            break;

        case R.id.title_bar_back_img:
            onBackPressed();
            break;

        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // At the default of 0, no result is set before the normal back handling.
        if (resultFlag == 1) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * 修改反馈状态
     */
    private void changeState(String state) {
        // Sends the same identifying parameters as loadConversation with the caller's state; tag 2
        // routes the reply to case 2.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/webmodifyConversationState");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("orderid", question.getOrderid(), ParamPosition.BODY, false);
        request.addParam("state", state, ParamPosition.BODY, false);
        requestApiWithCode(request, "javaapi", 2);
    }

}
