/*
 * Shows the score report for a finished paper and lets the user share it. onCreate binds the
 * views, reads the paper and course identifiers from the launching Intent, then posts to one of
 * two record endpoints chosen by the public-class flag. The JSON reply is parsed into a
 * HomeworkResult, which is kept in a field and reused later by the answer-parse screen and the
 * share dialog. Buttons open the answer parse, redo the paper through PaperFlow, or open a dialog.
 * The dialog draws itself to a bitmap and either sends it to WeChat chat or Moments or saves it to
 * the gallery. The static helpers at the end wrap WeChat SDK calls and reach instance state for
 * the dialog's anonymous listeners.
 */
package com.prisavan.activities.zyquestion;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.bean.HomeworkResult;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.talnono.R;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import app.ui.CustomToast;
import app.util.AppUtils;
import app.util.PaperFlow;
import app.util.ShareHelper;
import app.util.VolleyHttpUtil;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.bumptech.glide.Glide;

/**
 * 分数统计
 */
public class ZyScoreReportActivity extends BaseApiActivity implements View.OnClickListener {

    /**
     * Read from the "pageId" extra, whose key differs from the field name, and sent as the
     * "paperid" request parameter.
     */
    public String paperId;
    public String uuid;
    public String courseId;
    /**
     * Not used for display; it is only passed through unchanged to the PaperFlow calls in
     * retryPaper.
     */
    public String type;
    public String headingStr;
    /**
     * Chooses both the record endpoint and the redo path; false when the Intent lacks the extra.
     */
    public boolean isPublicClass;
    public TextView scoreView, contentView;
    public TextView checkParsView, goShareView, againView;
    /**
     * Consulted only for normal courses in retryPaper, where it picks between course practice and
     * the bought paper.
     */
    public boolean isAlreadyBought;
    public String configureId;
    public TextView yesNumView, totalNumView, wasteTimeView;

    /**
     * Null until a reply parses, and replaced by every later reply, including error replies;
     * showShareDialog refuses to open while it is null or carries a non-zero errcode.
     */
    public HomeworkResult homeworkResult;
    public String module;
    /**
     * Overwritten on every share or save click with a fresh snapshot of the dialog, through the
     * static accessors near the end.
     */
    public Bitmap shareBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById searches this content
        // view.
        this.setContentView(R.layout.activity_zy_score_report);

