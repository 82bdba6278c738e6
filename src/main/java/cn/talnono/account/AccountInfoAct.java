/*
 * Shows the signed-in user's profile and lets them change it: text fields are edited in separate
 * screens, WeChat can be bound or unbound, and the avatar can be replaced by picking or taking a
 * photo, cropping it and uploading it. loadAccountInfo posts a profile request whose reply reaches
 * onJsonResult under tag 8, which stores the fields in the shared App account object and sends
 * message 0 so the handler copies them into the views. Edited values come back through
 * onActivityResult as a "content" extra, are written into the account object and are then sent to
 * the server together with every other editable field by updateAccount. WeChat binding runs over
 * several steps: bindWeixin sets a static flag on LogInActivity, onResume sees it, and
 * fetchWeixinToken, fetchWeixinUserInfo and bindWeixinAccount then run one after another, handing
 * data along through instance fields. Network work runs off the main thread, and view updates are
 * routed back through the single handler.
 */
package cn.talnono.account;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.AppKeys;
import cn.talnono.R;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.LogInActivity;
import cn.talnono.view.BaseDialog;
import com.prisavan.view.CircleNetworkImage;
import app.ui.CustomToast;

import app.util.HttpUtil;
import app.util.Logger;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import app.net.CloudApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息页面
 */

public class AccountInfoAct extends BaseActivity implements View.OnClickListener {

    /**
     * Each label shows one profile field. Handler message 0 fills all of them from the account
     * object, and onActivityResult also sets one directly after an edit.
     */
    private TextView accountText, nicknameText, nameText, emailText, mobileText,
            qqText, weixinText, districtText, idCardText;

    /**
     * Of this label and the image below, message 10 shows one and hides the other, based on
     * emailValid.
     */
    private TextView emailStatusLabel;
    private ImageView emailStatusImage;
    // 认证邮箱
    private String emailToken = null;
    /**
     * Holds -1 until a checkemail reply with errcode 0 replaces it with the server's "isvalid"
     * value. The handler only acts on 0 or 1, so while it is -1 both status views keep the
     * visibility set by the layout. It is also passed to CheckEmailAct as "isvalid".
     */
    private int emailValid = -1;

    /**
     * Static, so the value outlives this activity and is shared with any other instance. 1 means
     * bound and 0 means unbound. It decides which WeChat dialog onClick shows, and any other value
     * shows no dialog. It is set from the server's "isbindingweixin" field and changed after a
     * bind or unbind succeeds.
     */
    public static int weixinBound = 0;

    private CircleNetworkImage iconImage;

    /**
     * photoUri is where the camera writes on API 24 and above. cropUri is where the crop screen
     * writes, and request 9 reads the cropped image back from it.
     */
    private Uri photoUri, cropUri;
    private SharedPreferences prefs;

    /**
     * Static flag that cropImage reads: when it is 1 on API 24+, the crop overwrites the camera's
     * own file; otherwise the crop goes to clip.jpg.
     */
    private static int photoSource = 1; // 1为拍照，0为相册

    /**
     * Filled on the WeChat worker threads and read on the main thread by bindWeixinAccount, so the
     * value seen there depends on those threads having finished first.
     */
    private String openId, unionId, headImageUrl, wxNickname;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: prefs must exist before fetchWeixinToken can store the union id, and the
        // views must exist before any handler message tries to fill them.
        super.onCreate(savedInstanceState);
        App.registerActivity(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        initViews();
        loadAccountInfo();
        // checkemail sends the cached email, so it is only requested when an email is already
        // known. The result arrives later and is shown through handler message 10.
        if (!TextUtils.isEmpty(App.getAccount(appContext).getEmail())) {
            checkEmail();
        }
    }

