/*
 * Shows the user's coin balance and a grid of recharge presets, and starts payment either for a
 * chosen preset or for a typed amount. onCreate loads the account, builds the views and calls
 * reloadData, which sends the balance and recharge-list requests. onJsonSuccess stores their
 * results and posts a message whose what equals the request index, and handleOtherMessage then
 * updates the views. selectedRechargeId is the shared state: a preset's id after a grid tap, or
 * "-1" once the amount field gains focus or its text changes. The recharge button reads it to
 * decide which payment intent to build, and a RESULT_OK return reloads everything.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.RechargeAdapter;
import androidx.core.content.ContextCompat;
import app.ui.CustomToast;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.Account;
import com.prisavan.bean.RechargeCoin;
import com.prisavan.view.MyScrollView;
import com.prisavan.view.StatusBarHeightView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppUtils;
import app.util.DebouncedClickListener;
import app.util.DialDialog;
import app.util.InputMethodHelper;
import app.util.KeyboardHeightAdjuster;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.TryLoginDialog;

public class MyWalletActivity extends BaseApiActivity {

    /**
     * Grid of recharge presets backed by coinList; coinAdapter is rebuilt on every successful list
     * load, so positions passed to onItemClick index into the current coinList.
     */
    public RecyclerView coinRecyclerView;
    public List<RechargeCoin> coinList;
    public RechargeAdapter coinAdapter;
    //上一次选中的学币选项
    public View selectedCoinView;
    //支付选中的价格id
    public String selectedRechargeId;
    //账号
    public Account account;
    //剩余学币
    public TextView learnCoinTextView;
    //返回键
    public ImageView backImageView;
    //标题栏内容控件
    public RelativeLayout titleLayout;
    //状态栏控件
    public StatusBarHeightView statusBarView;
    public MyScrollView scrollView;
    public TextView titleTextView;
    /**
     * Set to this activity in onCreate and returned by getContext; clickListener builds its
     * intents from it.
     */
    public Context context7;
    /**
     * Tracks the last mode passed to setStatusBarTransparent, so updateTitleAlpha only switches
     * the status bar when the scroll crosses into another band.
     */
    public boolean isStatusBarTransparent = false;
    public TextView amountTextView;
    /**
     * 金额文本框
     */
    public EditText amountEditText;
    /**
     * 说明文字框
     */
    public TextView explainTextView;

    //立即充值
    public TextView rechargeTextView;
    //选课
    public LinearLayout chooseCourseLayout;
    //消费明细
    public LinearLayout detailedLayout;

    /**
     * Must run after setContentView and before reloadData, because reloadData clears
     * amountEditText and that fires the text watcher registered here.
     */
    public final void initViews() {
        detailedLayout = findViewById(R.id.detailed_ll);
        detailedLayout.setOnClickListener(clickListener);
        titleTextView = findViewById(R.id.title_tv);
        amountTextView = (TextView) findViewById(R.id.amount_of_money_tv);
        rechargeTextView = findViewById(R.id.immediate_recharge_tv);
        rechargeTextView.setOnClickListener(clickListener);
        learnCoinTextView = findViewById(R.id.my_wallet_tv_learn_coin);
        backImageView = findViewById(R.id.gobcak_iv);
        chooseCourseLayout = (LinearLayout) findViewById(R.id.my_wallet_btn_choose_course);
        chooseCourseLayout.setOnClickListener(clickListener);
        titleLayout = (RelativeLayout) findViewById(R.id.my_wallet_title_ll);
        statusBarView = findViewById(R.id.statu_background);
        coinRecyclerView = findViewById(R.id.my_wallet_rv);
        scrollView = (MyScrollView) findViewById(R.id.my_wallet_msv);

        GridLayoutManager manager = new GridLayoutManager(context, 3);
        coinRecyclerView.setLayoutManager(manager);
        // Header and status bar start fully transparent; mutate() gives these views their own
        // drawable state so the alpha change does not reach other users of the same background
        // drawable.
        titleLayout.getBackground().mutate().setAlpha(0);
        statusBarView.getBackground().mutate().setAlpha(0);
        final int topColorResource = getResources().getColor(R.color.theme_bar_other_title_text);
        // Splits the title color into its red, green and blue bytes so updateTitleAlpha can
        // rebuild it with a varying alpha; for example 0xFF3366CC gives 0x33, 0x66 and 0xCC, and
        // the source alpha byte is dropped.
        final int[] topResources = new int[3];
        topResources[0] = (topColorResource & 0xff0000) >> 16;
        topResources[1] = (topColorResource & 0x00ff00) >> 8;
        topResources[2] = (topColorResource & 0x0000ff);
        backImageView.setImageResource(R.mipmap.goback_white);
        scrollView.setOnScrollChangeListener(scrollY -> updateTitleAlpha(topResources, topColorResource, scrollY));

        explainTextView = findViewById(R.id.explain_tv);
        try {
            String text = "1、充值后，如遇账号余额没有增加，请退出APP重新打开，如还有异常请联系客服解决。联系客服 ";
            SpannableString span3 = new SpannableString(text);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    DialDialog.showDialog(MyWalletActivity.this);
                }
            };
            // The clickable range 41–46 opens the dial dialog, and span1 on the same range paints
            // it white without underline; the accent color and underline below cover only 41–45,
            // so the last character of the clickable range gets neither.
            span3.setSpan(clickableSpan, 41, 46, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            UnderlineSpan span1 = new UnderlineSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(getResources().getColor(R.color.gffffff));
                    ds.setUnderlineText(false);
                }
            };
            /** 设置超链接文本的样式 **/
            span3.setSpan(span1, 41, 46, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.theme_home_button_end)), 41, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            /** 设置下划线 **/
            span3.setSpan(new UnderlineSpan(), 41, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            explainTextView.setText(span3);
            /** 设置TextView可点击 **/
            explainTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            // Any failure while building the spans is only logged, leaving the explain text as set
            // in the layout.
            e.printStackTrace();
        }
        amountEditText = findViewById(R.id.id_txt_number);
        // The field starts non-focusable so a tap reaches the click listener, which enables focus
        // and opens the keyboard; a grid tap makes it non-focusable again.
        amountEditText.setFocusable(false);
        amountEditText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                amountEditText.setFocusable(true);
                amountEditText.setFocusableInTouchMode(true);
                amountEditText.requestFocus();
                amountEditText.findFocus();
                //弹出软键盘
                InputMethodHelper.showKeyboard(context, amountEditText);
            }
        });
        //设置过滤格式
        InputFilter[] filters = {new RangeInputFilter(0, 100000)};
        // Limits the value to 0–100000 as the user types; the filter accepts any parseable value
        // in range, so digits past the second decimal are trimmed by the text watcher instead.
        amountEditText.setFilters(filters);
        amountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus switches to custom-amount mode: the grid highlight is cleared,
                // selectedRechargeId becomes "-1", and the price label shows the typed value or,
                // when the field is empty, the hint, which therefore has to parse as a number.
                if (hasFocus) {
                    if (selectedCoinView != null) {
                        selectedCoinView.setSelected(false);
                    }
                    selectedRechargeId = "-1";
                    if (amountEditText.getText().toString().trim().isEmpty()) {
                        amountTextView.setText(String.format(getString(R.string.set_money),
                                AppUtils.format2Decimals(Double.parseDouble(amountEditText.getHint().toString()))));
                    } else {
                        amountTextView.setText(String.format(getString(R.string.set_money), AppUtils.format2Decimals(Double.parseDouble(amountEditText.getText().toString().trim()))));
                    }
                }
            }
        });
        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                if (!TextUtils.isEmpty(str)) {
                    //如果包含小数点
                    if (str.contains(".")) {
                        // Keeps at most two digits after the point: in "12.345" the point is at 2
                        // and 2 + 3 = 5 < 6, so it is cut to "12.34"; the setText re-enters this
                        // method with length 5 and stops there, and setSelection puts the cursor
                        // back at the end.
                        int index = str.indexOf(".");
                        if (index + 3 < str.length()) {
                            String newText = str.substring(0, index + 3);
                            amountEditText.setText(newText);
                            amountEditText.setSelection(newText.length());
                        }
                    }
                }

                // Every edit, including the clear done by reloadData and by a grid tap, returns to
                // custom-amount mode; here the typed text is shown as-is, whereas the focus
                // handler formats it to two decimals.
                selectedRechargeId = "-1";
                if (amountEditText.getText().toString().trim().isEmpty()) {
                    amountTextView.setText(String.format(getString(R.string.set_money), AppUtils.format2Decimals(Double.parseDouble(amountEditText.getHint().toString()))));
                } else {
                    amountTextView.setText(String.format(getString(R.string.set_money), amountEditText.getText().toString().trim()));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        scrollView.setScrollViewListener((scrollView1, x, y, oldx, oldy) -> hideKeyboardOnScroll(scrollView1, x, y, oldx, oldy));
    }

    /**
     * 根据滚动位置更新标题字体透明度
     *
     * @param topResources
     * @param topColorResource
     * @param y
     */
    private void updateTitleAlpha(int[] topResources, int topColorResource, int y) {
        // The fade zone ends 60 pixels past the header's height, so a 100-pixel header gives
        // titleHeight 160.
        int titleHeight = titleLayout.getHeight() + 60;
        // Three bands: with a scroll of at most 10 the header is clear with a white title and back
        // icon; up to titleHeight alpha grows linearly; beyond that it is opaque. With titleHeight
        // 160 and y 80, scale is 0.5 and alpha is 127.
        if (y <= 10) {
            titleLayout.getBackground().mutate().setAlpha(0);
            statusBarView.getBackground().mutate().setAlpha(0);
            titleTextView.setTextColor(getResources().getColor(R.color.gffffff));
            backImageView.setImageResource(R.mipmap.goback_white);
            // The isStatusBarTransparent check makes each switch run once per band change rather
            // than on every scroll event.
            if (isStatusBarTransparent) {
                setStatusBarTransparent(false);
            }
        } else if (y > 0 && y <= titleHeight) {
            float scale = (float) y / titleHeight;
            int alpha = (int) (255 * scale);
            titleLayout.getBackground().mutate().setAlpha(alpha);
            statusBarView.getBackground().mutate().setAlpha(alpha);
            titleTextView.setTextColor(Color.argb(alpha, topResources[0], topResources[1], topResources[2]));
            backImageView.setImageResource(R.mipmap.toback);
            if (!isStatusBarTransparent) {
                setStatusBarTransparent(true);
            }
        } else {
            titleLayout.getBackground().mutate().setAlpha(255);
            statusBarView.getBackground().mutate().setAlpha(255);
            titleTextView.setTextColor(topColorResource);
            backImageView.setImageResource(R.mipmap.toback);
            if (!isStatusBarTransparent) {
                setStatusBarTransparent(true);
            }
        }
    }

    /**
     * 当滚动时隐藏键盘
     *
     * @param mainScrollView
     * @param x
     * @param y
     * @param oldx
     * @param oldy
     */
    private void hideKeyboardOnScroll(MyScrollView mainScrollView, int x, int y, int oldx, int oldy) {

        // 向上滚动时隐藏输入法
        if (oldy > y) {
            InputMethodHelper.hideKeyboard(context);
        }
    }

    @Override
    public void handleOtherMessage(Message msg) {
        // Codes match the request indices used in requestRechargeCoins and requestBalance;
        // onJsonSuccess posts them after storing the data in coinList or account, and the views
        // are updated only here.
        switch (msg.what) {
            case 1552://充值学币列表
                showRechargeCoins();
                break;

            case 1568://用户余额
                learnCoinTextView.setText(AppUtils.format2Decimals(account.getBalance()));
                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestFailed(int requestCode) {
        // Runs for any failed request: resets the price label to the init_pay string and
        // redisplays the balance already held in account.
        amountTextView.setText(getString(R.string.init_pay));
        learnCoinTextView.setText(AppUtils.format2Decimals(account.getBalance()));
    }

    /**
     * 查询余额
     */
    public void requestBalance() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Reads account, which onCreate loads before the first call.
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        requestApiWithIndex(App.baseUrl + "/userInfo/myBalance", "【支付】获取用户余额", params, 1568);
    }


    /**
     * 查询充值学币列表
     */
    public final void requestRechargeCoins() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("market", App.market);
        // The response comes back to onJsonSuccess under this same index.
        requestApiWithIndex(App.baseUrl + "/order/rechargeNumList", "【支付】获取充值学币列表", params, 1552);
    }

    /**
     * 展示充值学币列表，默认选中第一项
     */
    public final void showRechargeCoins() {
        // Only reached when coinList is non-empty, since onJsonSuccess checks its size before
        // posting, so index 0 exists; the first preset becomes the payment choice and its price is
        // shown.
        selectedRechargeId = coinList.get(0).getId();
        coinAdapter = new RechargeAdapter(coinList);
        amountTextView.setText(String.format(getString(R.string.set_money), AppUtils.format2Decimals(coinList.get(0).getPrice())));

        coinRecyclerView.setAdapter(coinAdapter);
        // Item views exist only after layout, so the first cell is marked selected once, in a
        // one-shot layout listener.
        coinRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                coinRecyclerView.getLayoutManager().findViewByPosition(0).setSelected(true);
                selectedCoinView = coinRecyclerView.getLayoutManager().findViewByPosition(0);
                // Removing the listener keeps later layouts from forcing position 0 back to
                // selected after the user picks another cell.
                coinRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        coinAdapter.setListener(new RechargeAdapter.OnRechargeItemListener() {
            @Override
            public void onItemLongClick(View itemView) {

            }

            @Override
            public void onItemClick(View itemView, int position) {
                // Because the previous highlight is cleared first, a tap on the already selected
                // cell finds it unselected and takes the else branch, so it stays selected; the
                // isSelected branch only runs for a view selected some other way.
                if (selectedCoinView != null) {
                    selectedCoinView.setSelected(false);
                }
                if (itemView.isSelected()) {
                    itemView.setSelected(false);
                } else {
                    // Clearing the field fires the text watcher, which sets selectedRechargeId to
                    // "-1"; the preset id is assigned after it, so this order must be kept.
                    amountEditText.setText("");
                    amountEditText.setFocusable(false);
                    InputMethodHelper.hideKeyboard(context);
                    itemView.setSelected(true);
                    selectedRechargeId = coinList.get(position).getId();
                    amountTextView.setText(String.format(getString(R.string.set_money), AppUtils.format2Decimals(coinList.get(position).getPrice())));
                    selectedCoinView = itemView;
                }
            }
        });
    }


    @Override
    public void onJsonSuccess(JSONObject result, int requestCode) {
        super.onJsonSuccess(result, requestCode);
        switch (requestCode) {
            case 1568://用户余额
                // The group value is stored as the account level on every balance response,
                // whatever the balance holds.
                String group = result.optString("group");
                account.setLevel(group);
                // optDouble yields NaN when balance is missing or not numeric, and NaN >= 0 is
                // false, so such a response, like a negative one, leaves the stored balance and
                // the view untouched.
                Double balance = result.optDouble("balance");
                if (balance >= 0) {
                    account.setBalance(balance);
                    messageHandler.obtainMessage(1568).sendToTarget();
                }
                break;

            case 1552://充值学币列表
                // Builds a fresh list from the response, skipping any item whose title equals the
                // literal below; when list is absent or empty, coinList keeps its earlier
                // contents, and a non-empty earlier list is shown again.
                JSONArray resultarray = result.optJSONArray("list");
                if (resultarray != null && resultarray.length() > 0) {
                    coinList = new ArrayList<RechargeCoin>();

                    for (int i = 0; i < resultarray.length(); i++) {
                        Gson gson = new Gson();
                        RechargeCoin mCoin = gson.fromJson(resultarray.opt(i).toString(), RechargeCoin.class);
                        if (!"0.01学币".equals(mCoin.getTitle())) {
                            coinList.add(mCoin);
                        }
                    }
                }

                if (coinList != null && coinList.size() > 0) {
                    messageHandler.obtainMessage(1552).sendToTarget();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 设置为沉浸式状态栏
     */
    public void setStatusBarTransparent(boolean transparency) {
        // true tries status bar light mode first and, when PermissionUtil reports it could not
        // apply it, falls back to a semi-transparent black bar color; false restores dark mode and
        // a transparent bar, the same as initStatusBar.
        if (transparency) {
            if (!PermissionUtil.setStatusBarLightMode(this, true)) {
                PermissionUtil.setStatusBarColor(this, 0x55000000);
            }
        } else {
            PermissionUtil.setStatusBarLightMode(this, false);
            PermissionUtil.setTransparentStatusBar(this);
        }
        isStatusBarTransparent = transparency;
    }

    @Override
    public void initStatusBar() {
        PermissionUtil.setStatusBarLightMode(this, false);
        PermissionUtil.setTransparentStatusBar(this);
    }

    // 点击事件监听器
    public DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            int id = v.getId();


            if (id == R.id.detailed_ll) {
                startActivity(new Intent(getContext(MyWalletActivity.this), ConsumptionDetailsActivity.class));


            } else if (id == R.id.immediate_recharge_tv) {
                //点击立即充值
                if (App.isDebugBuild) {
                    // In debug builds the recharge button only shows this dialog and never starts
                    // a payment.
                    TryLoginDialog.showTryLoginDialog(context); // 显示弹窗
                } else {
                    // "-1" means custom-amount mode: the trimmed text must be non-empty, must not
                    // end with a point and must parse above zero. "5." is rejected because its
                    // point index 1 equals length - 1; "0.5" passes; "0" reaches the result check
                    // and is rejected there. Each rejection clears the field.
                    if (getSelectedRechargeId(MyWalletActivity.this) != null && getSelectedRechargeId(MyWalletActivity.this).equals("-1")) {
                        if (!getAmountEditText(MyWalletActivity.this).getText().toString().trim().isEmpty() && getAmountEditText(MyWalletActivity.this).getText().toString().trim().indexOf(".") != getAmountEditText(MyWalletActivity.this).getText().toString().trim().length() - 1) {
                            //判断金额是否大于0
                            double result = Double.parseDouble(getAmountEditText(MyWalletActivity.this).getText().toString().trim());
                            if (result > 0) {
                                // Custom payments send the "-1" id together with the typed amount
                                // as orderOtherPrice; request code 1 comes back through
                                // onActivityResult.
                                Intent intent = new Intent(getContext(MyWalletActivity.this), SafePaymentActivity.class);
                                intent.putExtra("accountRecharge", true);
                                intent.putExtra("rechargeid", getSelectedRechargeId(MyWalletActivity.this));
                                intent.putExtra("orderOtherPrice", getAmountEditText(MyWalletActivity.this).getText().toString().trim());
                                startActivityForResult(intent, 1);
                            } else {
                                CustomToast.makeToast(MyWalletActivity.this, "请输入或选择正确的金额", Toast.LENGTH_LONG).show();
                                getAmountEditText(MyWalletActivity.this).setText("");
                            }
                        } else {
                            CustomToast.makeToast(MyWalletActivity.this, "请输入正确的金额", Toast.LENGTH_LONG).show();
                            getAmountEditText(MyWalletActivity.this).setText("");
                        }
                    } else {
                        // Preset mode needs a loaded list; without one, tapping reloads the data
                        // instead of paying.
                        if (getCoinList(MyWalletActivity.this) != null && getCoinList(MyWalletActivity.this).size() > 0) {
                            Intent intent = new Intent(getContext(MyWalletActivity.this), SafePaymentActivity.class);
                            intent.putExtra("accountRecharge", true);
                            intent.putExtra("rechargeid", getSelectedRechargeId(MyWalletActivity.this));
                            startActivityForResult(intent, 1);
                        } else {
                            reloadFromStatic(MyWalletActivity.this);
                        }
                    }
                }


            } else if (id == R.id.my_wallet_btn_choose_course) {
                //判断是否有网
                if (NetworkUtils2.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("showtag", 4);
                    startActivity(intent);
                } else {
                    showNetworkError();
                }
            }
        }
    };

    /**
     * Static accessors that clickListener calls; each reads or writes the instance field directly
     * with no checks.
     */
    public static TextView getAmountTextView(MyWalletActivity activity) {
        return activity.amountTextView;
    }

    public static String getSelectedRechargeId(MyWalletActivity activity) {
        return activity.selectedRechargeId;
    }

    public static Context getContext(MyWalletActivity activity) {
        return activity.context7;
    }

    public static RecyclerView getCoinRecyclerView(MyWalletActivity activity) {
        return activity.coinRecyclerView;
    }

    public static View getSelectedCoinView(MyWalletActivity activity) {
        return activity.selectedCoinView;
    }

    public static List getCoinList(MyWalletActivity activity) {
        return activity.coinList;
    }

    public static EditText getAmountEditText(MyWalletActivity activity) {
        return activity.amountEditText;
    }

    public static void setSelectedRechargeId(MyWalletActivity activity, String id) {
        activity.selectedRechargeId = id;
    }

    public static void setSelectedCoinView(MyWalletActivity activity, View view) {
        activity.selectedCoinView = view;
    }

    public static void reloadFromStatic(MyWalletActivity activity) {
        activity.reloadData();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //刷新数据
        if (resultCode == RESULT_OK) {
            reloadData();
        }
    }

    /**
     * 刷新数据
     */
    public final void reloadData() {
        // Clearing the field also runs the text watcher, so until the list arrives the mode is
        // custom and the label shows the hint amount; showRechargeCoins then selects the first
        // preset.
        amountEditText.setText("");
        requestBalance();
        requestRechargeCoins();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet_activity_layout);
        KeyboardHeightAdjuster.attachTo(findViewById(android.R.id.content));  // 附加到 Activity 的根视图
        //账号
        account = App.getAccount(this);
        // account and context7 are set before initViews and reloadData, since requestBalance and
        // clickListener read them.
        context7 = this;
        initViews();
        reloadData();
    }

    /**
     * 金额输入框过滤器类
     */
    public class RangeInputFilter implements InputFilter {

        public float min;
        public float max;

        public RangeInputFilter(float min, float max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Returning null accepts the edit, and "" drops the inserted text. With max 100000, typing
         * 9 after "99999" gives 999999 and is dropped. A deletion has an empty source, so
         * returning "" still applies it: removals are never blocked, even when they leave the
         * field empty.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // The new text is rebuilt from dest with source placed at the edited range, so
                // insertions in the middle and replacements are judged on the real result. Input
                // that does not parse, such as a lone ".", is rejected too.
                String newVal = dest.subSequence(0, dstart).toString() + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length()).toString();
                float input = Float.parseFloat(newVal);
                if (isInRange(min, max, input)) {
                    return null;
                }
            } catch (NumberFormatException nfe) {
                // do nothing
            }
            return "";
        }

        /**
         * Accepts min and max in either order, and both bounds are inclusive, so 0 and 100000 both
         * pass.
         */
        public final boolean isInRange(float min, float max, float value) {
            return max > min ? value >= min && value <= max : value >= max && value <= min;
        }
    }
}