        // Views are bound before the request starts because its callbacks write into them; extras
        // are read before loading because loadRecordPaper depends on isPublicClass and paperId.
        initViews();
        readIntentExtras();
        loadRecordPaper();
    }

    /**
     * 初始化控件
     */
    public final void initViews() {
        // The back arrow only finishes this activity, returning to whatever started it.
        findViewById(R.id.image_back).setOnClickListener(this::onBackClick);
        scoreView = findViewById(R.id.score);
        contentView = findViewById(R.id.content);
        goShareView = findViewById(R.id.go_share);
        checkParsView = findViewById(R.id.checkPars);
        againView = findViewById(R.id.again);
        checkParsView.setOnClickListener(this);
        againView.setOnClickListener(this);
        goShareView.setOnClickListener(this);
        againView = (TextView) findViewById(R.id.again);
        totalNumView = findViewById(R.id.tv_total_num);
        yesNumView = findViewById(R.id.tv_yes_num);
        wasteTimeView = findViewById(R.id.tv_wast_time);
    }


    private void onBackClick(View view) {
        finish();
    }


    /**
     * 获取intent传来的数据
     */
    public void readIntentExtras() {
        // A missing string extra leaves its field null, and a missing boolean extra leaves it
        // false.
        if (getIntent() != null) {
            paperId = getIntent().getStringExtra("pageId");
            headingStr = getIntent().getStringExtra("headingStr");
            isPublicClass = getIntent().getBooleanExtra("isPublicClass", false);
            configureId = getIntent().getStringExtra("configureId");
            type = getIntent().getStringExtra("type");
            courseId = getIntent().getStringExtra("courseId");
            uuid = getIntent().getStringExtra("uuid");
            module = getIntent().getStringExtra("module");
            isAlreadyBought = getIntent().getBooleanExtra("isAlreadyBought", false);
        }
    }

    /**
     * 加载记录试卷
     */
    public void loadRecordPaper() {
        if (isPublicClass) {
            loadPublicRecordPaper();
        } else {
            // 普通课程
            loadNormalRecordPaper();
        }
    }

    /**
     * 加载普通课程的答题报告或历史试卷
     */
    private void loadNormalRecordPaper() {
        // uid and sessionid come from the stored account and paperid from the Intent; success goes
        // to onRecordLoaded and failure to onRecordError.
        String urlStr = App.baseUrl + "/zyMyCourse/loadrecordpaper";
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("paperid", paperId);
        VolleyHttpUtil.sendPostRequest(context, className, urlStr, "星启_我的课程_获取答题报告或历史试卷", params,
                jsonStr -> onRecordLoaded(jsonStr), error -> onRecordError(error));
    }


    /**
     * 加载公开课的答题报告或历史试卷
     */
    private void loadPublicRecordPaper() {
        // Same parameters as the normal-course request; only the path under App.baseUrl and the
        // two handlers it routes to differ.
        String urlStr = App.baseUrl + "/zypublicclass/loadrecordpaper";
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("paperid", paperId);
        VolleyHttpUtil.sendPostRequest(context, className, urlStr, "【公开课】获取答题报告或历史试卷", params,
                jsonStr -> onPublicRecordLoaded(jsonStr), error -> onPublicRecordError(error));
    }


    /**
     * On failure only a toast appears; the views keep their layout defaults and homeworkResult
     * keeps its previous value, so sharing stays blocked if nothing had loaded.
     */
    private void onRecordError(VolleyError error) {
        showToast(R.string.network_error);
    }


    private void onPublicRecordError(VolleyError error) {
        showToast(R.string.network_error);
    }

    /**
     * 处理公开课请求回来的数据，加载答题报告成功
     *
     * @param jsonStr 请求回来的数据
     */
    private void onPublicRecordLoaded(String jsonStr) {
        try {
            // 校验返回数据是否为合法JSON
            new JSONObject(jsonStr);
            // The JSONObject above only checks that the reply parses and its result is discarded;
            // a JSONException skips everything below, so nothing is bound.
            Gson gson = new Gson();
            // The field is replaced before errcode is checked, so an error reply also overwrites
            // it, and showShareDialog then refuses because errcode is non-zero.
            homeworkResult = gson.fromJson(jsonStr, HomeworkResult.class);
            // The total time is the sum of each question's wasteTime, parsed as an int. For
            // example, "12" and "30" give 42, shown as "42s". The sum runs before errcode is
            // checked; an error response carries no list.
            int totalTime = 0;
            for (int i = 0; homeworkResult.getList() != null && i < homeworkResult.getList().size(); i++) {
                totalTime += Integer.parseInt(homeworkResult.getList().get(i).getWasteTime());
            }

            int errcode = homeworkResult.getErrcode();
            if (errcode == 0) {
                // A missing or empty accuracy binds zeros everywhere, ignoring the summed time:
                // the score shows as formatted "0", the counts as "0题" and the time as "0s".
                if (homeworkResult.getAccuracy() == null || "".equals(homeworkResult.getAccuracy())) {
                    bindScore("0", headingStr, "0", "0", "0");
                } else {
                    // Otherwise accuracy becomes the score, getYes the correct count, and totalNum
                    // and the summed seconds are turned into text by concatenation with "".
                    bindScore(homeworkResult.getAccuracy(), headingStr, homeworkResult.getYes(), homeworkResult.getTotalNum() + "", totalTime + "");
                }
            } else {
                // A non-zero errcode shows the server's errmsg in a toast and leaves the views
                // untouched.
                String errmsg = homeworkResult.getErrmsg();
                CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理普通课程请求回来的数据，加载答题报告成功
     *
     * @param jsonStr 请求回来的数据
     */
    private void onRecordLoaded(String jsonStr) {
        // Same parsing and binding as onPublicRecordLoaded; only the request that feeds it
        // differs.
        try {
            // 校验返回数据是否为合法JSON
            new JSONObject(jsonStr);
            Gson gson = new Gson();
            homeworkResult = gson.fromJson(jsonStr, HomeworkResult.class);
            // Seconds are summed from each entry's wasteTime exactly as in the public-class
            // handler.
            int totalTime = 0;
            for (int i = 0; homeworkResult.getList() != null && i < homeworkResult.getList().size(); i++) {
                totalTime += Integer.parseInt(homeworkResult.getList().get(i).getWasteTime());
            }

            int errcode = homeworkResult.getErrcode();
            if (errcode == 0) {
                if (homeworkResult.getAccuracy() == null || "".equals(homeworkResult.getAccuracy())) {
                    bindScore("0", headingStr, "0", "0", "0");
                } else {
                    bindScore(homeworkResult.getAccuracy(), headingStr, homeworkResult.getYes(), homeworkResult.getTotalNum() + "", totalTime + "");
                }

            } else {
                String errmsg = homeworkResult.getErrmsg();
                CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 绑定分数
     *
     * @param score    正确率
     * @param heading  试卷名称
     * @param yesNum   正确题数
     * @param totalNum 总共题数
     * @param wasTime  总共用时
     */
    public void bindScore(String score, String heading, String yesNum, String totalNum, String wasTime) {
        // score must be numeric text, because Double.valueOf throws on anything else; the
        // empty-accuracy branch therefore passes "0".
        scoreView.setText(AppUtils.formatInteger(Double.valueOf(score)));
        contentView.setText(heading);
        // Counts get the suffix 题 and time the suffix s, so yesNum "8" shows "8题" and wasTime "42"
        // shows "42s".
        yesNumView.setText(yesNum + "题");
        totalNumView.setText(totalNum + "题");
        wasteTimeView.setText(wasTime + "s");
    }


    @Override
    public void onClick(View v) {
        // Only the checkPars, again and go_share views register this listener, and any other id
        // does nothing.
        int id = v.getId();
        if (id == R.id.checkPars) {
            openAnswerParse();
        } else if (id == R.id.again) {
            retryPaper();
        } else if (id == R.id.go_share) {
            showShareDialog();
        }
    }

    /**
     * 重做试卷
     */
    public void retryPaper() {
        // Public classes restart by uuid and module; normal courses restart by configureId, with
        // isAlreadyBought choosing the PaperFlow entry point.
        if (isPublicClass) {
            PaperFlow.startPublicPractice(context, className, uuid, module, courseId, headingStr, true, type);
        } else {
            // 普通课程
            if (!isAlreadyBought) {
                PaperFlow.startCoursePractice(context, className, configureId, courseId, headingStr, true, type);
            } else {
                PaperFlow.startBoughtCoursePaper(context, className, configureId, courseId, headingStr, true, type);
            }
        }
    }

    /**
     * 查看答案解析
     */
    public void openAnswerParse() {
        Intent intent = new Intent(context, ZyAnswerParsActivity.class);
        // Passes whatever result was last parsed, which is still null if no reply has arrived.
        intent.putExtra("HomeworkResult", homeworkResult);
        intent.putExtra("headingStr", headingStr);
        startActivity(intent);
    }


    /**
     * 创建微信分享对话框
     */
    public void showShareDialog() {
        // Sharing needs a successfully parsed result, because the card below reads its score,
        // counts, title and question list.
        if (homeworkResult == null || homeworkResult.getErrcode() != 0) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        // Not cancelable, so the back key does not close it; only the close icon, a share button
        // or the save button dismisses it.
        dialog.setCancelable(false);
        final View shareView = LayoutInflater.from(context).inflate(R.layout.dialog_homework_share, null);

        // The title feature must be requested before dialog.setContentView, which runs at the end
        // of this method.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // A transparent background with zero padding, plus MATCH_PARENT width and WRAP_CONTENT
            // height, lets the inflated card span the screen width at its own height.
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        TextView tvNickname = shareView.findViewById(R.id.tv_nickname);
        TextView tvShareWx = shareView.findViewById(R.id.homework_share_wx);
        TextView tvSharePyq = shareView.findViewById(R.id.homework_share_pyq);
        TextView tvShareXz = shareView.findViewById(R.id.homework_share_xz);
        LinearLayout layoutLine = shareView.findViewById(R.id.layout_line);
        LinearLayout layoutShare = shareView.findViewById(R.id.layout_share);
        ImageView ivZy = shareView.findViewById(R.id.iv_zy);
        ImageView ivClose = shareView.findViewById(R.id.iv_close);
        TextView tvScore = shareView.findViewById(R.id.tv_score);
        TextView tvTotalNum = shareView.findViewById(R.id.tv_total_num);
        TextView tvWasteTime = shareView.findViewById(R.id.tv_wast_time);
        TextView tvYesNum = shareView.findViewById(R.id.tv_yes_num);
        TextView tvTitle = shareView.findViewById(R.id.tv_title);
        ImageView ivAvatar = shareView.findViewById(R.id.iv_avatar);
        tvNickname.setText("恭喜你 " + App.loadAccount(context).getNickname() + " ，完成答题");
        // The card shows totalscore, whereas the activity's main score view shows accuracy.
        tvScore.setText(AppUtils.formatInteger(Double.valueOf(homeworkResult.getTotalscore())));
        tvTotalNum.setText(homeworkResult.getTotalNum() + "题");
        // Recomputes the same seconds total that the load handlers bound, by summing each entry's
        // wasteTime.
        int wasteTime = 0;
        for (int i = 0; i < homeworkResult.getList().size(); i++) {
            wasteTime += Integer.parseInt(homeworkResult.getList().get(i).getWasteTime());
        }
        tvWasteTime.setText(wasteTime + "s");
        tvYesNum.setText(homeworkResult.getYes() + "题");
        tvTitle.setText(homeworkResult.getTitle());
        // Glide loads the account icon as a centre-cropped bitmap, and setResource wraps it in a
        // RoundedBitmapDrawable set circular, so the avatar is drawn round.
        Glide.with(context).load(App.loadAccount(this).getIcon())
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(ivAvatar) {
                    @Override
                    public void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getDialogContext(ZyScoreReportActivity.this).getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        view.setImageDrawable(circularBitmapDrawable);
                    }
                });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Taken once when the dialog opens, so all three buttons of one dialog write to the same
        // "/<millis>.jpg" name.
        final String fileName = String.valueOf(System.currentTimeMillis());
        tvShareWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The divider and button row are hidden and iv_zy is shown before drawing, so the
                // snapshot contains the card without its controls.
                layoutLine.setVisibility(View.GONE);
                layoutShare.setVisibility(View.GONE);
                ivZy.setVisibility(View.VISIBLE);
                // The bitmap takes shareView's current size; Bitmap.createBitmap throws if either
                // dimension is zero, so this relies on the dialog already being laid out.
                setShareBitmap(ZyScoreReportActivity.this,
                        Bitmap.createBitmap(shareView.getWidth(), shareView.getHeight(), Bitmap.Config.ARGB_8888));
                Canvas canvas = new Canvas(getShareBitmap(ZyScoreReportActivity.this));
                shareView.draw(canvas);
                // With empty title and desc, shareWebpage takes its local-image branch and reads
                // the path returned by saveBitmapToFile; target 0 selects the chat scene.
                dialog.dismiss();
                shareWebpage(getWxShareContext(ZyScoreReportActivity.this),
                        0, ShareHelper.saveBitmapToFile(getShareBitmap(ZyScoreReportActivity.this),
                                "/" + fileName + ".jpg"), "", "", 0);
            }
        });
        // Same steps as the chat button, except target 1 sends to the Moments timeline.
        tvSharePyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutLine.setVisibility(View.GONE);
                layoutShare.setVisibility(View.GONE);
                ivZy.setVisibility(View.VISIBLE);
                setShareBitmap(ZyScoreReportActivity.this,
                        Bitmap.createBitmap(shareView.getWidth(), shareView.getHeight(), Bitmap.Config.ARGB_8888));
                Canvas canvas = new Canvas(getShareBitmap(ZyScoreReportActivity.this));
                shareView.draw(canvas);
                dialog.dismiss();
                shareWebpage(getPyqShareContext(ZyScoreReportActivity.this),
                        1, ShareHelper.saveBitmapToFile(getShareBitmap(ZyScoreReportActivity.this),
                                "/" + fileName + ".jpg"), "", "", 0);
            }
        });

        // Instead of sending to WeChat, this writes the snapshot to the gallery under the same
        // name, then dismisses the dialog and shows a confirmation toast.
        tvShareXz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutLine.setVisibility(View.GONE);
                layoutShare.setVisibility(View.GONE);
                ivZy.setVisibility(View.VISIBLE);
                setShareBitmap(ZyScoreReportActivity.this,
                        Bitmap.createBitmap(shareView.getWidth(), shareView.getHeight(), Bitmap.Config.ARGB_8888));
                Canvas canvas = new Canvas(getShareBitmap(ZyScoreReportActivity.this));
                shareView.draw(canvas);
                ShareHelper.saveBitmapToGallery(getSaveImageContext(ZyScoreReportActivity.this),
                        getShareBitmap(ZyScoreReportActivity.this), "/" + fileName + ".jpg");
                dialog.dismiss();
                CustomToast.makeToast(getSaveToastContext(ZyScoreReportActivity.this), "保存成功", Toast.LENGTH_SHORT).show();
            }
        });
        // The content is set only after every listener is attached, and then the dialog is shown.
        dialog.setContentView(shareView);
        dialog.show();
    }

    /**
     * 分享图片或网页
     *
     * @param context  上下文
     * @param target   请求微信分享的场景， 0（微信聊天界面）1（朋友圈）
     * @param fileName 图片路径或网页地址
     * @param title    标题
     * @param desc     描述
     * @param ico      缩略图资源文件id，为0时使用默认图标
     */
    public static void shareWebpage(Context context, int target, String fileName,
                                    String title, String desc, int ico) {
        // The installed check runs first, so nothing is built or sent when WeChat is absent; the
        // user just sees a toast.
        if (!isWxInstalled(context)) {
            CustomToast.makeToast(context, "安装微信可分享", Toast.LENGTH_SHORT).show();
        } else {
            WXMediaMessage msg;
            Bitmap loadbitmap;
            // When title and desc are both empty, fileName is treated as a local image path;
            // otherwise it is treated as a webpage URL whose thumbnail comes from ico, or from
            // R.mipmap.applog when ico is 0.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(desc)) {
                /** 本地文件分享 */
                msg = new WXMediaMessage();
                setImageMedia(msg, fileName);
            } else {
                /** 网络分享 */
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = fileName;
                msg = new WXMediaMessage(webpage);
                if (ico == 0) {
                    loadbitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
                    msg.setThumbImage(loadbitmap);
                    loadbitmap.recycle();
                } else {
                    loadbitmap = BitmapFactory.decodeResource(context.getResources(), ico);
                    msg.setThumbImage(loadbitmap);
                    loadbitmap.recycle();
                }
            }
            msg.title = title;
            msg.description = desc;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds labels this request as its transaction.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // Only target 0 picks the chat session; every other value, not just 1, picks the
            // timeline.
            req.scene = (target == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            // The API is created and registered with the app id from resources before sendReq is
            // called.
            IWXAPI api = WXAPIFactory.createWXAPI(context, context.getResources().getString(R.string.wx_app_id), true);
            api.registerApp(context.getResources().getString(R.string.wx_app_id));
            api.sendReq(req);
        }
    }

    /**
     * Decodes the image at fileName and attaches it to msg as an image object with a thumbnail.
     */
    public static void setImageMedia(WXMediaMessage msg, String fileName) {
        Bitmap bmp = null;
        try (FileInputStream fis = new FileInputStream(fileName)) {
            bmp = BitmapFactory.decodeStream(fis);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the file cannot be opened or decoded, bmp stays null and msg is returned without a
        // media object.
        if (bmp == null) {
            return;
        }
        WXImageObject imgObj = new WXImageObject(bmp);
        msg.mediaObject = imgObj;
        // The thumbnail is always forced to 150x150 with filtering and no aspect ratio kept, so a
        // 600x900 snapshot is squashed to a square.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        msg.setThumbImage(thumbBmp);
        bmp.recycle();
    }

    /**
     * Builds a throwaway API instance with no app id, registers the configured id, and asks the
     * SDK whether WeChat is installed.
     */
    public static boolean isWxInstalled(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(context.getResources().getString(R.string.wx_app_id));
        return api.isWXAppInstalled();
    }

    /**
     * Static accessors used by the dialog's anonymous listeners; each context getter returns the
     * context field inherited by the activity.
     */
    public static Context getWxShareContext(ZyScoreReportActivity zyScoreReportActivity) {
        return zyScoreReportActivity.context;
    }

    public static Context getPyqShareContext(ZyScoreReportActivity zyScoreReportActivity) {
        return zyScoreReportActivity.context;
    }

    /**
     * Together with setShareBitmap, holds the latest snapshot between its creation and its
     * drawing, saving or sending.
     */
    public static Bitmap getShareBitmap(ZyScoreReportActivity zyScoreReportActivity) {
        return zyScoreReportActivity.shareBitmap;
    }

    public static void setShareBitmap(ZyScoreReportActivity zyScoreReportActivity, Bitmap bitmap) {
        zyScoreReportActivity.shareBitmap = bitmap;
    }

    public static Context getSaveImageContext(ZyScoreReportActivity zyScoreReportActivity) {
        return zyScoreReportActivity.context;
    }

    public static Context getSaveToastContext(ZyScoreReportActivity zyScoreReportActivity) {
        return zyScoreReportActivity.context;
    }

    public static Context getDialogContext(ZyScoreReportActivity zyScoreReportActivity) {
        return zyScoreReportActivity.context;
    }
}
