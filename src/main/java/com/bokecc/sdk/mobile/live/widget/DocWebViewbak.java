/*
 * A WebView that hosts a JavaScript document page and drives it from Java, with a CoverView child
 * layered on top. Commands such as page changes, animation steps, drawings and history meta are
 * turned into JSON and passed to the page through evaluateJavascript. The page reports back
 * through the methods exposed as "android". Commands that arrive before the page calls
 * dpLoadComplete are held in fields and replayed when it does. The two nested clients notice when
 * a page load finishes without that callback and schedule reloads through recoverFrame. Most work
 * is posted to the view's UI thread, because JavascriptInterface methods are called on a WebView
 * background thread.
 */
package com.bokecc.sdk.mobile.live.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.bokecc.sdk.mobile.live.LiveConstants;
import com.bokecc.sdk.mobile.live.eventbus.CCEventBus;
import com.bokecc.sdk.mobile.live.logging.ELog;
import com.bokecc.sdk.mobile.live.message.Message2;
import com.bokecc.sdk.mobile.live.util.ThreadUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@Deprecated
public class DocWebViewbak extends WebView {

    /**
     * Url last passed to loadPage. recoverFrame reloads it, and clearState sets it to null so no
     * further recovery happens.
     */
    private String lastUrl = null;
    /**
     * Page-change JSON that has not yet reached the page. It stays non-null until sendPageChange
     * succeeds, so dpLoadComplete can replay it after a (re)load.
     */
    private String currentPageInstruct = null;
    /**
     * Latest animation instruction not yet delivered. It is cleared only once sendAnimationChange
     * has evaluated it.
     */
    private String currentAnimationInstruct = null;
    private CoverView coverView;
    /**
     * Last page action, parsed either from changePage data or from the last pageChange entry of
     * history meta. Every buildInstruction call starts from it, so reloads re-send the current
     * page.
     */
    private JSONObject originalAction;
    /**
     * Re-serialised history meta waiting for the page. It is sent once through resetWithMeta,
     * either at once when loaded or from dpLoadComplete.
     */
    private String historyMeta = null;
    /**
     * Receives docLoadCompleteFailedWithIndex codes. dpLoadComplete sends 0, dpAnimateComplete 1,
     * dpImageLoadComplete and dpwhiteBoardComplete 2, and dpLoadError 3. dpImageLoadError sends 4,
     * dpAnimateLoadError 5, dpwhiteBoardError 6, dpReloadSuccess 7, and dpReloadFail 8 after
     * repeated failures.
     */
    private DocView.DocViewEventListener listener;
    /**
     * Set true only by dpLoadComplete. It is reset by markNotLoaded, reloadFrame and clearState,
     * and it gates every script that needs the page ready.
     */
    public boolean dpLoaded = false;
    /**
     * recoverFrame reloads only while both this and dpLoaded are false. checkDpLoad sets it back
     * to false when a load finishes.
     */
    public boolean dpLoading = false;
    /**
     * Last animation instruction ever requested. Unlike currentAnimationInstruct it is kept after
     * delivery, so reloadFrame and dpReloadSuccess can re-send it to a restarted page.
     */
    private String pendingMeta;
    /**
     * Used both as CSS text and in Color.parseColor, so it must be a form both accept, such as
     * "#ffffff".
     */
    private String backgroundColor = "#ffffff";
    /**
     * When false, touch events are intercepted and then dropped, so neither the page nor children
     * receive them.
     */
    private boolean scrollable = true;
    /**
     * True when the current page's mode is 0 (also the default when mode is absent). Only then is
     * the cover loaded with the page url.
     */
    private boolean pageMode = false;
    private boolean fitWidth; // 是否适应宽
    /**
     * Document size from the latest changePage data. It is kept when a later call omits it, and 0
     * means unknown, which disables the CROP_CENTER sizing in measureSize.
     */
    private int docWidth;
    private int docHeight;

    private DocView.ScaleType scaleType = DocView.ScaleType.CENTER_INSIDE;

    /**
     * Shared builder for script strings. Each user empties it first, and every shown use runs
     * inside a runnable posted to the UI thread, so uses do not interleave.
     */
    private StringBuilder jsBuilder = new StringBuilder();
    private static final String TAG = DocWebView.class.getSimpleName();

    public DocWebViewbak(Context context) {
        super(context);
        initView(context);
    }

