/*
 * Shows one question's conversation. The question arrives as a JSON string extra, and its state
 * decides which action buttons show. The conversation request is parsed by handleResponse into
 * replyList and an optional complaint record, and handleOtherMessage then hands the data to
 * QuestionDetailsAdapter through the message handler. Follow-up questions go through
 * SubmitQuestionsActivity (request code 2), and confirm or close goes through a confirmation
 * dialog and a state-change request. Rating happens in a popup that dims the window while open,
 * and attachment images open in a full-screen ViewPager dialog that can save a loaded picture on
 * long press.
 */
package com.prisavan.activities;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.talnono.R;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.bean.MyQuestions;
import com.prisavan.bean.QuestionComplain;
import com.prisavan.bean.QuestionDetailsList;
import com.prisavan.bean.QuestionDetailsTitle;
import com.prisavan.bean.TiWenStar;
import com.prisavan.view.QuestionEvaluationPopWindow;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.QuestionDetailsAdapter;
import app.ui.CustomToast;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.DebouncedClickListener;
import app.util.ShareHelper;

import androidx.viewpager.widget.PagerAdapter;

/**
 * 提问详细页
 */

public class MyQuestionsDetailsActivity extends BaseApiActivity implements QuestionEvaluationPopWindow.EvaluateListener{

    //---------------- Intent 参数 -----------------
    
    /** 新的提问数据(MyQuestion我的提问部分) */
    private MyQuestions.ListBean question;
    
    //-------------- 网络请求标志index（唯一） ---------------
    
    private static final int VOLLEY_REQUEST_TIWEN_GUANBI_QUEDING = 259;
    /**
     * Also reused as the Message.what that handleResponse sends to the handler, so parsed data
     * reaches the adapter in handleOtherMessage under the same number.
     */
    private static final int VOLLEY_REQUEST_TIWEN_DETAILS = 260;
    
    //---------------- UI 控件 -----------------
    
    private TextView doneButton;
    /**
     * Shown only while the state is 0 or 1; it and doneButton both open showStateDialog, told
     * apart by view id.
     */
    private TextView closeButton;
    /** 返回按钮 */
    private ImageView backButton;
    /**
     * Hidden as a whole when the state becomes 5 or when a close request succeeds;
     * updateButtons(5) changes nothing else.
     */
    private LinearLayout relayoutContainer;
    /** 继续提问按钮 */
    private TextView goOnButton;
    /** 评论按钮 */
    private TextView commentButton;
    /** 提问详情 ListView　*/
    private ListView detailsList;
    
    //---------------- 辅助变量 -----------------
    
    /** 返回的状态码 */
    private int backResult = 0;
    /** 投诉/评价信息 */
    private QuestionComplain complaint = null;
    /** 回复状态 */
    private int replyState;
    /** 是否以及展示过了评价 */
    private boolean evaluationShown;
    
    //------------------- 提问详情 adapter -----------------
    
    /** 提问详情 ListView adapter */
    private QuestionDetailsAdapter adapter;
    /** 提问详情 ListView 数据集 */
    private ArrayList<QuestionDetailsList> replyList;
    
    //--------------------- 大图Adapter ---------------------
    
    /** 大图dialog */
    private Dialog imageDialog;
    /** 大图 adapter */
    private ImagePagerAdapter imagePagerAdapter;
    
    //----------------- 评论popupwindow ---------------------
    
    /** 提问评价弹框 */
    private QuestionEvaluationPopWindow evaluationPopup;
    /** 是否为关闭提问（否则为确认完成） */
    private boolean closeRequested;

    //--------------- 提问评价弹框消失动画 ---------------
    