    private void initViews() {
        // The layout has to be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.activity_account_info);

        findViewById(R.id.lyt_nickname).setOnClickListener(this);
        findViewById(R.id.lyt_name).setOnClickListener(this);
        findViewById(R.id.lyt_email).setOnClickListener(this);
        findViewById(R.id.lyt_mobile).setOnClickListener(this);
        findViewById(R.id.lyt_qq).setOnClickListener(this);
        findViewById(R.id.lyt_weixin).setOnClickListener(this);
        findViewById(R.id.lyt_district).setOnClickListener(this);
        findViewById(R.id.lyt_idcard).setOnClickListener(this);

        emailStatusLabel = (TextView) findViewById(R.id.lbl_isemail);
        emailStatusImage = (ImageView) findViewById(R.id.lbl_isemail_image);
        accountText = (TextView) findViewById(R.id.lbl_account);
        nameText = (TextView) findViewById(R.id.lbl_name);
        emailText = (TextView) findViewById(R.id.lbl_email);
        mobileText = (TextView) findViewById(R.id.lbl_mobile);
        qqText = (TextView) findViewById(R.id.lbl_qq);
        weixinText = (TextView) findViewById(R.id.lbl_weixin);
        districtText = (TextView) findViewById(R.id.lbl_district);
        idCardText = (TextView) findViewById(R.id.lbl_idcard);
        nicknameText = (TextView) findViewById(R.id.lbl_nickname);
        iconImage = (CircleNetworkImage) findViewById(R.id.account_icon);
        iconImage.setOnClickListener(this);
        // The logo drawable is shown while the avatar URL loads and also when loading fails.
        iconImage.setDefaultImageResId(R.drawable.logo_default);
        iconImage.setErrorImageResId(R.drawable.logo_default);
    }