    public DocWebViewbak(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView(Context context) {
        // Requests important renderer priority, waived while the view is not visible.
        setRendererPriorityPolicy(RENDERER_PRIORITY_IMPORTANT, true);
        // The cover is added as a child at the top and starts invisible. changePage and
        // transHistory hand it page urls through loadCover.
        coverView = new CoverView(context);
        coverView.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams coverviewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        coverviewParams.gravity= Gravity.TOP;
        addView(coverView, coverviewParams);
        bringChildToFront(coverView);
        coverView.setVisibility(INVISIBLE);
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Remote WebView debugging is turned on only when the app is built debuggable.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            setWebContentsDebuggingEnabled(true);
        }
        // Lets a secure document page load resources over plain http.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setTextZoom(100);
        // Every load fetches from the network, so a reload through recoverFrame never reuses a
        // cached page.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        CookieManager.getInstance().setAcceptCookie(true);
        WebViewClient webViewClient = new DocWebViewClient(this);
        this.setWebViewClient(webViewClient);
        this.setWebChromeClient(new DocChromeClient(this,(DocWebViewClient)webViewClient));
        // Exposes this object to the page as window.android. The page calls the
        // JavascriptInterface methods below on a background thread.
        this.addJavascriptInterface(this, "android");
    }

    /**
     * 设置刷新事件监听
     */
    public void setDocViewListener(
            DocView.DocViewEventListener listener) {
        this.listener = listener;
    }

    /**
     * The meta is parsed by transHistory on the UI thread. transHistory also sets originalAction,
     * pageMode and the cover. If the page is loaded, the meta is sent at once; otherwise it stays
     * in historyMeta for dpLoadComplete. A null, empty or unparseable meta sets historyMeta to
     * null, discarding any meta still waiting.
     */
    public void setHistoryMeta(String meta) {
        final String meta1 = meta;
        this.post(new Runnable() {
            @Override
            public void run() {
                historyMeta = transHistory(meta1);
                if (historyMeta != null && !historyMeta.equals("")
                        && dpLoaded) {
                    if (jsBuilder.length() > 0) {
                        jsBuilder.delete(0, jsBuilder.length());
                    }
                    evaluateScript(jsBuilder.append("javascript:window.resetWithMeta(").append(historyMeta).append(")").toString());
                    historyMeta = null;
                }
            }
        });
        }

    public void loadPage(String url) {
        // Throws when called off the main thread, so recoverFrame reaches it only through post.
        ThreadUtils.checkIsOnMainThread();
        lastUrl = url;
        this.loadUrl(url);
    }

    /**
     * Posting makes the reset run after runnables already queued by the other methods.
     */
    public void clearLater() {
        this.post(new Runnable() {
            @Override
            public void run() {
                clearState();
            }
        });
    }

    /**
     * Keeps pendingMeta, docWidth, docHeight, scaleType, backgroundColor and reloadCount. Only
     * load state and pending page data are dropped.
     */
    private void clearState() {
        if (coverView != null) {
            coverView.reset();
        }
        lastUrl = null;
        originalAction = null;
        dpLoaded = false;
        dpLoading = false;
        currentPageInstruct = null;
        currentAnimationInstruct = null;
        historyMeta = null;
    }

    /**
     * Lets a later recoverFrame reload lastUrl again.
     */
    public void markNotLoaded() {
        dpLoaded = false;
        dpLoading = false;
    }

    /**
     * Rebuilds the page instruction with the current scale type so dpLoadComplete replays the
     * current page after reload. The animation replay is posted after recoverFrame's runnable.
     * dpLoaded is still false then, so the instruction stays in currentAnimationInstruct until the
     * reload completes.
     */
    public void reloadFrame() {
        dpLoaded = false;
        dpLoading = false;
        currentPageInstruct = buildInstruction(scaleType, originalAction);
        recoverFrame();
        if (pendingMeta != null) {
            setAnimationInstruction(pendingMeta);
        }
    }

    /**
     * Reloads only when nothing is loaded or loading and a url is known. tryRecoverDp uses it for
     * its retries.
     */
    public void recoverFrame() {
        this.post(new Runnable() {
            @Override
            public void run() {
                if (!dpLoaded && !dpLoading && lastUrl != null) {
                    ELog.d(TAG, "start recover dp frame");
                    loadPage(lastUrl);
                }
            }
        });
    }

