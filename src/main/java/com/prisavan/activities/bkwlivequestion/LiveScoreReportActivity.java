/*
 * Shows a student's report for a live practice paper. onCreate reads the paper and record ids from
 * the Intent, binds the views, then posts the ids with the stored account's uid and session to the
 * record endpoint. parseReport turns the response into a HomeworkResult, totals the answer times,
 * and hands the score, correct count, time and accuracy to showResult, or toasts the server's
 * error message. The parsed result and the task title stay in fields that the analysis screen, the
 * retry launcher and the share dialog read later. The share dialog draws its own view into a
 * bitmap and then either saves it to the gallery or sends it through the WeChat SDK with the
 * static shareToWeChat helper.
 */
package com.prisavan.activities.bkwlivequestion;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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

import cn.talnono.R;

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

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import org.greenrobot.eventbus.EventBus;


import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.CustomToast;

import app.util.AppUtils;
import app.util.DebouncedClickListener;
import app.util.HomeworkPaperLauncher;
import app.util.ShareHelper;
import app.util.VolleyHttpUtil;
import com.bumptech.glide.Glide;

/**
 * 直播做题报告
 */
public class LiveScoreReportActivity extends BaseApiActivity {

    /**
     * initViews binds these views and showResult fills them. They are null until initViews has
     * run, so the response callback must come after it.
     */
    public TextView scoreView, contentView, shareButton, checkParsButton, homeworkSignView, homeworkSign1View, againButton, yesNumView, rightAccuracyView, wastTimeView;
    /**
     * recordId and paperId come from the launching Intent's "id" and "mPaperId" extras. They are
     * sent with the report request and passed on to the analysis screen. Either one is null when
     * its extra is absent.
     */
    public String recordId;
    public String paperId;
    /**
     * Set from the response's taskTitle field, or the empty string when that field is missing. The
     * share card's caption and the retry launcher both use it.
     */
    public String taskTitle;
    /**
     * Null until a response parses. It is also set when errcode is nonzero, so showShareDialog
     * checks errcode as well as null.
     */
    public HomeworkResult homeworkResult;
    /**
     * Creates an API handle with no app id, registers the id from resources, then asks whether the
     * client is installed. shareToWeChat calls this before it builds any message.
     */
    public static boolean isWxAppInstalled(Context context) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, null);
        iwxapi.registerApp(context.getResources().getString(R.string.wx_app_id));
        return iwxapi.isWXAppInstalled();
    }

    private void parseReport(String response) {
        try {
            // The body is parsed as a plain JSON object only to read taskTitle. A malformed body
            // throws JSONException here, before Gson runs, and ends in the network error toast.
            JSONObject json = new JSONObject(response);
            taskTitle = json.optString("taskTitle");
            // Gson binds the same text a second time to fill the typed result.
            HomeworkResult r = new Gson().fromJson(response, HomeworkResult.class);
            homeworkResult = r;
            int a = 0;
            // Sums each answer's wasteTime as seconds; parseInt throws NumberFormatException on a
            // null, empty or non-numeric value, and that is not caught here because only
            // JSONException is handled. For example, entries of "12", "30" and "8" give a total of
            // 50. An error answer carries no list.
            for (int i = 0; homeworkResult.getList() != null && i < homeworkResult.getList().size(); i++) {
                a = a + (Integer.parseInt(homeworkResult.getList().get(i).getWasteTime()));
            }
            // errcode 0 means success. With a nonempty accuracy the real figures are shown;
            // otherwise every figure is shown as 0. The summed time a is passed as text, so 50
            // seconds arrives as "50".
            if (r.getErrcode() == 0) {
                if (r.getAccuracy() != null && !"".equals(r.getAccuracy())) {
                    showResult(r.getTotalscore(), contentText, r.getYes(), r.getTotalNum(), String.valueOf(a), r.getAccuracy());
                } else {
                    showResult("0", contentText, "0", "0", "0", "0");
                }
            } else {
                // The server's errmsg is shown as it is, and the report views keep their layout
                // defaults.
                CustomToast.makeToast(context, r.getErrmsg(), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(R.string.network_error);
        }
    }


    /**
     * Decodes the file at mMediaPath and attaches it as the message's image plus a thumbnail. If
     * the file can't be read or decoded, the method returns with no media object set on the
     * message.
     */
    public static void setImageMedia(WXMediaMessage wxMediaMessage, String mMediaPath) {
        Bitmap bmp = null;
        try (FileInputStream fis = new FileInputStream(mMediaPath)) {
            bmp = BitmapFactory.decodeStream(fis);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bmp == null) {
            return;
        }
        WXImageObject imageObject = new WXImageObject(bmp);
        wxMediaMessage.mediaObject = imageObject;
        // The thumbnail is always 150 by 150 with filtering on, so the source's aspect ratio is
        // not kept.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        wxMediaMessage.setThumbImage(thumbBmp);
        // Recycling happens after both the image object and the thumbnail have been built from
        // bmp.
        bmp.recycle();
    }

    public static void shareToWeChat(Context context, int flag, String mediaPath,
                                      String title, String content, int isVideo) {
        if (!isWxAppInstalled(context)) {
            CustomToast.makeToast(context, "安装微信可分享", Toast.LENGTH_SHORT).show();
            return;
        }
        WXMediaMessage wxMediaMessage;
        // When both title and content are empty, mediaPath is a local image file to post as a
        // picture. Otherwise mediaPath is used as a web page URL and a thumbnail is attached.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            wxMediaMessage = new WXMediaMessage();
            setImageMedia(wxMediaMessage, mediaPath);
        } else {
            WXWebpageObject webPageObject = new WXWebpageObject();
            webPageObject.webpageUrl = mediaPath;
            wxMediaMessage = new WXMediaMessage(webPageObject);

            // isVideo 0 selects the app icon as the thumbnail. Any other value is itself used as a
            // drawable resource id, so callers must pass a real resource id there.
            if (isVideo == 0) {
                Bitmap thumbBmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
                wxMediaMessage.setThumbImage(thumbBmp);
                thumbBmp.recycle();
            } else {
                Bitmap thumbBmp = BitmapFactory.decodeResource(context.getResources(), isVideo);
                wxMediaMessage.setThumbImage(thumbBmp);
                thumbBmp.recycle();
            }
        }
        // Title and description are set in the image-only case too, where both are empty.
        wxMediaMessage.title = title;
        wxMediaMessage.description = content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request its own transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = wxMediaMessage;
        // flag 0 posts to a chat session. Any other value posts to the timeline, as the moments
        // button does by passing 1.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // A second API handle is created with the real app id and registered before the request is
        // sent.
        IWXAPI api = WXAPIFactory.createWXAPI(context, context.getResources().getString(R.string.wx_app_id), true);
        api.registerApp(context.getResources().getString(R.string.wx_app_id));
        api.sendReq(req);
    }

    /**
     * Holds the latest capture of the share card. Each of the three share actions overwrites it.
     */
    public Bitmap bitmap;

    /**
     * Passes the parsed result, paper id and record id to the analysis screen. homeworkResult is
     * null in that extra if no response has been parsed yet.
     */
    public void openAnswerParse() {
        Intent intent = new Intent(context, LiveAnswerParsActivity.class);
        intent.putExtra("HomeworkResult", homeworkResult);
        intent.putExtra("mPaperId", paperId);
        intent.putExtra("id", recordId);
        startActivity(intent);
    }

    /**
     * 初始化从上一界面传递过来的值
     */
    public void readIntentExtras() {
        if (getIntent() != null) {
            paperId = getIntent().getStringExtra("mPaperId");
            recordId = getIntent().getStringExtra("id");
        }
    }

    /**
     * 分享界面弹框
     */
    @SuppressLint("SetTextI18n")
    public void showShareDialog() {
        // Without a successful result there is nothing to draw, so the share button does nothing.
        if (homeworkResult == null || homeworkResult.getErrcode() != 0) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        // The dialog is not cancelable, so only the close image and the three actions close it.
        dialog.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View rootView = inflater.inflate(R.layout.dialog_live_homework_share, null);//获取弹窗布局界面
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = dialog.getWindow();//获取window对象
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);//设置弹窗的显示位置，居中
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();//获取window属性
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
        TextView nicknameTextView = (TextView) rootView.findViewById(R.id.tv_nickname);
        TextView shareWechatBtn = (TextView) rootView.findViewById(R.id.homework_share_wx);
        TextView sharePyqBtn = (TextView) rootView.findViewById(R.id.homework_share_pyq);
        TextView saveChatImageBtn = (TextView) rootView.findViewById(R.id.homework_share_xz);
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.layout_line);
        LinearLayout linearLayout1 = (LinearLayout) rootView.findViewById(R.id.layout_share);
        ImageView ivZy = (ImageView) rootView.findViewById(R.id.iv_zy);
        ImageView closeImageView = (ImageView) rootView.findViewById(R.id.iv_close);
        TextView tvScore = (TextView) rootView.findViewById(R.id.tv_score);
        TextView tvAccuracy = (TextView) rootView.findViewById(R.id.tv_accuracy);
        TextView tvWastTime = (TextView) rootView.findViewById(R.id.tv_wast_time);
        TextView tvYesNum = (TextView) rootView.findViewById(R.id.tv_yes_num);
        TextView tvHomeworkSign = (TextView) rootView.findViewById(R.id.tv_homework_sign);
        TextView tvHomeworkSign1 = (TextView) rootView.findViewById(R.id.tv_homework_sign1);
        ImageView ivAvatar = (ImageView) rootView.findViewById(R.id.iv_avatar);
        TextView tvTitleSign = (TextView) rootView.findViewById(R.id.tv_title_sign);
        ImageView ivErweima = (ImageView) rootView.findViewById(R.id.iv_erweima);
        TextView tvEwm = (TextView) rootView.findViewById(R.id.tv_ewm);
        LinearLayout layoutXc = (LinearLayout) rootView.findViewById(R.id.layout_xc);
        LinearLayout layoutWx = (LinearLayout) rootView.findViewById(R.id.layout_wx);
        LinearLayout layoutVisible = (LinearLayout) rootView.findViewById(R.id.layout_visible);

        // The nickname and the avatar come from the account stored on the device, not from the
        // report.
        String Nickname = App.loadAccount(context).getNickname();
        nicknameTextView.setText(Nickname);
        // The totalscore and accuracy strings must parse as doubles. parseReport has already set
        // homeworkResult; an empty accuracy is shown as "0", as the report shows it.
        String accuracyText = TextUtils.isEmpty(homeworkResult.getAccuracy()) ? "0" : homeworkResult.getAccuracy();
        tvScore.setText(AppUtils.formatInteger(Double.valueOf(homeworkResult.getTotalscore())));
        tvAccuracy.setText(AppUtils.formatInteger(Double.valueOf(accuracyText)) + "%");
        // taskTitle is the value parseReport read, and it is empty when the response had none.
        tvTitleSign.setText("在「" + taskTitle + "」" + "完成打卡");
        // Totals the answers' wasteTime the same way parseReport does, so the card and the report
        // show the same number of seconds.
        int totalTime = 0;
        for (int i = 0; i < homeworkResult.getList().size(); i++) {
            totalTime = totalTime + (Integer.parseInt(homeworkResult.getList().get(i).getWasteTime()));
        }
        tvWastTime.setText(totalTime + "s");
        tvYesNum.setText(homeworkResult.getYes() + "题");
        // Accuracy is rounded through formatInteger and parsed back to an int to pick one of three
        // message tiers: 100 takes the first, 60 to 99 the second, and anything below 60 the
        // third. For example, a formatted "75" selects the middle tier.
        int accuracy = Integer.parseInt(AppUtils.formatInteger(Double.valueOf(accuracyText)));
        if (accuracy == 100) {
            tvHomeworkSign.setText("太棒了");
            tvHomeworkSign1.setText("每一次的努力都是往成功更近了一步～");

        } else if (accuracy < 100 && accuracy >= 60) {
            tvHomeworkSign.setText("不错哦");
            tvHomeworkSign1.setText("离满分更近了一步，继续加油～");
        } else if (accuracy < 60) {
            tvHomeworkSign.setText("加油");
            tvHomeworkSign1.setText("一次失败并不可怕，再接再厉哦～");
        }

        // The QR image and its caption appear only when the result carries a qrcode URL.
        if (!TextUtils.isEmpty(homeworkResult.getQrcode())) {
            tvEwm.setVisibility(View.VISIBLE);
            Glide.with(context).load(homeworkResult.getQrcode())
                    .into(ivErweima);
        } else {
            tvEwm.setVisibility(View.GONE);
        }

        // The avatar is loaded as a center-cropped bitmap. setResource then wraps it in a circular
        // drawable instead of setting the bitmap directly.
        Glide.with(context).load(App.loadAccount(LiveScoreReportActivity.this).getIcon()).asBitmap().centerCrop()
                .into(new BitmapImageViewTarget(ivAvatar) {
                    @Override
                    public void setResource(Bitmap bitmap) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                        circularBitmapDrawable.setCircular(true);
                        view.setImageDrawable(circularBitmapDrawable);
                    }
                });


        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        // Taken once when the dialog opens, so every save or share from this dialog writes to the
        // same file name.
        final String tempString = String.valueOf(System.currentTimeMillis());
        layoutXc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeImageView.setVisibility(View.GONE);
                layoutVisible.setVisibility(View.GONE);

                // 等待隐藏按钮后的界面重绘完成再截图
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Draws the whole dialog view, at its laid-out size, into a new ARGB_8888
                        // bitmap and stores it in the gallery before dismissing.
                        bitmap = Bitmap.createBitmap(rootView.getWidth(),
                                rootView.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        rootView.draw(canvas);
                        ShareHelper.saveBitmapToGallery(context, bitmap, "/" + tempString + ".jpg");
                        dialog.dismiss();
                        CustomToast.makeToast(context, "保存成功", Toast.LENGTH_SHORT).show();
                    }
                }, 100);
            }
        });

        layoutWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the same hide, wait and capture steps as saving. The image is then written
                // to a file whose path goes to shareToWeChat with empty title and content, which
                // selects an image message sent to a chat.
                closeImageView.setVisibility(View.GONE);
                layoutVisible.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        bitmap = Bitmap.createBitmap(rootView.getWidth(),
                                rootView.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        rootView.draw(canvas);
                        // The dialog is dismissed only after the view has been drawn, because the
                        // capture uses the view's current size.
                        dialog.dismiss();
                        shareToWeChat(context, 0, ShareHelper.saveBitmapToFile(bitmap, "/" + tempString + ".jpg"), "", "", 0);
                    }
                }, 100);
            }
        });



        sharePyqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like the chat share, the close button and the share bar are hidden before the
                // capture, so neither appears in the posted image.
                closeImageView.setVisibility(View.GONE);
                layoutVisible.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        bitmap = Bitmap.createBitmap(rootView.getWidth(),
                                rootView.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        rootView.draw(canvas);
                        dialog.dismiss();

                        // flag 1 sends the same image to the timeline instead of a chat.
                        shareToWeChat(context, 1, ShareHelper.saveBitmapToFile(bitmap, "/" + tempString + ".jpg"), "", "", 0);
                    }
                }, 100);
            }
        });

        // The content view is set after every listener is wired, so the dialog shows fully
        // prepared.
        dialog.setContentView(rootView);
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_score_report);
        // The order matters. The ids must be read before loadReport sends them, and the views must
        // be bound before the response callback writes into them.
        readIntentExtras();
        initViews();
        loadReport();
    }

    public String contentText;

    /**
     * Binds the report views and wires the buttons. The three action buttons use
     * DebouncedClickListener; the back image uses a plain listener.
     */
    public final void initViews() {
        findViewById(R.id.image_back).setOnClickListener(this::onBackClicked);
        scoreView = (TextView) findViewById(R.id.score);
        contentView = (TextView) findViewById(R.id.content);
        shareButton = (TextView) findViewById(R.id.go_share);
        checkParsButton = (TextView) findViewById(R.id.checkPars);
        againButton = (TextView) findViewById(R.id.again);
        rightAccuracyView = (TextView) findViewById(R.id.tv_right_accuracy);
        yesNumView = (TextView) findViewById(R.id.tv_yes_num);
        wastTimeView = (TextView) findViewById(R.id.tv_wast_time);
        homeworkSignView = (TextView) findViewById(R.id.tv_homework_sign);
        homeworkSign1View = (TextView) findViewById(R.id.tv_homework_sign1);
        checkParsButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The report closes after it opens the analysis, so going back from there does not
                // return here.
                openAnswerParse();
                finish();
            }
        });
        againButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onAgainClicked();
            }
        });
        shareButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showShareDialog();
            }
        });

    }

    public void loadReport() {
        // The request carries the account's uid and session id, the record and paper ids from the
        // Intent, the channel name, and fixed from and flag values.
        Map<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("id", recordId);
        map.put("paperid", paperId);
        map.put("market", App.channelName);
        map.put("from", "androidapp");
        map.put("flag", "1");
        // parseReport handles a successful response and onLoadError handles any Volley failure.
        // Both run later, so the fields parseReport sets stay empty until then.
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/zy/loadrecordpaper",
                "【随堂练习】获取答题报告或历史试卷", map, this::parseReport, this::onLoadError);
    }

    public void showResult(String score, String content, String yesNum, String numtotal,
                           String worktimes, String accuracy) {
        // The raw score string is posted on the default EventBus before any view changes, so
        // subscribers get unformatted text, for example "0" on the empty-accuracy path.
        EventBus.getDefault().post(score);
        // score and accuracy must parse as doubles, or Double.valueOf throws
        // NumberFormatException.
        scoreView.setText(AppUtils.formatInteger(Double.valueOf(score)));
        contentView.setText(content);
        yesNumView.setText(yesNum + "题");
        rightAccuracyView.setText(AppUtils.formatInteger(Double.valueOf(accuracy)) + "%");
        wastTimeView.setText(worktimes + "s");
        // Uses the same three tiers as the share card: 100, 60 to 99, and below 60.
        int accurate = Integer.parseInt(AppUtils.formatInteger(Double.valueOf(accuracy)));
        if (accurate == 100) {
            homeworkSignView.setText("太棒了");
            homeworkSign1View.setText("每一次的努力都是往成功更近了一步～");

        } else if (accurate < 100 && accurate >= 60) {
            homeworkSignView.setText("不错哦");
            homeworkSign1View.setText("离满分更近了一步，继续加油～");
        } else if (accurate < 60) {
            homeworkSignView.setText("加油");
            homeworkSign1View.setText("一次失败并不可怕，再接再厉哦～");
        }
    }

    private void onBackClicked(View view) {
        finish();
    }



    /**
     * Any request failure shows the same network error toast as a malformed response.
     */
    private void onLoadError(VolleyError error) {
        showToast(R.string.network_error);
    }

    /**
     * Restarts the paper through HomeworkPaperLauncher for the same record, passing the task title
     * that parseReport stored.
     */
    public void onAgainClicked() {
        HomeworkPaperLauncher.start(context, className, recordId,
                "", taskTitle, true, false);
    }
}