    private ValueAnimator alphaOutAnimator;
    /**
     * Dims the window in the opposite direction; started only when the evaluation popup is
     * dismissed.
     */
    private ValueAnimator alphaInAnimator;
    /**
     * Shared by both animators, so fade-out and fade-in each take 300 ms.
     */
    private final Integer animDuration = 300;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_questions_details);
        if (getIntent() != null) {
            // Gson returns null for a missing extra, and initViews then finishes the activity
            // instead of building the page.
            question = new Gson().fromJson(getIntent().getStringExtra("questions"),
                    MyQuestions.ListBean.class);
        }
        initViews();
        // Runs after initViews, which also runs when initViews has already called finish; the
        // animators are used later by the comment button and the confirm response.
        initAnimators();
    }
    
    /** 初始化页面元素 */
    private void initViews() {
        
        // 提问参数为空时直接关闭页面
        if (question == null) {
            // Logged before the toast so the bad intent is recorded even though the page closes at
            // once.
            AppLog.logError(className, "MyQuestionsDetailsActivity 提问详情页参数错误 ------- questions is null---------");
            showToast(R.string.unknown_error);
            this.finish();
            return;
        }
        
        doneButton = findViewById(R.id.question_details_sure_done);
        closeButton = findViewById(R.id.close_question);
        backButton = findViewById(R.id.title_bar_back_img);
        relayoutContainer = findViewById(R.id.question_details_relayout);
        goOnButton = findViewById(R.id.question_details_go_on);
        commentButton = findViewById(R.id.question_comment);
        
        // getState is a string; a non-numeric value makes parseInt throw here, before any listener
        // is set.
        updateButtons(Integer.parseInt(question.getState()));
        
        adapter = new QuestionDetailsAdapter();
        detailsList = findViewById(R.id.question_details_lv);
        detailsList.setAdapter(adapter);
        
        // The popup gets the question and this activity as its evaluation listener; its dismiss
        // callback starts the fade back to full opacity, undoing the dim started when it was
        // shown.
        evaluationPopup = new QuestionEvaluationPopWindow(question, this);
        evaluationPopup.setOnDismissListener(this::startAlphaIn);
        evaluationPopup.setListener(this);
        
        doneButton.setOnClickListener(clickListener);
        goOnButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        commentButton.setOnClickListener(clickListener);
        
        // Must run after the adapter is created above, since bindAdapterClick returns early when
        // adapter is null.
        bindAdapterClick();
        
        // The request uses the question's order id; its result comes back through handleResponse
        // with VOLLEY_REQUEST_TIWEN_DETAILS.
        loadConversation(question.getOrderid());
    }
    
    /** 根据提问状态 更新按钮布局 */
    private void updateButtons(int state) {
        // States map to layouts as follows: 0 and 1 show close and continue, 2 shows done and
        // continue, 3 and 4 show only the comment button, 5 hides the whole container, and
        // anything else only shows a toast.
        switch (state) {
            case 0:
            case 1:{
                closeButton.setVisibility(View.VISIBLE);
                goOnButton.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.GONE);
                commentButton.setVisibility(View.GONE);
                break;
            }
            case 2:{
                doneButton.setVisibility(View.VISIBLE);
                goOnButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
                commentButton.setVisibility(View.GONE);
                break;
            }
            case 3:
            case 4:{
                commentButton.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.GONE);
                goOnButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                // evaluationShown never goes back to false; every later setItems or updateItems
                // call passes it to the adapter.
                if (!evaluationShown) {
                    evaluationShown = true;
                }
                break;
            }
            case 5:{
                // Individual button visibility is left as it was; hiding the parent is enough to
                // remove every action.
                relayoutContainer.setVisibility(View.GONE);
                if (!evaluationShown) {
                    evaluationShown = true;
                }
                break;
            }
            default:{
                showMessage(getString(R.string.unknown_error));
                break;
            }
        }
    }
    
    /** 绑定adapter 点击事件 */
    private void bindAdapterClick(){
        if (adapter == null) {
            return;
        }
        // Tapping an item with pictures opens them in the full-screen pager dialog.
        adapter.setListener((view, item) -> showPictures(view, item));
    }
    
    /** 加载提问详情数据  orderId-提问唯一标识 */
    private void loadConversation(String orderId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("orderid", orderId);
        params.put("from", "androidapp");
        // The base class routes the response to handleResponse with the given index.
        requestApiWithIndex(App.baseUrl + "/study/getConversation", "【新官网学习中心】提问详情", params, VOLLEY_REQUEST_TIWEN_DETAILS);
    }
    
    /** 网络请求返回监听 */
    @Override
    public void handleResponse(String response, int index, Object objResponse) throws Exception {
        // The body is parsed before the switch, so a non-JSON response throws even for indexes
        // handled by the superclass.
        JSONObject result = new JSONObject(response);
        switch (index) {
            //确认完成或关闭成功
            case VOLLEY_REQUEST_TIWEN_GUANBI_QUEDING:{
                // Both a close and a confirmation report RESULT_OK to the caller; closeRequested,
                // set in showStateDialog, decides which notice is added.
                setResult(RESULT_OK);
                if (closeRequested) {
                    relayoutContainer.setVisibility(View.GONE);
                    adapter.addClosedNotice();
                }else {
                    adapter.addConfirmedNotice();
                    // State 4 leaves only the comment button visible and marks the evaluation as
                    // shown, and then the rating popup opens at once.
                    this.updateButtons(4);
                    evaluationPopup.showAtLocation((View) findViewById(R.id.my_question_details_containers), Gravity.BOTTOM, 0, 0);
                    // Dims the activity window from 1.0 to 0.6 while the popup covers the bottom.
                    alphaOutAnimator.start();
                }
                break;
            }
            // A missing or empty title array aborts with a toast and posts no UI message, so the
            // list stays empty.
            case VOLLEY_REQUEST_TIWEN_DETAILS:{
                JSONArray array = result.optJSONArray("title");
                if (array == null || array.length() <= 0) {
                    showMessage(getString(R.string.unknown_error));
                    return;
                }

                // 设置问题本次回复状态
                parseTitle(array);

                // Example: a title with no list entries gets one local placeholder teacher reply
                // stamped with the last title row's time.
                array = result.optJSONArray("list");
                if (array != null && array.length() > 0) {
                    //有回复数据
                    parseReplies(array);
                }else if(replyList != null && replyList.size()>0){
                    //没有老师回复数据，显示本地默认文字
                    replyList.add(buildTeacherReply(replyList.get(replyList.size()-1).getAddtime()));
                }
                // The complaint is optional; when present it decides in handleOtherMessage whether
                // a rating or complaint row is added.
                if(result.has("complaint")){
                    JSONObject object = result.optJSONObject("complaint");
                    if(object != null){
                        parseComplaint(object);
                    }
                }
                // Parsing is done; the adapter is filled only when the handler delivers this
                // message.
                messageHandler.sendEmptyMessage(VOLLEY_REQUEST_TIWEN_DETAILS);
                break;
            }
            default:{
                super.handleResponse(response, index, objResponse);
                break;
            }
        }
    }
    
    /** 数据填充 UI更新 */
    @Override
    public void handleOtherMessage(Message msg){
       switch (msg.what){
            case VOLLEY_REQUEST_TIWEN_DETAILS:{
                // With a complaint whose star rank is not empty, an evaluated complaint becomes a
                // star row with tags and switches to state 5, and an unevaluated one becomes a
                // complaint notice copied from the student's first row with close state 2 and no
                // tags.
                if(complaint != null && !complaint.isEmptyStarRank()){
                    //根据星级评价制造提示语
                    List<TiWenStar> stars;
                    QuestionDetailsList rankList;
                    if(complaint.isEvaluated()){
                        this.updateButtons(5);
                        rankList = buildStarRank(complaint.getStarrank(), complaint.getComplainttime());
                        stars = buildStars(complaint.getStarrank(), complaint.getJudge());
                    }else{
                        rankList = buildCompleteReply(complaint.getComplainttime(), complaint.getContent());
                        rankList.setCloseState(2);
                        stars = null;
                    }
                    // Without a usable complaint the adapter simply receives the parsed rows.
                    adapter.updateItems(replyList, evaluationShown, rankList, stars);
                }else{
                    adapter.setItems(replyList, evaluationShown);
                }
                break;
            }
            default:{
                super.handleOtherMessage(msg);
                break;
            }
       }
    }
    
    /**
     * 解析提问数据
     */
    private void parseTitle(JSONArray array){
        // Replaces any previous list; each title entry becomes a student-side row marked with
        // worker id "-1", and replyState ends as the state of the last entry parsed.
        this.replyList = new ArrayList<>();
        JSONObject object;
        QuestionDetailsTitle title;
        QuestionDetailsList detailsList;
        for (int i = 0; i < array.length(); i++) {
            object = array.optJSONObject(i);
            title = new Gson().fromJson(object.toString(), QuestionDetailsTitle.class);
            if (title == null) {
                continue;
            }
            detailsList = new QuestionDetailsList();
            detailsList.setWorkerid("-1");
            detailsList.setUserid(title.getUserid());
            detailsList.setUsername(title.getUsername());
            detailsList.setReply_content(title.getProblem_description());
            detailsList.setReply_attachment(title.getProblem_attachment());
            detailsList.setAddtime(title.getAddtime());
            this.replyState = title.getState();
            replyList.add(detailsList);
        }
    }
    
    /**
     * 解析提问回复数据
     */
    private void parseReplies(JSONArray array){
        if (replyList == null) {
            return;
        }
        // Reply entries from students carry no name, so the asker's name from the first title row
        // is reused for them.
        String userName = replyList.get(0).getUsername();
        JSONObject jsonObject;
        QuestionDetailsList detailsList;
        //初始值为最后一条提问的时间，用于判断是否需要追加默认回复
        String studentLastTime = replyList.get(replyList.size()-1).getAddtime();
        String teacherLastTime = "";
        for (int i = 0; i < array.length(); i++) {
            jsonObject = array.optJSONObject(i);
            detailsList = new Gson().fromJson(jsonObject.toString(), QuestionDetailsList.class);
            // Worker id "0" in server data marks a student follow-up; it is rewritten to "-1" so
            // the adapter shows it like the original question.
            if("0".equals(detailsList.getWorkerid())){
                //学生的追问，按学生信息展示
                detailsList.setWorkerid("-1");
                detailsList.setUsername(TextUtils.isEmpty(userName) ? "" : userName);
                studentLastTime = detailsList.getAddtime();
            }else{
                teacherLastTime = detailsList.getAddtime();
            }
            try {
                // Content arrives URL-encoded; decoding turns "%E4%BD%A0" style escapes and "+"
                // into text, and if decoding fails, for example on null or a malformed escape, the
                // raw text is kept.
                detailsList.setReply_content(URLDecoder.decode(detailsList.getReply_content(), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
                detailsList.setReply_content(detailsList.getReply_content());
            }
            replyList.add(detailsList);
        }
        //学生最后的提问晚于老师最后的回复时，追加默认回复
        if (!TextUtils.isEmpty(studentLastTime)
                && studentLastTime.compareTo(teacherLastTime)>0) {
            replyList.add(buildTeacherReply(studentLastTime));
        }
    }
    
    /**
     * 制造-本地默认老师回复
     */
    private QuestionDetailsList buildTeacherReply(String time){
        // Builds a locally generated teacher-side row (worker id "0") with a fixed waiting
        // message, shown until a real answer exists.
        QuestionDetailsList details = new QuestionDetailsList();
        details.setWorkerid("0");
        details.setWorkername("答疑老师");
        // Creates an adapter as a side effect if none exists yet; the returned row does not use
        // it.
        if (adapter == null) {
            adapter = new QuestionDetailsAdapter();
        }
        details.setReply_content("您的问题已经收到，会尽快为您解答，请您耐心等待，谢谢！");
        details.setAddtime(time);
        return details;
    }
    
    /**
     * 制造-本地默认回复投诉数据
     */
    private QuestionDetailsList buildCompleteReply(String time, String content){
        QuestionDetailsList details;
        // Copies identity from the first student row (worker id "-1") and prefixes the complaint
        // text with 【投诉成功】; returns null when no student row exists.
        for (QuestionDetailsList question : replyList) {
            //获取学生信息对象
            if(!"-1".equals(question.getWorkerid())){
                continue;
            }
            String replyContent = "【投诉成功】" + content;
            details = new QuestionDetailsList();
            details.setWorkerid(question.getWorkerid());
            details.setWorkername(question.getWorkername());
            details.setUserid(question.getUserid());
            details.setUsername(question.getUsername());
            details.setReply_content(replyContent);
            details.setAddtime(time);
            return details;
        }
        return null;
    }
    
    /**
     * 制造-本地默认回复统计星级评论数据
     */
    private QuestionDetailsList buildStarRank(int starRank, String time){
        // Carries only a star rank and time; the adapter is expected to render it as the rating
        // row.
        QuestionDetailsList details = new QuestionDetailsList();
        details.setStarRank(starRank);
        details.setAddtime(time);
        return details;
    }

    /**
     * 评论过创建星级数值
     */
    private List<TiWenStar> buildStars(int starRank, String evaluate){
        // The judge text holds selected tags joined by "|"; a missing text or a rank of zero or
        // less yields no tags.
        if(TextUtils.isEmpty(evaluate) || starRank<=0){
            return null;
        }
        List<TiWenStar> stars = new ArrayList<>();
        // The pipe is escaped because split takes a regex; "讲解清晰|态度很好" gives two items.
        String[] items = evaluate.split("\\|");
        // Ranks 4–5, 3 and 1–2 each get their own four tags; a rank above 5 matches no case and
        // returns an empty list.
        switch (starRank){
            case 5:
            case 4:{
                stars.add(new TiWenStar("回答及时", false));
                stars.add(new TiWenStar("讲解清晰", false));
                stars.add(new TiWenStar("解题专业", false));
                stars.add(new TiWenStar("态度很好", false));
                break;
            }
            case 3:{
                stars.add(new TiWenStar("讲解一般", false));
                stars.add(new TiWenStar("逻辑还行", false));
                stars.add(new TiWenStar("回答一般", false));
                stars.add(new TiWenStar("态度一般", false));
                break;
            }
            case 2:
            case 1:{
                stars.add(new TiWenStar("答非所问", false));
                stars.add(new TiWenStar("逻辑混乱", false));
                stars.add(new TiWenStar("回答延迟", false));
                stars.add(new TiWenStar("态度不好", false));
                break;
            }
        }
        // 选中标签
        for(int i=0; i<stars.size(); i++){
            for(int j=0; j<items.length; j++){
                if(items[j].equals(stars.get(i).getEvaluate())){
                    stars.get(i).setSelected(true);
                    break;
                }
            }
        }
        return stars;
    }
    
    /**
     * 构造大图 imageViews
     */
    private List<NetworkImageView> buildImageViews(String[] datas) {
        // One view per URL, each loading through the shared image loader and falling back to the
        // error image if loading fails.
        List<NetworkImageView> images = new ArrayList<>();
        NetworkImageView imageView;
        for (String url : datas) {
            imageView = new NetworkImageView(this);
            imageView.setImageUrl(url, App.imageLoader);
            imageView.setErrorImageResId(R.mipmap.default_error);
            images.add(imageView);
        }
        return images;
    }
    
    /** 点击展示提问详情大图 */
    private void showPictures(View view, QuestionDetailsList item){
        // The dialog and pager are created lazily on the first tap and reused after that.
        if (imagePagerAdapter == null || imageDialog == null) {
            initImageDialog();
        }
        // Each tap replaces the whole page set with new views for this item's pictures.
        imagePagerAdapter.setImages(buildImageViews(item.getPicUrls()));
        imageDialog.show();
    }
    
    /**
     * 初始化大图片
     */
    private void initImageDialog() {
        // Builds a transparent, edge-to-edge dialog that hosts a ViewPager bound to
        // imagePagerAdapter.
        imageDialog = new Dialog(context, R.style.dialog_style);
        View v = LayoutInflater.from(context).inflate(R.layout.layout_full_img_details, null);
        //开始修改Dialog的大小
        Window window = imageDialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setGravity(Gravity.CENTER);
            // requestWindowFeature has to come before setContentView, which is why the content is
            // set only at the end of this method.
            imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        ViewPager viewPager = v.findViewById(R.id.viewpager);
        imagePagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(imagePagerAdapter);
        //结束修改Dialog的大小
        imageDialog.setContentView(v);
    }
    
    
    /**
     * 页面返回结果处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the follow-up screen started by the continue button; code 1 with
        // RESULT_OK is forwarded to this page's caller and the page closes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                setResult(RESULT_OK);
                this.finish();
            }else if(requestCode == 2){
                if(data != null){
                    // 回复答案后
                    String time = data.getStringExtra("addTime");
                    // The new follow-up and a placeholder teacher reply share the returned time,
                    // so the placeholder sits right after the question.
                    adapter.addQuestion(buildAttachmentReply(data.getStringExtra("content"),
                            time, data.getStringExtra("attachment")),
                            this.buildTeacherReply(time));
                }
            }
        }else if (RESULT_FIRST_USER == resultCode) {
            // RESULT_FIRST_USER with code 1 means a complaint was filed; the complaint row is
            // inserted and all actions hidden through state 5.
            if (requestCode == 1) {
                //投诉成功后插入投诉记录
                setResult(RESULT_FIRST_USER);
                if(adapter != null && data != null){
                    adapter.insertClosedItem(buildCompleteReply(
                            data.getStringExtra("complainTime"),
                            data.getStringExtra("complainContent")));
                    this.updateButtons(5);
                }
            }
        }
    }
    
    /**
     * 创建带有图片、文字的提问页
     * */
    private QuestionDetailsList buildAttachmentReply(String content, String time, String url){
        QuestionDetailsList details;
        // Same copying rule as buildCompleteReply, but keeps the content as given and adds the
        // attachment URL; returns null if no student row exists.
        for (QuestionDetailsList question : replyList) {
            if(!"-1".equals(question.getWorkerid())){
                continue;
            }
            details = new QuestionDetailsList();
            details.setWorkerid(question.getWorkerid());
            details.setWorkername(question.getWorkername());
            details.setUserid(question.getUserid());
            details.setUsername(question.getUsername());
            details.setReply_attachment(url);
            details.setReply_content(content);
            details.setAddtime(time);
            return details;
        }
        return null;
    }
    
    @Override
    public void onBackPressed() {
        // Only a backResult of 1 reports RESULT_OK on back; otherwise the result set earlier, if
        // any, stays.
        if(backResult == 1){
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }
    
    /**
     * Debounced so rapid taps do not open several screens or dialogs.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                //继续提问
                case R.id.question_details_go_on:
                    // Request code 2 matches the follow-up branch in onActivityResult; replyState
                    // is the state parsed from the last title row.
                    startActivityForResult(new Intent(context, SubmitQuestionsActivity.class)
                            .putExtra("questionId", question.getOrderid())
                            .putExtra("replyState", replyState)
                            .putExtra("courseId", question.getCourseid())
                            .putExtra("categoryid", question.getCategoryid()), 2);
                    break;
                //已完成之后弹框
                case R.id.question_details_sure_done:
                case R.id.close_question:
                    // The done button passes "1" (confirm) and the close button passes "0", which
                    // is also the state value sent to the server.
                    showStateDialog(String.valueOf(v.getId() == R.id.question_details_sure_done ? 1 : 0));
                    break;
                case R.id.title_bar_back_img:
                    onBackPressed();
                    break;
                case R.id.question_comment:{
                    if(evaluationPopup != null
                            && alphaOutAnimator != null){
                        //显示评论弹框
                        evaluationPopup.showAtLocation((View) findViewById(R.id.my_question_details_containers), Gravity.BOTTOM, 0, 0);
                        //启动动画
                        alphaOutAnimator.start();
                    }else{
                        showToast(R.string.unknown_error);
                    }
                    break;
                }
            }
        }
    };
    
    /**
     * 提问状态提示弹框
     * */
    private void showStateDialog(final String state) {
        // Not cancelable by back or outside touch, so the user must choose confirm or cancel.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View v = LayoutInflater.from(context).inflate(R.layout.popup_view_tiwen, null);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        TextView tishiyu = v.findViewById(R.id.tishiyu);
        TextView title_tv = v.findViewById(R.id.title_tv);
        if ("1".equals(state)) {
            closeRequested = false;
            title_tv.setText("确认完成");
            tishiyu.setText("确认完成后，将结束此提问");
        } else {
            // closeRequested is read in handleResponse once the state change succeeds, to choose
            // between the closed notice and the rating popup.
            closeRequested = true;
            title_tv.setText("关闭提问");
            tishiyu.setText("此次提问还没为您解答！确定要关闭问题吗？");
        }
        // Confirm dismisses the dialog before sending the request; cancel only dismisses it.
        v.findViewById(R.id.btn_confirm).setOnClickListener(view -> onConfirmState(dialog, state, view));
        v.findViewById(R.id.btn_cancel).setOnClickListener(view -> dismissDialog(dialog, view));
        dialog.setContentView(v);
        dialog.show();
    }
    
    private void onConfirmState(Dialog dialog, String state, View view) {
        dialog.dismiss();
        modifyConversationState(question.getOrderid(), state);
    }
    
    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }
    
    /**
     * 修改提问进度
     * */
    private void modifyConversationState(final String orderId,final String state) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("orderid", orderId);
        //0-关闭，1-确认完成
        params.put("state", state);
        // Success returns through handleResponse under VOLLEY_REQUEST_TIWEN_GUANBI_QUEDING.
        requestApiWithIndex(App.baseUrl + "/study/modifyConversationState", "【新官网学习中心】确认完成或关闭", params, VOLLEY_REQUEST_TIWEN_GUANBI_QUEDING);
    }
    
    /** 加载 动画 */
    private void initAnimators() {
        // Fading out to 0.6 and back to 1.0 uses the same range, so a full show-and-dismiss cycle
        // restores the window exactly.
        alphaOutAnimator = ValueAnimator.ofFloat(1.0f, 0.6f);
        alphaOutAnimator.setDuration(animDuration);
        alphaOutAnimator.addUpdateListener(animation -> onFadeOutUpdate(animation));
        
        alphaInAnimator = ValueAnimator.ofFloat(0.6f, 1.0f);
        alphaInAnimator.setDuration(animDuration);
        alphaInAnimator.addUpdateListener(animation -> onFadeInUpdate(animation));
    }
    
    /** 动画监听 动态修改window透明度 */
    private void onFadeOutUpdate(ValueAnimator animation) {
        setWindowAlpha((float) animation.getAnimatedValue());
    }
    /** 设置window透明度 */
    private void setWindowAlpha(float alpha) {
        Window window = getWindow();
        // The window alpha sets the opacity of the whole activity window, which is how the page
        // behind the popup is dimmed.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }
    /** 动画监听 动态修改window透明度 */
    private void onFadeInUpdate(ValueAnimator animation) {
        setWindowAlpha((float) animation.getAnimatedValue());
    }
    
    /**
     * Called by the popup after a rating is submitted; the float star count is truncated, so 4.5
     * becomes 4 in the added row.
     */
    @Override
    public void onEvaluated(float starsNum, List<TiWenStar> stars, final String complaints) {
        //更新按钮布局
        updateButtons(5);
        //更新评论数据集
        if(adapter != null){
            adapter.addRatingItem((int)starsNum, stars, complaints);
        }
    }
    
    private void startAlphaIn() {
        alphaInAnimator.start();
    }
    
    /**
     * 显示提示语
     */
    private void showMessage(final String str) {
        if (!TextUtils.isEmpty(str)) {
            // Posted to the handler so it can be called from any thread; empty or null text shows
            // nothing.
            messageHandler.post(() -> showToastText(str));
        }
    }
    
    private void showToastText(String msg) {
        CustomToast.makeToast(context, msg, Toast.LENGTH_SHORT).show();
    }
    
    private void parseComplaint(JSONObject object){
        // Stored for handleOtherMessage, which runs after the handler message sent at the end of
        // the details branch.
        complaint = new Gson().fromJson(object.toString(), QuestionComplain.class);
    }
    
    /**
     * Pages are prebuilt image views rather than views inflated per position; setImages swaps the
     * whole set.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        private List<NetworkImageView> images;
    
        public void setImages(List<NetworkImageView> images) {
            this.images = images;
            notifyDataSetChanged();
        }
    
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            NetworkImageView imageView = images.get(position);
            // A tap anywhere on a picture closes the dialog.
            imageView.setOnClickListener(v -> dismissImageDialog(v));
            imageView.setOnLongClickListener(v -> onImageLongClick(imageView, position, v));
            if (container.getParent() != null) {
                container.removeView(imageView);
            }
            container.addView(imageView);
            return imageView;
        }
    
        private boolean onImageLongClick(NetworkImageView imageView, int position, View v) {
            showTwoButtonAlert(null, "是否保存当前图片？", "确定", (which, v1) -> {
                saveImage(imageView,position, which,v1);
            }, "取消", null);
            
            // Returning true consumes the long press, so the click that would close the dialog
            // does not fire.
            return true;
        }
        
        private void saveImage(NetworkImageView imageView, int position, int which, View v){
            // A picture still loading has no bitmap to save yet. The file name is the current
            // time plus the 1-based page, e.g. "yyyyMMddHHmmss_2.jpg".
            if (!(imageView.getDrawable() instanceof BitmapDrawable)) {
                return;
            }
            ShareHelper.saveBitmapToGallery(context, ((BitmapDrawable) imageView.getDrawable()).getBitmap(), AppUtils.formatNow("yyyyMMddHHmmss") + "_" + (position+1) + ".jpg");
            showMessage("保存成功~");
        }
    
        private void dismissImageDialog(View v) {
            if (imageDialog != null) {
                imageDialog.dismiss();
            }
        }
    
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager drop and rebuild every page after setImages, so
            // old pictures are not kept.
            return POSITION_NONE;
        }
    
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    
        @Override
        public int getCount() {
            // With no images set the pager shows no pages instead of reading a null list.
            return images != null && images.size()>0 ? images.size() : 0;
        }
    
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