    @Override
    public void onClick(View v) {
        // Each target screen gets its own request code, and onActivityResult uses that code to
        // decide what to do with the result: 20 nickname, 0 name, 10 email, 2 mobile, 3 QQ, 5
        // address, 6 ID card, 7 gallery pick, 8 camera.
        Intent intent;
        switch (v.getId()) {
            case R.id.lyt_nickname:
                intent = new Intent(appContext, EditorEditAct.class)
                        .putExtra("title", "设置昵称")
                        .putExtra("hint", nicknameText.getText());
                startActivityForResult(intent, 20);
                break;
            case R.id.lyt_name:
                intent = new Intent(appContext, EditorEditAct.class)
                        .putExtra("title", "设置姓名")
                        .putExtra("hint", nameText.getText());
                startActivityForResult(intent, 0);
                break;
            case R.id.lyt_email:
                intent = new Intent(appContext, CheckEmailAct.class)
                        .putExtra("token", emailToken)
                        .putExtra("isvalid", emailValid)
                        .putExtra("fromAccountInfoAct", true);
                startActivityForResult(intent, 10);
                break;
            case R.id.lyt_mobile:
                String tel = App.getAccount(appContext).getTel();
                // The check uses the text on screen, not the cached account value. Once a number
                // is displayed, the row only shows a message and returns before any screen is
                // opened.
                if (!TextUtils.isEmpty(mobileText.getText().toString())) {
                    showMessage("手机号不能修改");
                    return;
                } else {
                    intent = new Intent(appContext, MobileEditAct.class)
                            .putExtra("title", "设置手机")
                            .putExtra("hint", "请输入您的手机号")
                            .putExtra("content", "");
                    startActivityForResult(intent, 2);
                    break;
                }
            case R.id.lyt_qq:
                intent = new Intent(appContext, QQEditAct.class)
                        .putExtra("title", "设置QQ")
                        .putExtra("hint",
                                qqText.getText().toString().isEmpty() ? "请输入您定的 QQ"
                                        : qqText.getText())
                        .putExtra("content", "");
                startActivityForResult(intent, 3);
                break;
            case R.id.lyt_weixin:
                // 0 offers to bind and 1 offers to unbind. Confirming either dialog starts the
                // network flow, and cancelling only dismisses the loading indicator.
                if (weixinBound == 0) {
                    showAlertDialogWithCancel("提示", "是否绑定当前微信", "是", new BaseDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick(int which, View view) {
                                    bindWeixin();
                                }
                            },
                            "取消", new BaseDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick(int which, View view) {
                                    dismissLoading();
                                }
                            });
                } else if (weixinBound == 1) {
                    showAlertDialogWithCancel("提示", "是否解绑微信", "是", new BaseDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick(int which, View view) {
                                    unbindWeixin();
                                }
                            },
                            "取消", new BaseDialog.ButtonCallback() {
                                @Override
                                public void onButtonClick(int which, View view) {
                                    dismissLoading();
                                }
                            });
                }
                break;
            case R.id.lyt_district:
                intent = new Intent(appContext, EditAddressAct.class)
                        .putExtra("title", "我的地址")
                        .putExtra("hint",
                                districtText.getText().toString().isEmpty() ? "请输入您的地址"
                                        : districtText.getText())
                        .putExtra("content", "");
                startActivityForResult(intent, 5);
                break;
            case R.id.lyt_idcard:
                String idCard = App.getAccount(appContext).getIdCard();
                // Same rule as the mobile row: once an ID number is shown, it cannot be edited
                // from here.
                if (!TextUtils.isEmpty(idCardText.getText().toString())) {
                    showMessage("如需更改请联系班主任");
                    return;
                } else {
                    intent = new Intent(appContext, IdNumEditAct.class)
                            .putExtra("title", "设置身份证号")
                            .putExtra("hint", "请输入您的身份证号")
                            .putExtra("content", "");
                    startActivityForResult(intent, 6);
                    break;
                }
            case R.id.account_icon:
                // The chooser is only shown when storage read, storage write and camera
                // permissions are all granted. Otherwise all three are requested with code 1, and
                // onRequestPermissionsResult then opens the camera directly, without the chooser.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("修改头像")
                            .setItems(new String[] { "从图库中选取", "拍摄照片" },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Index 0 is the gallery, which returns under code 7
                                            // with the picked image's URI in the result data.
                                            // Index 1 is the camera, which returns under code 8.
                                            if (which == 0) {
                                                photoSource = 0;
                                                Intent intent = new Intent(
                                                        Intent.ACTION_PICK, null);
                                                intent.setDataAndType(
                                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                        "image/*");
                                                startActivityForResult(intent, 7);
                                            } else if (which == 1) {
                                                photoSource = 1;
                                                openCamera();
                                            }
                                        }
                                    }).setCancelable(true);
                    builder.create().show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[] {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA },
                            1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The WeChat API object is kept in LogInActivity's static field so it stays reachable after
     * this activity hands control to WeChat. wxAuthPending is set before sendReq so that onResume,
     * on return, continues with the token exchange. If WeChat is missing or too old, only a toast
     * is shown and the flag stays unchanged.
     */
    private void bindWeixin() {
        LogInActivity.wxApi = WXAPIFactory.createWXAPI(appContext, AppKeys.wxAppId, true);
        LogInActivity.wxApi.registerApp(AppKeys.wxAppId);
        if (LogInActivity.wxApi.isWXAppInstalled()) {
            if (LogInActivity.wxApi.isWXAppSupportAPI()) {
                LogInActivity.wxAuthPending = true;
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo";
                LogInActivity.wxApi.sendReq(req);
            } else {
                CustomToast.makeToast(appContext, "您安装的微信版本暂不支持授权", Toast.LENGTH_LONG).show();
            }
        } else {
            CustomToast
                    .makeToast(appContext, "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG).show();
        }
    }

    private void unbindWeixin() {
        // Asks the server to remove the WeChat link for this user, sending the session id and uid
        // that identify them.
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/unbindinguser");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY,
                false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("source", "1", ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {

            @Override
            public void onFailure(ApiRequest request, Exception e) {
                e.printStackTrace();
                // The callback is not assumed to run on the main thread, so UI work goes through
                // handler. The handler was created with the activity and so runs on the main
                // looper.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        CustomToast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
                dismissLoading();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                try {
                    String result = CloudApiClient.readResponse(response, request);

                    JSONObject json = new JSONObject(result);
                    // optInt returns 0 when "errcode" is missing, so a reply without that field
                    // counts as success, and the account and weixinBound are reset to unbound.
                    final int code = json.optInt("errcode");
                    final String msg = json.optString("errmsg");

                    if (code == 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                weixinText.setText("未绑定");
                            }
                        });
                        App.getAccount(appContext).setWeixin("未绑定");
                        weixinBound = 0;
                    } else {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                showMessage(msg);
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            showMessageRes(R.string.unknown_json);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (LogInActivity.wxAuthPending) {
            fetchWeixinToken();
        } else if (LogInActivity.userCancelled) {
            CustomToast.makeToast(appContext, "用户取消授权", Toast.LENGTH_SHORT).show();
            LogInActivity.userCancelled = false;
        } else if (LogInActivity.authRejected) {
            CustomToast.makeToast(appContext, "用户授权被拒绝", Toast.LENGTH_SHORT).show();
            LogInActivity.authRejected = false;
        } else if (LogInActivity.authFailed) {
            CustomToast.makeToast(appContext, "用户授权失败", Toast.LENGTH_SHORT).show();
            LogInActivity.authFailed = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued messages and runnables so that replies arriving after destruction do not
        // touch views that are gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs on a new thread because HttpUtil.get blocks. It swaps the authorization code left in
     * LogInActivity.wxCode for an access token, an open id and a union id. getString throws if any
     * key is missing, and that path clears wxAuthPending and shows "authorization failed". A null
     * response is only logged, which leaves wxAuthPending set, so the next onResume tries the
     * exchange again.
     */
    private void fetchWeixinToken() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                        + AppKeys.wxAppId + "&secret=" + AppKeys.wxSecret + "&code="
                        + LogInActivity.wxCode + "&grant_type=authorization_code";
                String result = HttpUtil.get(url);
                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result);
                        final String token = json.getString("access_token");
                        openId = json.getString("openid");
                        unionId = json.getString("unionid");
                        // commit writes synchronously, which is acceptable here because this code
                        // is already on a worker thread.
                        prefs.edit().putString("WX_unionid", unionId).commit();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Hops back to the main thread, and fetchWeixinUserInfo then
                                // starts its own worker thread.
                                fetchWeixinUserInfo(token, openId);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogInActivity.wxAuthPending = false;
                        handler.obtainMessage(1000, "用户授权失败").sendToTarget();
                    }
                } else {
                    // the request URL carries the app secret, so only the endpoint is logged
                    Logger.info("返回字符串为空", "https://api.weixin.qq.com/sns/oauth2/access_token");
                }
            }
        }).start();
    }

    /**
     * Runs the user-info request on a new thread and keeps the avatar URL and nickname for
     * bindWeixinAccount, which it posts to the main thread. A JSON error or null response stops
     * the flow without telling the user.
     */
    private void fetchWeixinUserInfo(final String token, final String openId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + token
                        + "&openid=" + openId;
                String result = HttpUtil.get(url);
                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result);
                        headImageUrl = json.getString("headimgurl");
                        wxNickname = json.getString("nickname");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                bindWeixinAccount();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // the request URL carries the access token, so only the endpoint is logged
                    Logger.info("返回字符串为空", "https://api.weixin.qq.com/sns/userinfo");
                }
            }
        }).start();
        // Runs on the calling thread as soon as the worker has started, not after it finishes, so
        // the next onResume will not start the exchange again even if this lookup fails.
        LogInActivity.wxAuthPending = false;
    }

    /**
     * Links the WeChat identity gathered by the two previous steps to the current uid. The
     * nickname is sent as Base64 of its bytes in the platform default charset, with no line
     * breaks; for example "ab" becomes "YWI=". On errcode 0 the label, the cached account and
     * weixinBound all switch to the bound state on the main thread. Otherwise the server's errmsg
     * is shown as a toast.
     */
    private void bindWeixinAccount() {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/bindingwithuid");
        request.addParam("openid", openId, ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("unionid", unionId, ParamPosition.BODY, false);
        request.addParam("appid", AppKeys.wxAppId, ParamPosition.BODY, false);
        request.addParam("wx_nickname", Base64.encodeToString(wxNickname.getBytes(), Base64.NO_WRAP), ParamPosition.BODY, false);
        request.addParam("wx_headimage", headImageUrl, ParamPosition.BODY, false);

        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
                e.printStackTrace();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                dismissLoading();
                try {
                    String result = CloudApiClient.readResponse(response, request);
                    final JSONObject json = new JSONObject(result);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (json.optInt("errcode") == 0) {
                                weixinText.setText(wxNickname);
                                App.getAccount(appContext).setWeixin(wxNickname);
                                weixinBound = 1;
                            } else {
                                String errmsg = json.optString("errmsg");
                                CustomToast.makeToast(appContext, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void openCamera() {
        // 拍照
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (isSdCardMounted()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                photoUri = FileProvider.getUriForFile(appContext, "cn.talnono.fileProvider",
                        new File(appContext.getExternalCacheDir(), "icontemp.jpg"));
                i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            } else {
                i.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                                "icontemp.jpg")));
            }
        }
        startActivityForResult(i, 8);
    }

    /**
     * 是否有扩展卡并可读写
     */
    private boolean isSdCardMounted() {
        // Returns true only for the exact mounted state. A read-only mount, for example, returns
        // false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Encodes as JPEG at full quality. Closing a ByteArrayOutputStream has no effect on its
     * contents, so toByteArray still returns the full data afterwards.
     */
    public byte[] bitmapToBytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Image request codes are handled first. Then any result whose data carries a non-empty
        // "content" extra goes through the text-field switch and updateAccount below.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 9:// 保存裁剪的图片
                    Bitmap photo = null;
                    InputStream in = null;
                    try {
                        in = getContentResolver().openInputStream(cropUri);
                        photo = BitmapFactory.decodeStream(in);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (photo == null) {
                        showMessage("头像更新失败!");
                        break;
                    }
                    final Bitmap finalPhoto = photo;
                    // The upload uses a blocking HttpURLConnection, which Android does not allow
                    // on the main thread, so it runs on a new thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            uploadIcon(bitmapToBytes(finalPhoto));
                        }
                    }).start();
                    break;
                case 7:// 选择图库图片裁剪
                    cropImage(data.getData());
                    break;
                case 8:// 拍照裁剪
                    if (!isSdCardMounted()) {
                        showMessage("未找到存储卡，无法存储照片！");
                    } else {
                        // Rebuilds the same location that openCamera chose for this platform
                        // version, so the crop reads the photo that was just taken.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            cropImage(photoUri);
                        } else {
                            cropImage(Uri.fromFile(new File(Environment
                                    .getExternalStorageDirectory() + "/icontemp.jpg")));
                        }
                    }
                    break;
            }
            // Results without data, such as a camera result, stop here.
            if (data == null)
                return;
            String value = data.getStringExtra("content");
            // An empty or missing "content" means nothing changed, so nothing is saved or sent.
            if (TextUtils.isEmpty(value)) {
                return;
            } else {
                switch (requestCode) {
                    case 0:
                        nameText.setText(value);
                        App.getAccount(appContext).setLinkman(value);
                        break;
                    case 1:
                        emailText.setText(value);
                        App.getAccount(appContext).setEmail(value);
                        break;
                    case 2:
                        mobileText.setText(value);
                        App.getAccount(appContext).setTel(value);
                        break;
                    case 3:
                        qqText.setText(value);
                        App.getAccount(appContext).setQq(value);
                        break;
                    case 5:
                        districtText.setText(value);
                        App.getAccount(appContext).setAddress(value);
                        break;
                    case 6:
                        idCardText.setText(value);
                        App.getAccount(appContext).setIdCard(value);
                        break;
                    case 20:
                        nicknameText.setText(value);
                        App.getAccount(appContext).setNickname(value);
                        break;

                    default:
                        break;
                }
                // Nickname edits (20) are not followed by updateAccount, which does not send a
                // nickname. Code 4 is excluded as well. Every other code, including image codes
                // that reach this point, re-sends all editable fields.
                if (requestCode != 20 && requestCode != 4)
                    updateAccount();
            }
        } else {
            // When the email screen closes without RESULT_OK, the email is read back from the
            // shared account object and its validity is checked again.
            if (requestCode == 10
                    && !TextUtils.isEmpty(App.getAccount(appContext).getEmail())) {
                emailText.setText(App.getAccount(appContext).getEmail());
                checkEmail();
            }
        }
    }

    /**
     * Called on a worker thread. The body is the raw JPEG bytes, and identity travels in the
     * sessionid and uid request headers. The whole response is read and parsed: errcode 0 sends
     * message 1, which reloads the profile to get the new icon URL. A non-zero code shows the
     * server's errmsg, and an empty body or any exception shows a generic failure, all through
     * message 1000.
     */
    public void uploadIcon(byte[] bytes) {
        HttpURLConnection con = null;
        try {
            URL url = new URL("https://api2.edu-portal.example/Api/uploadicon.ashx");
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);

            // 设置请求头字段
            con.setRequestProperty("connection", "Keep-Alive");
            con.setRequestProperty("Charsert", "UTF-8");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("sessionid", App.getAccount(this).getSessionid());
            con.setRequestProperty("uid", App.getAccount(this).getUid());

            DataOutputStream dos = new DataOutputStream(con.getOutputStream());
            dos.write(bytes);
            dos.flush();
            dos.close();
            // 获取到服务器返回的数据
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuffer line2 = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                System.out.println(line);
                line2.append(line);
            }
            reader.close();
            // An empty body counts as failure, because new JSONObject would throw on empty input
            // anyway.
            if (line2.toString().length() > 0) {
                JSONObject json = new JSONObject(line2.toString());
                int code = json.optInt("errcode");
                if (code == 0) {

                    handler.sendEmptyMessage(1);
                } else {
                    String errmsg = json.optString("errmsg");
                    Logger.info("AccountInfoAct", "头像更新失败：" + errmsg);
                    handler.obtainMessage(1000, "头像更新失败：" + errmsg).sendToTarget();
                }
            } else {
                Logger.info("AccountInfoAct", "头像更新失败!");
                handler.obtainMessage(1000, "头像更新失败!").sendToTarget();
            }

        } catch (Exception e) {
            System.out.println("发送POST请求出现异常！" + e);
            e.printStackTrace();
            handler.obtainMessage(1000, "头像更新失败!").sendToTarget();
        } finally {
            if (con != null) {
                // Releases the connection on every path, success or failure.
                con.disconnect();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    accountText
                            .setText(App.getAccount(appContext).getUsername());
                    nameText.setText(App.getAccount(appContext).getLinkman());
                    emailText.setText(App.getAccount(appContext).getEmail());
                    mobileText.setText(App.getAccount(appContext).getTel());
                    qqText.setText(App.getAccount(appContext).getQq());
                    // The WeChat label shows the stored nickname only when bound. Otherwise it
                    // shows the "not bound" text, whatever was cached.
                    if (weixinBound == 1) {
                        weixinText
                                .setText(App.getAccount(appContext).getWeixin());
                    } else {
                        weixinText.setText("未绑定");
                    }
                    districtText.setText(App.getAccount(appContext).getAddress());
                    // Masks every digit that has at least three digits before it and four after
                    // it, so only the first 3 and last 4 stay visible. For example,
                    // "123456789012345678" becomes "123***********5678". A string shorter than 8
                    // digits is left unchanged.
                    idCardText.setText(App.getAccount(appContext).getIdCard()
                            .replaceAll("(?<=[\\d]{3})\\d(?=[\\d]{4})", "*"));
                    nicknameText.setText(App.getAccount(appContext).getNickname());
                    iconImage.setImageUrl(
                            App.getAccount(appContext).getIcon(),
                            App.imageLoader);

                    break;
                case 1:
                    loadAccountInfo();
                    break;
                case 10: // Email validation status
                    // A value of -1 or any other value matches neither branch and leaves both
                    // views as they are.
                    if (emailValid == 1) {
                        emailStatusImage.setVisibility(View.VISIBLE);
                        emailStatusLabel.setVisibility(View.GONE);
                    } else if (emailValid == 0) {
                        emailStatusImage.setVisibility(View.GONE);
                        emailStatusLabel.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1000: // 错误提示
                    showMessage(String.valueOf(msg.obj));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Tag 8 is the value onJsonResult matches in order to store the profile and refresh the views.
     */
    private void loadAccountInfo() {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/myaccount_v3");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY,
                false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        requestApiWithCode(request, "api", 8);
    }

    /**
     * Tag 10 is the value onJsonResult matches to record the email token and validity.
     */
    private void checkEmail() {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/checkemail");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY,
                false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("email", App.getAccount(appContext).getEmail(), ParamPosition.BODY, false);
        requestApiWithCode(request, "api", 10);
    }

    /**
     * Asks a crop activity for a 1:1 square at 150x150 pixels, with the result written to cropUri
     * rather than returned in the intent, and returned under code 9. For a camera photo on API
     * 24+, the crop writes back over the same content URI. The read and write grants, with the URI
     * also set in ClipData, extend that access to the crop app. A gallery pick, or any older
     * version, crops into clip.jpg in the external storage root.
     */
    public void cropImage(Uri uri) {
        Log.e("uri=====", uri + "");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        if (Build.VERSION.SDK_INT >= 24) {//Android 7.0以上
            if (photoSource == 1) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setClipData(ClipData.newRawUri(
                        MediaStore.EXTRA_OUTPUT, uri));
                cropUri = uri;
            } else {
                cropUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory()
                        .getPath() + "/clip.jpg");
            }
        } else {
            cropUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory()
                    .getPath() + "/clip.jpg");
        }
        Log.e("uriClipUri=====", cropUri + "");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, 9);
    }

    /**
     * Sends every editable field from the cached account, not only the one just changed, so the
     * server receives a full snapshot. The nickname is not among them.
     */
    private void updateAccount() {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/editaccount");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY,
                false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("linkman", App.getAccount(appContext).getLinkman(), ParamPosition.BODY,
                false);
        request.addParam("tel", App.getAccount(appContext).getTel(), ParamPosition.BODY, false);
        request.addParam("qq", App.getAccount(appContext).getQq(), ParamPosition.BODY, false);
        request.addParam("email", App.getAccount(appContext).getEmail(), ParamPosition.BODY, false);
        request.addParam("idcard", App.getAccount(appContext).getIdCard(), ParamPosition.BODY,
                false);
        request.addParam("address", App.getAccount(appContext).getAddress(), ParamPosition.BODY,
                false);
        requestApi(request, "api");
    }

    @Override
    protected void onJsonResult(JSONObject json, int tag) {
        // Tag 8 stores the profile, and tag 10 stores the email check result. Any other tag is
        // ignored here.
        super.onJsonResult(json, tag);
        switch (tag) {
            case 8:
                try {
                    // linkman and address arrive URL-encoded and are decoded as UTF-8. For
                    // example, "a%20b" becomes "a b". An exception skips the remaining setters,
                    // including weixinBound, but message 0 is still sent, so the views show
                    // whatever was stored.
                    App.getAccount(appContext).setLinkman(
                            URLDecoder.decode(json.optString("linkman"), "utf-8"));
                    App.getAccount(appContext).setTel(json.optString("tel"));
                    App.getAccount(appContext).setEmail(json.optString("email"));
                    App.getAccount(appContext).setQq(json.optString("qq"));
                    App.getAccount(appContext).setArea(json.optString("area"));
                    App.getAccount(appContext).setWeixin(json.optString("wx_nickname"));
                    App.getAccount(appContext).setIdCard(json.optString("idcard"));
                    App.getAccount(appContext).setAddress(
                            URLDecoder.decode(json.optString("address"), "utf-8"));
                    App.getAccount(appContext).setIcon(json.optString("icon"));
                    App.getAccount(appContext).setNickname(json.optString("nickname"));
                    weixinBound = json.optInt("isbindingweixin");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
                break;
            case 10:
                // A failed check leaves emailValid and emailToken as they were. isvalid defaults
                // to 0 when missing, which shows the "not verified" label.
                if (json.optInt("errcode") == 0) {
                    emailValid = json.optInt("isvalid");
                    emailToken = json.optString("token");
                    handler.sendEmptyMessage(10);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // Only the first result is checked, which in the order requested belongs to the
            // write-storage permission. If it was granted, the camera opens directly, without the
            // chooser.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                photoSource = 1;
                openCamera();
            } else {
                CustomToast.makeToast(this, "打开相机被拒绝,\n请去设置里更改", Toast.LENGTH_LONG).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