    /**
     * This String overload is separate from View.setBackgroundColor(int), which DocChromeClient
     * calls. The field is set at once so dpLoadComplete re-applies the colour to a page that is
     * not ready yet. A string that Color.parseColor rejects throws inside the posted runnable.
     */
    public void setBackgroundColor(final String color) {
        this.backgroundColor = color;
        final String backgroundColor = color;
        this.post(new Runnable() {
            @Override
            public void run() {
                if (coverView != null) {
                    coverView.setBackgroundColor(Color.parseColor(backgroundColor));
                }
                DocWebViewbak.this.backgroundColor = backgroundColor;
                ELog.i(TAG, "background-color:" + DocWebViewbak.this.backgroundColor);
                // With "#ffffff" the page receives window.setDocCss("background-color:#ffffff;\n"
                // + "display:inline-block;"), a JavaScript string concatenation.
                evaluateScript("javascript:window.setDocCss(\"background-color:"
                        + DocWebViewbak.this.backgroundColor
                        + ";\\n\" +\n"
                        + "\"display:inline-block;\")");
            }
        });
    }

    /**
     * 缓存并绘制数据
     *
     * @param data 以JSON格式封装的参数
     * @see #cacheHistoryDraws(String)
     */
    public void cacheAndDraw(String data) {
        final String data1 = data;
        this.post(new Runnable() {
            @Override
            public void run() {
                // Draw data arriving before the page is loaded is dropped, not queued.
                if (!dpLoaded) {
                    return;
                }
                // Only a valid JSON object or array is spliced into the script. Anything else is
                // dropped.
                String jsonData = toJsonLiteral(data1);
                if (jsonData == null) {
                    return;
                }
                if (jsBuilder.length() > 0) {
                    jsBuilder.delete(0, jsBuilder.length());
                }
                evaluateScript(jsBuilder.append("javascript:window.cacheAndDraw(").append(jsonData).append(")").toString());
            }
        });
    }

    /**
     * 缓存历史绘制数据
     *
     * @param data 以JSON格式封装的参数
     */
    public void cacheHistoryDraws(String data) {
        final String data1 = data;
        this.post(new Runnable() {
            @Override
            public void run() {
                // As in cacheAndDraw, data is dropped while the page is not loaded or when it is
                // not a JSON object or array.
                if (!dpLoaded) {
                    return;
                }
                String jsonData = toJsonLiteral(data1);
                if (jsonData == null) {
                    return;
                }
                if (jsBuilder.length() > 0) {
                    jsBuilder.delete(0, jsBuilder.length());
                }
                evaluateScript(jsBuilder.append("javascript:window.cacheHistoryDraws(").append(jsonData).append(")").toString());
            }
        });
    }

    /**
     * 动画进度控制
     *
     * @param data 以JSON格式封装的参数
     */
    public void setAnimationInstruction(String data) {
        final String data1 = data;
        this.post(new Runnable() {
            @Override
            public void run() {
                currentAnimationInstruct = data1;
                // pendingMeta keeps the instruction for later reloads, and
                // currentAnimationInstruct is cleared only when it actually reached the page.
                pendingMeta = currentAnimationInstruct;
                if (sendAnimationChange(currentAnimationInstruct)) {
                    currentAnimationInstruct = null;
                }
            }
        });
    }

    /**
     * 页面切换
     *
     * @param data 以JSON格式封装的参数
     */
    public void changePage(String data) {
        final String data1 = data;
        // Null data changes nothing, neither the size fields nor the cover.
        if (data1 == null) {
            return;
        }

        String url = null;
        int mode = 0;
        // A JSONException stops parsing part way. The fields read so far are kept, and mode stays
        // 0 if it was not reached. For example,
        // {"value":{"url":"u","mode":1,"width":800,"height":600}} sets docWidth 800 and docHeight
        // 600, and leaves pageMode false, so no cover is loaded.
        try {
            JSONObject jsonObject = new JSONObject(data1);
            if (jsonObject.has("value")) {
                JSONObject value = jsonObject.getJSONObject("value");
                if (value.has("url")) {
                    url = value.getString("url");
                }
                if (value.has("mode")) {
                    mode = value.getInt("mode");
                }
                if (value.has("width")) {
                    docWidth = value.getInt("width");
                }
                if (value.has("height")) {
                    docHeight = value.getInt("height");
                }
            }
            // top-level fields are read as well and override those from "value"
            if (jsonObject.has("url")) {
                url = jsonObject.getString("url");
            }
            if (jsonObject.has("mode")) {
                mode = jsonObject.getInt("mode");
            }
            if (jsonObject.has("width")) {
                docWidth = jsonObject.getInt("width");
            }
            if (jsonObject.has("height")) {
                docHeight = jsonObject.getInt("height");
            }

        } catch (JSONException e) {
            ELog.e(TAG, "changePage：" + e.toString());
        }
        pageMode = mode == 0;
        if(url != null && pageMode){
            coverView.loadCover(url,docWidth,docHeight);
        }

        // saveOriginalAction replaces originalAction only when the data parses as a JSON object.
        // Comparing references therefore detects a failed parse, and the method stops without
        // sending anything.
        JSONObject previousAction = originalAction;
        saveOriginalAction(data1);
        if (originalAction == null || originalAction == previousAction) {
            return;
        }

        String pageJsInstruction = buildInstruction(scaleType, originalAction);
        if (pageJsInstruction == null) {
            return;
        }

        // Stored before posting so that, if the page is not loaded yet, dpLoadComplete sends it
        // later.
        currentPageInstruct = pageJsInstruction;
        this.post(new Runnable() {
            @Override
            public void run() {
                if (sendPageChange(currentPageInstruct)) {
                    currentPageInstruct = null;
                }
            }
        });
        // setScaleType returns early when the type is unchanged. Switching to CENTER_INSIDE and
        // back after 100 ms therefore runs its relayout twice, and onMeasure sizes the view with
        // the new docWidth and docHeight. Both calls do nothing while fitWidth is true.
        if (scaleType == DocView.ScaleType.CROP_CENTER) {
            this.post(new Runnable() {
                @Override
                public void run() {
                    setScaleType(DocView.ScaleType.CENTER_INSIDE);
                }
            });
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setScaleType(DocView.ScaleType.CROP_CENTER);
                }
            }, 100);
        }
    }



    @JavascriptInterface
    public void log(String s) {
    }

    @JavascriptInterface
    public void animationSliderChange(int s) {
        ELog.i(TAG, "JavascriptInterface dp animationSliderChange:" + s);
    }

    @JavascriptInterface
    public void dpLoadComplete() {
        // Set on the calling thread as well as in the runnable, so checks that run before the
        // runnable already see the page as loaded.
        dpLoaded = true;
        this.post(new Runnable() {
            @Override
            public void run() {
                dpLoaded = true;
                ELog.i(TAG, "JavascriptInterface dp Load success. historyMeta = null ?" + (historyMeta == null));
                ELog.i(TAG, "JavascriptInterface dp Load success. currentPageJsInstruct = null ?" + (currentPageInstruct == null));
                ELog.i(TAG, "JavascriptInterface dp Load success. currentAnimationJsInstruct = null ?" + (currentAnimationInstruct == null));
                // Replays in this order: background CSS, history meta, page change, then
                // animation.
                evaluateScript("javascript:window.setDocCss(\"background-color:"
                        + backgroundColor
                        + ";\\n\" +\n"
                        + "\"display:inline-block;\")");
                if (historyMeta != null) {
                    if (jsBuilder.length() > 0) {
                        jsBuilder.delete(0, jsBuilder.length());
                    }
                    evaluateScript(jsBuilder.append("javascript:window.resetWithMeta(").append(historyMeta).append(")").toString());
                    historyMeta = null;
                }
                if (currentPageInstruct != null) {
                    if (sendPageChange(currentPageInstruct)) {
                        currentPageInstruct = null;
                    }
                }
                if (currentAnimationInstruct != null) {
                    // setAnimationInstruction posts again and sets currentAnimationInstruct from
                    // its argument. Clearing the field here does not lose the instruction; it is
                    // delivered after this runnable.
                    DocWebViewbak.this.setAnimationInstruction(currentAnimationInstruct);
                    currentAnimationInstruct = null;
                }

                if (coverView != null) {
                    int color = Color.parseColor(backgroundColor);
                    coverView.setBackgroundColor(color);
                }

                if (listener != null) {
                    listener.docLoadCompleteFailedWithIndex(0);
                }
                // Besides the listener, a Message2 with code 100 is posted on the event bus.
                CCEventBus.getDefault().post(new Message2(100));
            }
        });
    }

    @JavascriptInterface
    public void dpLoadError() {
        ELog.i(TAG, "JavascriptInterface dp dpLoadError");
        this.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.docLoadCompleteFailedWithIndex(3);
                }
            }
        });
    }

    @JavascriptInterface
    public void dpImageLoadComplete(int width, int height) {
        ELog.i(TAG, "JavascriptInterface dpImageLoadComplete");
        this.post(new Runnable() {
            @Override
            public void run() {
                // Clears any pending page change so a later dpLoadComplete does not re-send it.
                currentPageInstruct = null;
            }
        });
        // This listener call runs directly on the calling thread, not posted to the UI thread. The
        // same holds in dpAnimateComplete and dpwhiteBoardComplete.
        if (listener != null) {
            listener.docLoadCompleteFailedWithIndex(2);
        }
    }

    @JavascriptInterface
    public void dpImageLoadError(String error) {
        ELog.i(TAG, "JavascriptInterface dp dpImageLoadError:" + error);
        this.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.docLoadCompleteFailedWithIndex(4);
                }
            }
        });
    }

    @JavascriptInterface
    public void dpAnimateComplete(int width, int height) {
        ELog.i(TAG, "JavascriptInterface dp dpAnimateLoadComplete:" + width + " height:" +height);
        if (listener != null) {
            listener.docLoadCompleteFailedWithIndex(1);
        }
    }

    @JavascriptInterface
    public void dpwhiteBoardError(String error) {
        ELog.i(TAG, "JavascriptInterface dp dpwhiteBoardError:" + error);
        this.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.docLoadCompleteFailedWithIndex(6);
                }
            }
        });
    }
    @JavascriptInterface
    public void dpwhiteBoardComplete(int width, int height) {
        ELog.i(TAG, "JavascriptInterface dp dpwhiteBoardComplete:" + width + " height:" + height);
        if (listener != null) {
            listener.docLoadCompleteFailedWithIndex(2);
        }
    }
    @JavascriptInterface
    public void dpAnimateLoadError(String error) {
        this.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.docLoadCompleteFailedWithIndex(5);
                }
            }
        });
        ELog.i(TAG, "JavascriptInterface dp dpAnimateLoadError:" + error);
    }


    /**
     * Counts consecutive dpReloadFail calls. Starting at 1, failures take it to 2, 3 and 4. The
     * fourth consecutive failure finds 4, resets it to 1 and reports code 8. dpReloadSuccess and
     * reloadSlider reset it to 1.
     */
    private int reloadCount = 1;

    @JavascriptInterface
    public void dpReloadFail() {
        ELog.i(TAG, "JavascriptInterface dp dpReloadFail ");
        if (reloadCount <= 3) {
            reloadCount++;
        } else {
            reloadCount = 1;
            if (listener != null) {
                listener.docLoadCompleteFailedWithIndex(8);
            }
        }
        // The slider reload is requested on every failure, whether or not the listener was told.
        this.post(new Runnable() {
            @Override
            public void run() {
                String newInstruction = buildInstruction(scaleType, originalAction);
                // If originalAction is null, buildInstruction returns null and the script becomes
                // dpSliderReload(null).
                evaluateScript(String.format("javascript:dpSliderReload(%s)", newInstruction));
            }
        });
    }

    @JavascriptInterface
    public void dpReloadSuccess() {
        ELog.i(TAG, "JavascriptInterface dp dpReloadSuccess");
        reloadCount = 1;
        this.post(new Runnable() {
            @Override
            public void run() {
                if (pendingMeta != null) {
                    DocWebViewbak.this.setAnimationInstruction(pendingMeta);
                }
                if (listener != null) {
                    listener.docLoadCompleteFailedWithIndex(7);
                }
            }
        });

    }

    @JavascriptInterface
    public void dpSliderError() {
        ELog.i(TAG, "JavascriptInterface dp dpSliderError");
        this.post(new Runnable() {
            @Override
            public void run() {
                // Same reload as dpReloadFail, but without counting attempts or notifying the
                // listener.
                String newInstruction = buildInstruction(scaleType, originalAction);
                evaluateScript(String.format("javascript:dpSliderReload(%s)", newInstruction));
            }
        });
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only fit-width mode asks the page to resize. It does so 100 ms after the change and
        // skips the call when the page is not loaded.
        if (fitWidth) {
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!dpLoaded) {
                        return;
                    }
                    evaluateScript("javascript:window.resize()");
                }
            }, 100);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // CROP_CENTER sizes the view from measureSize, falling back to the given specs while the
        // document size is unknown. FIT_XY forces exactly one pixel more than each given size.
        if (scaleType == DocView.ScaleType.CROP_CENTER) {
            Point point = measureSize(width, height);
            if (point != null) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(point.x, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(point.y, MeasureSpec.EXACTLY));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else if (scaleType == DocView.ScaleType.FIT_XY) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(width + 1, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height + 1, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Scales the document by the larger of the two view/document ratios, so the result covers the
     * whole view and one side may overflow. Example: view 1000x500 and document 800x600 give
     * ratios 1.25 and 0.83, so the result is (1000, 750). View 400x600 and the same document give
     * 0.5 and 1.0, so the result is (800, 600). Returns null when either document side is 0.
     */
    private Point measureSize(int viewWidth, int viewHeight) {
        if (docWidth == 0 || docHeight == 0){
            return null;
        }
        float ratio1 = viewWidth * 1.0f / docWidth;
        float ratio2 = viewHeight * 1.0f / docHeight;
        float ratio;
        if (ratio1 < ratio2) {
            ratio = ratio2;
            return new Point((int) (docWidth * ratio * 1), viewHeight);
        } else {
            ratio = ratio1;
            return new Point(viewWidth, (int) (docHeight * ratio * 1.0f));
        }
    }


    /**
     * Decides once per page load whether the document page loaded. loadFinished is reset by
     * onPageStarted and set by the first checkDpLoad, which onPageFinished and DocChromeClient at
     * progress 100 both call.
     */
    public static class DocWebViewClient extends WebViewClient {
        public DocWebViewbak webView;
        public int tryCount = 0;
        public boolean loadFinished = false;
        /**
         * Retry delays in milliseconds, indexed by tryCount and capped at the last entry. Tries 0
         * to 3 wait 3000 and every later try waits 4000.
         */
        public final int[] retryDelays = {3000, 3000, 3000, 3000, 4000};

        public DocWebViewClient(DocWebViewbak webView) {
            this.webView = webView;
        }

        @Override
        public void onPageStarted(WebView view, String s, Bitmap bitmap) {
            super.onPageStarted(view, s, bitmap);
            ELog.i("DocWebViewClient", "onPageStarted...");
            loadFinished = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String s) {
            ELog.i("DocWebViewClient", "shouldOverrideUrlLoading..." + s);
            return super.shouldOverrideUrlLoading(view, s);
        }

        @Override
        public void onPageFinished(WebView view, String s) {
            super.onPageFinished(view, s);
            ELog.i("DocWebViewClient", "...onPageFinished...");
            checkDpLoad(s);
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedError(WebView view,
                                    int errorCode,
                                    String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        /**
         * Only urls starting with LiveConstants.DP_URL_PREFIX are checked. If such a page finished
         * loading without dpLoadComplete having arrived, a delayed retry is scheduled. If it had
         * arrived, tryCount goes back to 0.
         */
        public void checkDpLoad(String url) {
            ELog.i("DocWebViewClient", "check dp load:loadFinished:" + loadFinished);
            if (loadFinished) {
                return;
            }
            loadFinished = true;
            if (webView == null) {
                ELog.i("DocWebViewClient", "webview has release");
                return;
            }
            webView.dpLoading = false;
            if (TextUtils.isEmpty(url)) {
                Log.e("DocWebViewClient", "checkDpLoad url is null");
                return;
            }
            if (url.startsWith(LiveConstants.DP_URL_PREFIX)) {
                if (!webView.dpLoaded) {
                    tryRecoverDp();
                } else {
                    tryCount = 0;
                }
            }
        }

        /**
         * Each retry calls recoverFrame, which reloads lastUrl. That reload finishes into
         * checkDpLoad again, so retries repeat until dpLoadComplete sets dpLoaded or clearState
         * drops lastUrl. The runnable checks dpLoaded again because the callback may arrive during
         * the delay.
         */
        public final void tryRecoverDp() {
            if (webView == null) {
                ELog.e("DocWebViewClient", "tryRecoverDp failed. webView is null");
                return;
            }
            // Example: tryCount 6 is past the end of the five-entry array, so key 4 is used and
            // the delay is 4000 ms.
            int key = tryCount >= retryDelays.length ? (retryDelays.length - 1) : tryCount;
            tryCount++;
            int delay = retryDelays[key];
            ELog.i("DocWebViewClient", "start try:" + tryCount);
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (webView == null) {
                        return;
                    }
                    if (webView.dpLoaded) {
                        return;
                    }
                    ELog.i("DocWebViewClient", "try to recover dp. times:" + tryCount);
                    webView.recoverFrame();
                }
            }, delay);
        }
    }

    /**
     * Calls checkDpLoad when progress reaches 100, so the load check also runs when onPageFinished
     * comes late.
     */
    public static class DocChromeClient extends WebChromeClient {

        public final static String TAG = DocChromeClient.class.getSimpleName();
        public final DocWebViewbak webView;
        public final DocWebViewClient webViewClient;

        public DocChromeClient(DocWebViewbak webView, DocWebViewClient docWebViewClient) {
            super();
            this.webView = webView;
            this.webViewClient = docWebViewClient;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            ELog.i(TAG, "Chrome Client onProgressChanged =" + newProgress);
            if (newProgress == 100
                    && webViewClient != null) {
                webViewClient.checkDpLoad(view.getUrl());
                // This is View.setBackgroundColor(int), setting the WebView itself to white, not
                // the String overload that styles the page and cover.
                webView.setBackgroundColor(Color.WHITE);
            }
        }

        @Override
        public boolean onJsTimeout() {
            ELog.e(TAG, "Chrome Client onJsTimeout");
            return super.onJsTimeout();
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }


    }

    /**
     * Empty scripts are ignored. The result callback is null, so nothing the script returns
     * reaches Java. Callers reach this from the UI thread through post, as WebView calls require.
     */
    private synchronized void evaluateScript(String script) {
        if (TextUtils.isEmpty(script)) {
            return;
        }

        this.evaluateJavascript(script, null);
    }

    /**
     * Returns true only when the script was evaluated. Callers clear their pending page field on
     * true and keep it on false for dpLoadComplete.
     */
    private boolean sendPageChange(String pageInstruction) {
        if (pageInstruction == null) {
            return false;
        }

        if (dpLoaded) {
            if (jsBuilder.length() > 0) {
                jsBuilder.delete(0, jsBuilder.length());
            }
            evaluateScript(jsBuilder.append("javascript:pageChange(").append(pageInstruction).append(")").toString());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Non-JSON input also returns false, which leaves the instruction pending in
     * currentAnimationInstruct.
     */
    private boolean sendAnimationChange(String aniInstruction) {
        if (aniInstruction == null) {
            return false;
        }

        String aniJson = toJsonLiteral(aniInstruction);
        if (aniJson == null) {
            return false;
        }

        if (dpLoaded) {
            if (jsBuilder.length() > 0) {
                jsBuilder.delete(0, jsBuilder.length());
            }
            evaluateScript(jsBuilder.append("javascript:animationChange(").append(aniJson).append(")").toString());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the compact JSON text of an object or array. A scalar such as 5, or malformed text,
     * yields null.
     */
    private String toJsonLiteral(String data) {
        if (data == null) {
            return null;
        }
        try {
            Object value = new JSONTokener(data).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return value.toString();
            }
        } catch (JSONException e) {
            ELog.e(TAG, "toJsonLiteral：" + e.toString());
        }
        return null;
    }

    /**
     * A parse failure leaves the previous originalAction in place, which changePage detects by
     * comparing references.
     */
    private void saveOriginalAction(String originAction) {
        if(originAction == null){
            return;
        }

        try {
            originalAction = new JSONObject(originAction);
        } catch (JSONException e) {
            ELog.i(TAG, "saveOriginalPagAction Exception:" + e.getMessage());
        }
    }

    // Uses the last "pageChange" entry of the history meta as the current page
    private String transHistory(String meta) {
        // The whole meta is returned re-serialised, with or without a pageChange array. Null or
        // empty input, or a JSONException, returns null.
        if (meta != null && !meta.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(meta);
                if (jsonObject.has("pageChange")) {
                    JSONArray pageChanges = jsonObject.getJSONArray("pageChange");
                    if (pageChanges.length() > 0) {
                        JSONObject lastPage = pageChanges.getJSONObject(pageChanges.length() - 1);
                        String url;
                        if (lastPage.has("url")) {
                            url = lastPage.getString("url");
                        } else {
                            url = null;
                        }
                        int mode = lastPage.has("mode") ? lastPage.getInt("mode") : 0;
                        pageMode = mode == 0;
                        if (url != null && pageMode) {
                            // The cover gets the current docWidth and docHeight fields, not sizes
                            // from the history entry.
                            coverView.loadCover(url, docWidth, docHeight);
                        }
                        // Under FIT_XY only width and height keys already present are replaced by
                        // the view size. Example: a view of 1080x608 turns
                        // {"width":800,"height":600} into {"width":1080,"height":608}. The entry
                        // lives inside jsonObject, so the returned meta carries the new sizes too.
                        // Before layout the view size is 0.
                        if (scaleType == DocView.ScaleType.FIT_XY) {
                            int width = this.getWidth();
                            int height = this.getHeight();
                            if (lastPage.has("width")) {
                                lastPage.put("width", width);
                            }
                            if (lastPage.has("height")) {
                                lastPage.put("height", height);
                            }
                        }
                        originalAction = lastPage;
                    }
                }
                return jsonObject.toString();
            } catch (JSONException e) {
                ELog.e(TAG, String.format("transHistory:%s", e.toString()));
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the action as text. Under FIT_XY it first writes the current view size into "value"
     * when present, otherwise at the top level. The action is copied through toString, so
     * originalAction itself keeps its original sizes. Returns null for a null action or on a
     * JSONException.
     */
    private String buildInstruction(DocView.ScaleType scaleType, JSONObject originalAction) {
        if (originalAction == null) {
            return null;
        }

        if (scaleType == DocView.ScaleType.FIT_XY) {
            try {
                int aniWidth = this.getWidth();
                int aniHeight = this.getHeight();
                JSONObject newInstruction = new JSONObject(originalAction.toString());
                if(newInstruction.has("value")){
                    JSONObject value = newInstruction.getJSONObject("value");
                    value.put("width", aniWidth);
                    value.put("height", aniHeight);
                    newInstruction.put("value",value);
                }else{
                    newInstruction.put("width", aniWidth);
                    newInstruction.put("height", aniHeight);
                }
                return newInstruction.toString();
            } catch (JSONException e) {
                ELog.e(TAG, "set scale type Exception:" + e.getMessage());
                ELog.e(TAG, "transformInstruction Failed, can't final any doc scale type");
                return null;
            }
        }
        return originalAction.toString();
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    private void recoverPending() {
        this.post(new Runnable() {
            @Override
            public void run() {
                String newInstruction = buildInstruction(scaleType, originalAction);
                if (newInstruction != null) {
                    sendPageChange(newInstruction);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When not scrollable, every event is intercepted, and onTouchEvent then returns false, so
        // the event is consumed by neither.
        if (scrollable) {
            return super.onInterceptTouchEvent(ev);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollable) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // performClick on ACTION_DOWN lets click listeners and accessibility see touches
                // while the WebView still handles the event.
                performClick();
            }
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    public void clearCanvas() {
        this.post(new Runnable() {
            @Override
            public void run() {
                // Ignored while the page is not loaded.
                if (!dpLoaded) {
                    return;
                }
                evaluateScript("javascript:window.clear()");
            }
        });
    }

    public void loadBlank() {
        this.post(new Runnable() {
            @Override
            public void run() {
                // Leaves lastUrl and dpLoaded as they are. Only clearState stops recovery.
                DocWebViewbak.this.loadUrl("about:blank");
            }
        });
    }

    public void reloadSlider() {
        // Resets the failure count so dpReloadFail counts from 1 again after this reload.
        reloadCount = 1;
        this.post(new Runnable() {
            @Override
            public void run() {
                String newInstruction = buildInstruction(scaleType, originalAction);
                evaluateScript(String.format("javascript:dpSliderReload(%s)", newInstruction));
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * The flag is passed on to the cover. While it is true, setScaleType ignores every change and
     * onConfigurationChanged asks the page to resize.
     */
    public void setDocFitWidth(boolean fitWidth) {
        this.fitWidth = fitWidth;
        if (coverView != null) {
            coverView.setDocFitWidth(fitWidth);
        }
    }

    public boolean isFitWidth() {
        return fitWidth;
    }

    public void setScaleType(DocView.ScaleType scaleType) {
        // The fitWidth check comes before the main-thread check, so in fit-width mode this returns
        // even off the main thread.
        if (fitWidth) {
            return;
        }
        ThreadUtils.checkIsOnMainThread();
        // An unchanged type returns before any relayout. changePage depends on this when it
        // toggles CROP_CENTER.
        if (scaleType == this.scaleType) {
            return;
        }
        this.scaleType = scaleType;
        // FIT_XY and CROP_CENTER pass the same value to the cover, and CENTER_INSIDE passes a
        // different one. The page is not sent a new instruction here; the new type takes effect at
        // the next buildInstruction.
        if (scaleType == DocView.ScaleType.FIT_XY) {
            if (coverView != null){
                coverView.setScaleType(2);
            }
        } else if (scaleType == DocView.ScaleType.CROP_CENTER) {
            if (coverView != null){
                coverView.setScaleType(2);
            }
        } else if (scaleType == DocView.ScaleType.CENTER_INSIDE) {
            if (coverView != null){
                coverView.setScaleType(1);
            }
        }
        if (coverView != null){
            // The cover's requestLayout also propagates to this view, so onMeasure runs again with
            // the new scale type.
            coverView.requestLayout();
        }
        invalidate();
    }

}
