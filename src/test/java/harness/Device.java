package harness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import backend.AccountHandler;
import backend.BackendServer;
import com.igexin.sdk.message.GTTransmitMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Drives the app in Robolectric as a user on a phone would: starts the manifest's launcher activity, follows the
 * activities the app starts and finishes, takes steps (tap, type, back, open, wait), and after each step prints the
 * screen's visible text and writes a PNG of the screen under target/screens/<name>.
 * <p>
 * Steps, separated by ';':
 * <pre>
 *   tap:id/login_btn            tap the view with that id (or its clickable parent; else a touch on it)
 *   tap:text=登录                tap the view showing that text (exact, else the first that contains it)
 *   type:id/phone=13800000000   put text into the field with that id
 *   type:hint=手机号=13800000000   put text into the field whose hint shows that text
 *   back                        press the back key
 *   open:com.x.SomeActivity?key=value&amp;n:int=3&amp;b:bool=true   start an activity with extras
 *   wait:3000                   let 3000 ms pass (timers, countdowns)
 *   allow / deny                answer the permission request shown (the system's prompt)
 *   code:id/code=13800000000    type the code the backend last texted to that number (code:hint=...= as type:)
 *   push:{"title":"t","body":"b"}   the push service hands the app this message (its manifest service)
 *   tap:notification=t          tap the notification whose title shows that text
 *   relaunch                    close the app's screens and start it again from its icon; what it saved stays
 *   scroll:id/list=12           scroll the list to its row 12 (from 0)
 *   swipe:id/pager=left         a finger moving left: the pager's (or paging list's) next page (right: the one
 *                               before); a slider's thumb to its end with right (to its start with left)
 *   rate:id/stars=4             tap the rating bar's 4th star
 * </pre>
 * Taps and fields are those of the page a pager shows, not of the neighbour pages it keeps beside it; tap, type, scroll,
 * swipe and rate act only on a view a finger reaches ({@link #reach}).
 */
public final class Device {
    /** Real time with nothing happening after which the app counts as settled (ms). */
    private static final long QUIET_MS = Long.getLong("quiet", 1500);
    private static final long SETTLE_LIMIT_MS = 20000;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The activities of the stack that are stopped (under the top one). */
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    /** An activity started for a result: the activity that asked, and the intent it asked with. */
    private final Map<Activity, Object[]> resultTo = new IdentityHashMap<>();
    private final File outDir;
    private int shots;
    /** What the display draws the windows into between steps. */
    private Canvas frameBuffer;
    private String lastShown = "";
    /** The pixels of the last PNG written. */
    private int lastDrawn;
    /** The activities the app started, in order (class names), also those that did not come up. */
    public final List<String> started = new ArrayList<>();
    /** The app's main thread threw: as on a phone, the app is gone and later steps do nothing. */
    public Throwable crash;
    private android.widget.Toast shownToast;
    /** A permission request the system shows: the activity that asked, its request code, the permissions. */
    private Object[] permissionAsk;
    private final Set<Notification> shownNotifications = new HashSet<>();
    private int pushes;
    /** The SurfaceViews whose surface the display has created. */
    private final Set<View> surfaces = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());
    /** The page each shown WebView has finished loading (its last load). */
    private final Map<View, String> pagesLoaded = new java.util.WeakHashMap<>();

    /** A device whose screens go to target/screens/name (emptied first). */
    public Device(String name) {
        outDir = new File("target/screens", name);
        File[] old = outDir.listFiles();
        if (old != null) for (File f : old) f.delete();
        outDir.mkdirs();
        // Robolectric moves the clock a frame on for each frame the app asks for, so a view that changes every few ms
        // (an order's countdown) would rush the clock through its minutes while the app settles: frames come as the
        // clock passes instead, and settle() lets the one asked for come at once (a nanosecond on).
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofNanos(1));
        // Each test's app starts with empty preferences, but the app also keeps the logged-in account in a static
        // field (App.account), which outlives the test's Application: a new device forgets it too.
        try {
            Class.forName("com.prisavan.App").getField("account").set(null, null);
        } catch (ReflectiveOperationException | LinkageError e) {
            // the app is not in the build: nothing remembered
        }
    }

    /** The launcher activity the manifest names, or null. */
    public static String launcherClass() {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        return found.isEmpty() ? null : found.get(0).activityInfo.name;
    }

    public static boolean inBuild(String className) {
        try {
            Class.forName(className, false, Device.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /** Starts the launcher activity as Android does on a tap of the app's icon, and lets the app settle. */
    public Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(Device::mediaInfo);
        ShadowMediaPlayer.setCreateListener(Device::noSourceYet);
        bindableServices(app);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app.getPackageName(), launcherClass())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(intent);
        settle();
        return top();
    }

    /**
     * Android creates a service an activity binds to and hands the connection the service's binder; Robolectric
     * connects with no binder unless told which. Each of the manifest's services that answers binds (declares
     * onBind) is created and its binder handed to connections made with its intent.
     */
    private static void bindableServices(Context app) {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services == null) return;
            for (ServiceInfo s : info.services) {
                Class<? extends Service> type = Class.forName(s.name).asSubclass(Service.class);
                try {
                    type.getDeclaredMethod("onBind", Intent.class);
                } catch (NoSuchMethodException e) {
                    continue;
                }
                ComponentName name = new ComponentName(app.getPackageName(), s.name);
                Intent intent = new Intent().setComponent(name);
                Service service = Robolectric.buildService(type, intent).create().get();
                IBinder binder = service.onBind(intent);
                if (binder != null) shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException | LinkageError e) {
            // services not in the build: nothing to bind
        }
    }

    /**
     * What Android's MediaPlayer learns when it prepares a source: Robolectric's player keeps the play clock but knows
     * a source's length only when told. An http source is read as the device would fetch it; an MPEG audio stream of
     * constant bitrate lasts its bytes over its first frame's bitrate. Other sources are left to Robolectric.
     */
    static ShadowMediaPlayer.MediaInfo mediaInfo(org.robolectric.shadows.util.DataSource source) {
        String url;
        try {
            java.lang.reflect.Field f = source.getClass().getDeclaredField("dataSource");
            f.setAccessible(true);
            url = String.valueOf(f.get(source));
        } catch (ReflectiveOperationException e) {
            return null;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) return null;
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            if (c.getResponseCode() != 200) return null;
            byte[] head = new byte[4];
            long length = c.getContentLengthLong();
            try (java.io.InputStream in = c.getInputStream()) {
                if (in.readNBytes(head, 0, 4) < 4) return null;
            }
            int kbps = mpegAudioKbps(head);
            if (kbps <= 0 || length <= 0) return null;
            return new ShadowMediaPlayer.MediaInfo((int) (length * 8 / kbps), 0);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A player asked for its length before it has a source answers 0 on a device (the call is merely out of state);
     * Robolectric's has no media to read it from until a source is set.
     */
    static void noSourceYet(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
        try {
            java.lang.reflect.Field f = ShadowMediaPlayer.class.getDeclaredField("mediaInfo");
            f.setAccessible(true);
            f.set(shadow, new ShadowMediaPlayer.MediaInfo(0, 0));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bitrate (kbit/s) of an MPEG audio Layer III frame header, or -1 when the bytes are none. */
    static int mpegAudioKbps(byte[] h) {
        if ((h[0] & 0xFF) != 0xFF || (h[1] & 0xE0) != 0xE0 || ((h[1] >> 1) & 3) != 1) return -1;
        int version = (h[1] >> 3) & 3; // 3 = MPEG-1, 2 = MPEG-2, 0 = MPEG-2.5
        int index = (h[2] >> 4) & 0xF;
        int[] v1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        int[] v2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        if (index == 0 || index == 15 || version == 1) return -1;
        return version == 3 ? v1[index] : v2[index];
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public void steps(String steps) {
        if (steps == null) return;
        for (String s : steps.split(";")) {
            if (!s.trim().isEmpty()) step(s.trim());
        }
    }

    /** Takes one step, lets the app settle, prints the screen and writes its PNG. */
    public String step(String step) {
        System.out.println("> " + step);
        if (crash != null) {
            System.out.println("(the app has stopped: " + crash + ")");
            return "";
        }
        if (step.equals("back")) {
            pass(300);
            back();
        } else if (step.startsWith("tap:notification=")) {
            tapNotification(step.substring(17));
        } else if (step.startsWith("tap:")) {
            pass(400);
            tap(step.substring(4));
            // what the tap sets moving (a pager's page, a tab's underline) comes to rest before the user looks
            settle();
            pass(600);
        } else if (step.startsWith("type:")) {
            pass(300);
            String arg = step.substring(5);
            int eq = arg.indexOf('=', arg.startsWith("id/") ? 0 : arg.indexOf('=') + 1);
            type(arg.substring(0, eq), arg.substring(eq + 1));
        } else if (step.startsWith("open:")) {
            open(step.substring(5));
        } else if (step.startsWith("wait:")) {
            pass(Long.parseLong(step.substring(5).trim()));
        } else if (step.equals("allow") || step.equals("deny")) {
            pass(300);
            answerPermissions(step.equals("allow"));
        } else if (step.startsWith("code:")) {
            pass(300);
            String arg = step.substring(5);
            int eq = arg.lastIndexOf('=');
            String code = textedCode(arg.substring(eq + 1));
            settle(); // the text comes after the app has heard that it was sent
            type(arg.substring(0, eq), code);
        } else if (step.startsWith("push:")) {
            push(step.substring(5));
        } else if (step.equals("relaunch")) {
            close();
            launch();
        } else if (step.startsWith("scroll:") || step.startsWith("swipe:") || step.startsWith("rate:")) {
            pass(300);
            String arg = step.substring(step.indexOf(':') + 1);
            int eq = arg.lastIndexOf('=');
            if (step.startsWith("scroll:")) scroll(arg.substring(0, eq), Integer.parseInt(arg.substring(eq + 1)));
            else if (step.startsWith("swipe:")) swipe(arg.substring(0, eq), arg.substring(eq + 1).equals("left"));
            else rate(arg.substring(0, eq), Integer.parseInt(arg.substring(eq + 1)));
            pass(300);
        } else {
            throw new IllegalArgumentException("unknown step: " + step);
        }
        settle();
        return show();
    }

    // ---- steps -------------------------------------------------------------------------------------------------

    public void tap(String target) {
        View v = reach(target, "tap");
        float[] link = target.startsWith("text=") ? link((TextView) v, target.substring(5)) : null;
        if (link != null) {
            touch(v, link[0], link[1]); // a link in a text answers a touch on its characters, not the text's click
            return;
        }
        View clickable = v;
        while (clickable != null && !clickable.isClickable()) {
            if (clickable.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) clickable.getParent();
                int pos = list.getPositionForView(clickable);
                View item = clickable;
                mainThread(() -> list.performItemClick(item, pos, list.getItemIdAtPosition(pos)));
                return;
            }
            clickable = clickable.getParent() instanceof View ? (View) clickable.getParent() : null;
        }
        if (clickable != null && !clickable.isEnabled()) System.out.println("(" + target + " is disabled: the tap does nothing)");
        else if (clickable != null) mainThread(clickable::performClick);
        else touch(v, v.getWidth() / 2f, v.getHeight() / 2f); // a view that takes touches, not clicks (a pager)
    }

    /** Where on the text a finger touches the link (a clickable span) that shows want, or null when no link shows it. */
    private static float[] link(TextView tv, String want) {
        if (!(tv.getText() instanceof android.text.Spanned) || tv.getLayout() == null) return null;
        android.text.Spanned text = (android.text.Spanned) tv.getText();
        for (android.text.style.ClickableSpan span : text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)) {
            int start = text.getSpanStart(span), at = text.subSequence(start, text.getSpanEnd(span)).toString().indexOf(want);
            if (at < 0) continue;
            int middle = start + at + want.length() / 2, line = tv.getLayout().getLineForOffset(middle);
            float x = tv.getLayout().getPrimaryHorizontal(middle) + tv.getTextSize() / 4;
            float y = (tv.getLayout().getLineTop(line) + tv.getLayout().getLineBottom(line)) / 2f;
            return new float[]{x + tv.getTotalPaddingLeft() - tv.getScrollX(), y + tv.getTotalPaddingTop() - tv.getScrollY()};
        }
        return null;
    }

    /** A finger's touch at (x, y) of the view, not moving. */
    private void touch(View v, float x, float y) {
        long now = SystemClock.uptimeMillis();
        mainThread(() -> {
            v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0));
        });
    }

    public void type(String target, String text) {
        View v = reach(target, "type into");
        if (!(v instanceof TextView)) throw new IllegalStateException("no field " + target + " on\n" + screenText());
        mainThread(() -> {
            v.requestFocus();
            ((TextView) v).setText(text);
        });
    }

    public void back() {
        List<View> windows = windows();
        View topWindow = windows.isEmpty() ? null : windows.get(windows.size() - 1);
        if (topWindow == null) return;
        mainThread(() -> {
            topWindow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            topWindow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        });
    }

    /**
     * Answers the permission request shown as the user does on the system's prompt: the permissions are granted or
     * denied, and the activity gets the answer as Android gives it (onRequestPermissionsResult).
     */
    public void answerPermissions(boolean allow) {
        Object[] ask = permissionAsk;
        if (ask == null) throw new IllegalStateException("no permission request on\n" + screenText());
        permissionAsk = null;
        String[] names = (String[]) ask[2];
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        mainThread(() -> shadowOf((Activity) ask[0]).internalCallDispatchActivityResult("@android:requestPermissions:",
                (Integer) ask[1], Activity.RESULT_OK, answer));
    }

    /** The push service hands the message to the manifest's service that receives its messages (onReceiveMessageData). */
    public void push(String payload) {
        String task = "push-" + ++pushes;
        mainThread(() -> push(payload, task));
    }

    /** The same, with the push service's task id of the message. */
    public static void push(String payload, String task) {
        Context app = RuntimeEnvironment.getApplication();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
            for (ServiceInfo s : info.services) {
                Class<? extends Service> type = Class.forName(s.name).asSubclass(Service.class);
                Method receive;
                try {
                    receive = type.getMethod("onReceiveMessageData", Context.class, GTTransmitMessage.class);
                } catch (NoSuchMethodException e) {
                    continue;
                }
                GTTransmitMessage message = new GTTransmitMessage("appid", app.getPackageName(), "cid-push", task,
                        "msg-" + task, payload.getBytes(StandardCharsets.UTF_8));
                try {
                    receive.invoke(Robolectric.buildService(type).create().get(), app, message);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e.getCause());
                }
                return;
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException | LinkageError e) {
            // the service is not in the build
        }
        System.out.println("(no service of the app receives pushes)");
    }

    /** Taps the notification whose title shows text: its intent is sent and, when it cancels itself, it goes. */
    public void tapNotification(String text) {
        NotificationManager nm = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            if (String.valueOf(n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)).contains(text)) {
                if ((n.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(n.getTag(), n.getId());
                mainThread(() -> {
                    try {
                        n.getNotification().contentIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        throw new IllegalStateException(e);
                    }
                });
                return;
            }
        }
        throw new IllegalStateException("no notification " + text);
    }

    /** Closes the app's screens, as the user who leaves it; preferences, files and databases stay. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            quietly(() -> {
                if (!c.get().isDestroyed()) (stopped.contains(c) ? c : c.pause().stop()).destroy();
            });
        }
        stack.clear();
        stopped.clear();
        resultTo.clear();
        permissionAsk = null;
    }

    /** The code the backend last texted to the number; as the user, it waits up to 10 s for one to come. */
    public String textedCode(String mobile) {
        String code = "";
        for (int i = 0; i < 100 && crash == null && (code = AccountHandler.smsCode(BackendServer.get().store, mobile)).isEmpty(); i++) {
            pass(100);
        }
        return code;
    }

    /** Scrolls the list to its row (from 0) as a finger does, so that the row is laid out on the screen. */
    public void scroll(String target, int row) {
        View v = reach(target, "scroll");
        if (v instanceof RecyclerView) {
            mainThread(() -> ((RecyclerView) v).scrollToPosition(row));
        } else if (v instanceof AbsListView) {
            mainThread(() -> ((AbsListView) v).setSelection(row));
        } else {
            throw new IllegalStateException("no list " + target + " on\n" + screenText());
        }
    }

    /**
     * A finger moving left (or right) across the view: a pager turns to its next page (or the one before), a slider's
     * thumb is dragged to its end (or its start).
     */
    public void swipe(String target, boolean left) {
        View v = reach(target, "swipe");
        if (v instanceof ViewPager) {
            ViewPager pager = (ViewPager) v;
            mainThread(() -> pager.setCurrentItem(pager.getCurrentItem() + (left ? 1 : -1), false));
        } else if (v instanceof RecyclerView && ((RecyclerView) v).getLayoutManager() instanceof LinearLayoutManager) {
            // a sideways list that pages (one item a page)
            int shown = ((LinearLayoutManager) ((RecyclerView) v).getLayoutManager()).findFirstVisibleItemPosition();
            mainThread(() -> ((RecyclerView) v).scrollToPosition(Math.max(0, shown + (left ? 1 : -1))));
        } else if (v instanceof SeekBar) {
            float from = left ? v.getWidth() - 1 : 0, to = left ? 0 : v.getWidth() - 1, y = v.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            mainThread(() -> {
                v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
                for (int i = 1; i <= 10; i++) {
                    v.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
                }
                v.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, to, y, 0));
            });
        } else {
            throw new IllegalStateException("no pager or slider " + target + " on\n" + screenText());
        }
    }

    /** Touches the rating bar on its star (from 1), as a finger does. */
    public void rate(String target, int star) {
        View v = reach(target, "rate");
        float x;
        if (v instanceof RatingBar) {
            int width = v.getWidth() - v.getPaddingLeft() - v.getPaddingRight();
            x = v.getPaddingLeft() + width * (star - 0.25f) / ((RatingBar) v).getNumStars();
        } else {
            View child = ((ViewGroup) v).getChildAt(star - 1);
            x = (child.getLeft() + child.getRight()) / 2f;
        }
        touch(v, x, v.getHeight() / 2f);
    }

    /** open:com.x.Activity?key=value&amp;n:int=3 — extras are strings unless typed :int, :long, :bool, :double. */
    public void open(String spec) {
        int q = spec.indexOf('?');
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication().getPackageName(),
                q < 0 ? spec : spec.substring(0, q));
        if (q >= 0) {
            for (String pair : spec.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                String key = pair.substring(0, eq), value = pair.substring(eq + 1);
                if (key.endsWith(":int")) intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
                else if (key.endsWith(":long")) intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
                else if (key.endsWith(":bool")) intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
                else if (key.endsWith(":double")) intent.putExtra(key.substring(0, key.length() - 7), Double.parseDouble(value));
                else intent.putExtra(key, value);
            }
        }
        start(intent);
    }

    /** Lets ms of the app's time pass, in small slices, with the network answering in between. */
    public void pass(long ms) {
        for (long done = 0; done < ms && crash == null; done += 100) {
            long slice = Math.min(100, ms - done);
            // a millisecond at a time: a frame the app asks for comes at the next one (Robolectric's idleFor would hold
            // the messages behind a layout's barrier until the slice's end)
            mainThread(() -> {
                for (long t = 0; t < slice; t++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
                }
            });
            follow();
            drawFrame();
            sleepReal(5);
        }
    }

    /**
     * The display draws the windows that asked for it (Robolectric's windows are never drawn): what moves on as it is
     * drawn (a pager's or a scroll view's scroll, a view's animation) moves on as the app's time passes.
     */
    private void drawFrame() {
        for (View w : windows()) {
            if (crash != null || !w.isDirty() || w.getWidth() <= 0 || w.getHeight() <= 0) continue;
            if (frameBuffer == null) {
                android.util.DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
                frameBuffer = new Canvas(Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888));
            }
            drawingTime(w);
            // the views are drawn on the main thread: an exception there stops the app
            mainThread(() -> w.draw(frameBuffer));
        }
    }

    // ---- the activity stack --------------------------------------------------------------------------------------

    /**
     * Runs what the main thread has to do, and the frames it asks for, until nothing has happened for QUIET_MS of real
     * time (network answers, background threads posting back), starting the activities the app starts and dropping
     * those it finishes. The app's time does not pass meanwhile.
     */
    public void settle() {
        settle(QUIET_MS);
    }

    private void settle(long quietMs) {
        long end = System.currentTimeMillis() + SETTLE_LIMIT_MS;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && crash == null) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || requestsSince(quietSince);
            mainThread(this::frame);
            busy |= follow();
            if (busy) quietSince = System.currentTimeMillis();
            if (System.currentTimeMillis() - quietSince > quietMs) return;
            sleepReal(20);
        }
        if (crash == null) System.out.println("(still busy after " + SETTLE_LIMIT_MS / 1000 + " s)");
    }

    /** Whether the backend has a request in hand or has answered one since the time (the app has yet to hear it). */
    private static boolean requestsSince(long time) {
        BackendServer server = BackendServer.get();
        return server != null && (server.inFlight.get() > 0 || server.lastAnswered >= time);
    }

    /** Runs the main thread's work due now, with the frame the app asked for (layout, drawing) but no time passing. */
    private void frame() {
        if (ShadowChoreographer.getNextVsyncTimeNanos() != 0) ShadowSystemClock.advanceBy(Duration.ofNanos(1));
        shadowOf(Looper.getMainLooper()).idle();
        for (View w : windows()) {
            surfacesShown(w);
            pagesLoaded(w);
        }
    }

    /**
     * A shown WebView loads the page it was given as on a phone: its client hears onPageStarted, its chrome client
     * onProgressChanged to 100 and its client onPageFinished (Robolectric's WebView only records the load).
     */
    private void pagesLoaded(View v) {
        if (!v.isShown()) return;
        if (v instanceof android.webkit.WebView) {
            android.webkit.WebView web = (android.webkit.WebView) v;
            org.robolectric.shadows.ShadowWebView shadow = shadowOf(web);
            String url = shadow.getLastLoadedUrl();
            Object withBase = shadow.getLastLoadDataWithBaseURL(), data = shadow.getLastLoadData();
            String load = url + "#" + System.identityHashCode(withBase) + "#" + System.identityHashCode(data);
            if ((url != null || withBase != null || data != null) && !load.equals(pagesLoaded.put(web, load))
                    && (url == null || !url.startsWith("javascript:"))) {
                String page = url != null ? url : withBase != null && shadow.getLastLoadDataWithBaseURL().baseUrl != null
                        ? shadow.getLastLoadDataWithBaseURL().baseUrl : "about:blank";
                if (shadow.getWebViewClient() != null) shadow.getWebViewClient().onPageStarted(web, page, null);
                if (shadow.getWebChromeClient() != null) shadow.getWebChromeClient().onProgressChanged(web, 100);
                if (shadow.getWebViewClient() != null) shadow.getWebViewClient().onPageFinished(web, page);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) pagesLoaded(((ViewGroup) v).getChildAt(i));
        }
    }

    /**
     * The display creates a shown SurfaceView's surface and tells its holder's callbacks (surfaceCreated, then
     * surfaceChanged with its size); Robolectric never does. Each SurfaceView shown gets them once.
     */
    private void surfacesShown(View v) {
        if (!v.isShown()) return;
        if (v instanceof SurfaceView && surfaces.add(v)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceChanged(holder, PixelFormat.RGB_565, v.getWidth(), v.getHeight());
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfacesShown(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Runs the main thread's work; an exception it throws stops the app, as Android would. */
    private void mainThread(Runnable r) {
        try {
            r.run();
        } catch (RuntimeException | LinkageError e) {
            crash = e;
            System.out.println("!! the app has stopped:");
            quietly(() -> {
                throw e;
            });
        }
    }

    /** Starts what the app asked to start and drops what it finished; true when the stack changed. */
    private boolean follow() {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Activity caller = null;
            for (int i = stack.size() - 1; i >= 0 && caller == null; i--) {
                Activity a = stack.get(i).get();
                org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(a).peekNextStartedActivityForResult();
                if (asked != null && asked.intent.filterEquals(next)) {
                    shadowOf(a).getNextStartedActivityForResult();
                    caller = a;
                }
            }
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                askPermissions(caller);
                changed = true;
                continue;
            }
            start(next);
            if (caller != null && !stack.isEmpty()) resultTo.put(stack.get(stack.size() - 1).get(), new Object[]{caller, next});
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing() || c.get().isDestroyed()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                quietly(() -> {
                    if (!c.get().isDestroyed()) (stopped.remove(c) ? c : c.pause().stop()).destroy();
                });
                if (wasTop && !stack.isEmpty()) {
                    ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
                    if (stopped.remove(back)) mainThread(() -> back.restart().resume().visible());
                }
                // as Android does, the activity that asked for a result gets it (onActivityResult)
                Object[] asked = resultTo.remove(c.get());
                if (asked != null && stack.stream().anyMatch(x -> x.get() == asked[0])) {
                    Activity done = c.get();
                    quietly(() -> shadowOf((Activity) asked[0]).receiveResult((Intent) asked[1],
                            shadowOf(done).getResultCode(), shadowOf(done).getResultIntent()));
                }
                changed = true;
            }
        }
        return changed;
    }

    /** The system's prompt for the permissions the activity asked (the one that asked last, when not known). */
    private void askPermissions(Activity caller) {
        for (int i = stack.size() - 1; i >= 0 && caller == null; i--) {
            if (shadowOf(stack.get(i).get()).getLastRequestedPermission() != null) caller = stack.get(i).get();
        }
        if (caller == null) return;
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(caller).getLastRequestedPermission();
        permissionAsk = new Object[]{caller, asked.requestCode, asked.requestedPermissions};
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri != null) cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        Class<? extends Activity> cls = null;
        try {
            if (cn != null) cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
        } catch (ClassNotFoundException | LinkageError e) {
            cls = null;
        }
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            System.out.println("(left the app: " + intent + ")");
            return;
        }
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> prev = stack.get(stack.size() - 1);
            if (stopped.add(prev)) quietly(() -> prev.pause().stop());
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        System.out.println("(start " + cls.getName() + ")");
        started.add(cls.getName());
        mainThread(() -> {
            c.create();
            // as on Android, an activity that finishes in onCreate is not started, resumed or shown
            if (!c.get().isFinishing()) c.start().postCreate(null).resume().visible();
        });
        if (crash == null) show();
    }

    /**
     * A window is drawn at the app's time, as the display's frame gives it: a view's animation (a controller sliding in or
     * out) stands where that time puts it (Robolectric's windows have no surface, so their drawing time stays 0).
     */
    private static void drawingTime(View window) {
        Object attachInfo = org.robolectric.util.ReflectionHelpers.getField(window, "mAttachInfo");
        if (attachInfo != null) org.robolectric.util.ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
    }

    private static boolean quietly(Runnable r) {
        try {
            r.run();
            return true;
        } catch (RuntimeException | LinkageError e) {
            Throwable root = e;
            while (root.getCause() != null) root = root.getCause();
            System.out.println("!! app error: " + root);
            int shown = 0;
            for (StackTraceElement el : root.getStackTrace()) {
                String c = el.getClassName();
                boolean framework = c.startsWith("android.") || c.startsWith("java.") || c.startsWith("jdk.")
                        || c.startsWith("sun.") || c.startsWith("org.robolectric") || c.startsWith("org.junit")
                        || c.startsWith("harness.") || c.startsWith("com.android.internal");
                if ((shown == 0 || !framework) && shown < 15) {
                    System.out.println("!!   at " + el);
                    shown++;
                }
            }
            return false;
        }
    }

    // ---- what is on the screen -------------------------------------------------------------------------------------

    /** The windows on screen, bottom to top: the top activity's and the dialogs and popups over it. */
    public List<View> windows() {
        List<View> out = new ArrayList<>();
        Activity top = top();
        List<View> hidden = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() != top && c.get().getWindow() != null) hidden.add(c.get().getWindow().peekDecorView());
        }
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (hidden.contains(v) || v.getVisibility() != View.VISIBLE || !v.isAttachedToWindow()) continue;
            Activity owner = activityOf(v.getContext());
            if (owner != null && owner != top) continue;
            out.add(v);
        }
        // as the window manager stacks them: the activity's own window under the windows it opens, whenever they came
        out.sort(java.util.Comparator.comparingInt(v -> type(v) == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? 0 : 1));
        return out;
    }

    private static int type(View window) {
        return window.getLayoutParams() instanceof WindowManager.LayoutParams
                ? ((WindowManager.LayoutParams) window.getLayoutParams()).type : 0;
    }

    private static int flags(View window) {
        return window.getLayoutParams() instanceof WindowManager.LayoutParams
                ? ((WindowManager.LayoutParams) window.getLayoutParams()).flags : 0;
    }

    /** A window a finger can touch. */
    private static boolean touchable(View window) {
        return (flags(window) & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
    }

    /** A window that takes every touch, also those outside it (a dialog, a sheet, a focusable popup). */
    private static boolean touchModal(View window) {
        return touchable(window) && (flags(window) & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0;
    }

    /**
     * The view with that id or text that a finger reaches, as find() looks for it: in a window that no window over it
     * keeps from touches (a dialog, a sheet or a focusable popup takes every touch, another window those on its area),
     * shown with a width and a height and, once its scrolling parents are scrolled to it as a user scrolls, with its
     * centre inside what its parents show, its window and the screen. Else the step fails, naming the target and
     * printing the screen.
     */
    public View reach(String target, String action) {
        // the step looks for its view once the app has settled after what came before it: no message due, no request
        // in hand or answered unheard; a view not there at all is looked for again after a longer quiet (a slow machine)
        if (!shadowOf(Looper.getMainLooper()).isIdle() || requestsSince(System.currentTimeMillis() - QUIET_MS)) settle();
        try {
            return reachNow(target, action);
        } catch (NothingThere e) {
            settle(QUIET_MS * 3);
            return reachNow(target, action);
        }
    }

    private static final class NothingThere extends IllegalStateException {
        NothingThere(String message) {
            super(message);
        }
    }

    private View reachNow(String target, String action) {
        List<View> ws = windows();
        List<String> why = new ArrayList<>();
        for (int i = ws.size() - 1; i >= 0; i--) {
            View w = ws.get(i);
            List<View> hits = new ArrayList<>();
            if (touchable(w)) {
                find(w, target, true, hits);
                if (!target.startsWith("id/")) find(w, target, false, hits);
            }
            for (View v : new java.util.LinkedHashSet<>(hits)) {
                String no = unreachable(v, ws.subList(i + 1, ws.size()));
                if (no == null && action.equals("tap") && !shows(v) && !overVideo(v)) {
                    no = v.getClass().getSimpleName() + " " + idName(v)
                            + " shows nothing (no text, image or background of its own, nor a child that shows one)";
                }
                if (no == null) return v;
                why.add(no);
            }
            if (touchModal(w)) {
                if (i > 0) why.add("the windows under " + w.getClass().getSimpleName() + " take no touches");
                break;
            }
        }
        String message = "nothing to " + action + " for " + target
                + (why.isEmpty() ? "" : " (" + String.join("; ", why) + ")") + " on\n" + screenText();
        throw why.isEmpty() ? new NothingThere(message) : new IllegalStateException(message);
    }

    /** Why a finger does not reach the view, or null when it does (scrolling its parents to it first). */
    private String unreachable(View v, List<View> windowsOver) {
        String name = v.getClass().getSimpleName() + (idName(v).isEmpty() ? "" : " " + idName(v));
        if (!v.isShown() || v.getWidth() <= 0 || v.getHeight() <= 0) {
            return name + " is " + v.getWidth() + "x" + v.getHeight() + " px";
        }
        mainThread(() -> v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true));
        mainThread(this::frame);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        int x = at[0] + v.getWidth() / 2, y = at[1] + v.getHeight() / 2;
        android.graphics.Rect seen = new android.graphics.Rect();
        if (!v.getGlobalVisibleRect(seen) || !seen.contains(x, y)) {
            return name + "'s centre (" + x + "," + y + ") lies outside what its parents and window show (" + seen.toShortString() + ")";
        }
        android.util.DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        View window = v.getRootView();
        place(window, screen.widthPixels, screen.heightPixels, at);
        x += at[0];
        y += at[1];
        if (x < 0 || y < 0 || x >= screen.widthPixels || y >= screen.heightPixels) {
            return name + "'s centre (" + x + "," + y + ") lies off the screen";
        }
        for (View over : windowsOver) {
            place(over, screen.widthPixels, screen.heightPixels, at);
            if (touchable(over) && x >= at[0] && y >= at[1] && x < at[0] + over.getWidth() && y < at[1] + over.getHeight()) {
                return name + " lies under " + over.getClass().getSimpleName();
            }
        }
        return null;
    }

    /** Whether the view shows the user something to tap: a text, an image, a background, or a child that shows one. */
    private static boolean shows(View v) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() <= 0 || v.getHeight() <= 0 || v.getAlpha() == 0) return false;
        if (drawn(v.getBackground()) || drawn(v.getForeground())) return true;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            for (android.graphics.drawable.Drawable d : t.getCompoundDrawables()) if (drawn(d)) return true;
            if (v instanceof android.widget.CompoundButton && drawn(((android.widget.CompoundButton) v).getButtonDrawable())) return true;
            return t.getText().toString().trim().length() > 0 || t.getText().length() == 0 && t.getHint() != null && t.getHint().length() > 0;
        }
        if (v instanceof android.widget.ImageView) return drawn(((android.widget.ImageView) v).getDrawable());
        if (v instanceof android.webkit.WebView || !(v instanceof ViewGroup)) return v.getClass() != View.class; // a view that draws itself
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    /** Whether a video (a SurfaceView or TextureView shown) lies under the view's centre: the finger touches the picture. */
    private static boolean overVideo(View v) {
        android.graphics.Rect at = new android.graphics.Rect();
        v.getGlobalVisibleRect(at);
        return videoAt(v.getRootView(), at.centerX(), at.centerY());
    }

    private static boolean videoAt(View v, int x, int y) {
        android.graphics.Rect at = new android.graphics.Rect();
        if (!v.isShown() || !v.getGlobalVisibleRect(at) || !at.contains(x, y)) return false;
        if (v instanceof SurfaceView || v instanceof android.view.TextureView) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (videoAt(((ViewGroup) v).getChildAt(i), x, y)) return true;
        return false;
    }

    private static boolean drawn(android.graphics.drawable.Drawable d) {
        return d != null && d.getCurrent() != null && d.getCurrent().getAlpha() != 0;
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    public View find(String target) {
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            View v = find(ws.get(i), target, true);
            if (v == null && !target.startsWith("id/")) v = find(ws.get(i), target, false);
            if (v != null) return v;
        }
        return null;
    }

    /** True when the view with that id or text is shown whole within its window, as the user sees it on a phone. */
    public boolean onScreen(String target) {
        View v = find(target);
        if (v == null) return false;
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        return v.getWidth() > 0 && v.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight();
    }

    private View find(View v, String target, boolean exact) {
        List<View> hits = new ArrayList<>();
        find(v, target, exact, hits);
        return hits.isEmpty() ? null : hits.get(0);
    }

    /** The shown views under v with that id or text, in drawing order, the pages a pager keeps beside its own left out. */
    private void find(View v, String target, boolean exact, List<View> hits) {
        if (!v.isShown()) return;
        if (target.startsWith("id/")) {
            if (v.getId() != View.NO_ID && idName(v).equals(target)) hits.add(v);
        } else if (target.startsWith("text=") && v instanceof TextView) {
            String want = target.substring(5), have = ((TextView) v).getText().toString();
            if (exact ? have.equals(want) : have.contains(want)) hits.add(v);
        } else if (target.startsWith("hint=") && v instanceof EditText && ((EditText) v).getHint() != null) {
            String want = target.substring(5), have = ((EditText) v).getHint().toString();
            if (exact ? have.equals(want) : have.contains(want)) hits.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (!offPage(g, g.getChildAt(i))) find(g.getChildAt(i), target, exact, hits);
            }
        }
    }

    /** A page a pager keeps beside the one it shows (its current item), off the screen or moving off it. */
    private static boolean offPage(ViewGroup g, View child) {
        if (!(g instanceof ViewPager) || !(child.getLayoutParams() instanceof ViewPager.LayoutParams)
                || ((ViewPager.LayoutParams) child.getLayoutParams()).isDecor) return false;
        try {
            java.lang.reflect.Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            return position.getInt(child.getLayoutParams()) != ((ViewPager) g).getCurrentItem();
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID || (v.getId() >>> 24) == 0) return "";
        try {
            return "id/" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The visible text of the screen, top window last; fields show their id, clickable views without text their id. */
    public String screenText() {
        StringBuilder sb = new StringBuilder();
        for (View w : windows()) {
            if (sb.length() > 0) sb.append("  ---- window ----\n");
            collect(w, sb);
        }
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != shownToast) {
            sb.append("  (toast) ").append(toast.getView() == null ? ShadowToast.getTextOfLatestToast()
                    : textOf(toast.getView()).trim()).append('\n');
            shownToast = toast;
        }
        NotificationManager nm = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            Bundle extras = n.getNotification().extras;
            if (shownNotifications.add(n.getNotification())) sb.append("  (notification) ")
                    .append(extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ")
                    .append(extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        if (permissionAsk != null) {
            sb.append("  (permission asked: ").append(String.join(", ", (String[]) permissionAsk[2]))
                    .append(" — allow / deny)\n");
        }
        return sb.toString();
    }

    /** The text of a view's TextViews (a toast's own view, not on the screen's tree). */
    private static String textOf(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(textOf(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private void collect(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            String text = tv.getText().toString().trim();
            if (v instanceof EditText) {
                sb.append("  [").append(idName(v)).append("] ").append(text.isEmpty() && tv.getHint() != null
                        ? "(" + tv.getHint() + ")" : text).append('\n');
            } else if (!text.isEmpty()) {
                sb.append("  ").append(text.replace('\n', ' '));
                if (v.isClickable() && v.getId() != View.NO_ID) sb.append("  <").append(idName(v)).append('>');
                sb.append('\n');
            } else if (v.isClickable() && v.getId() != View.NO_ID) {
                sb.append("  <").append(v.getClass().getSimpleName()).append(' ').append(idName(v)).append(">\n");
            }
        } else if (v.isClickable() && v.getId() != View.NO_ID
                && !(v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0)) {
            sb.append("  <").append(v.getClass().getSimpleName()).append(' ').append(idName(v)).append(">\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    /** Prints the screen's text under the top activity's name and writes its PNG; returns the text. */
    public String show() {
        // a frame's layout may ask for another (a text set while laying out): the PNG shows the screen laid out
        for (int i = 0; i < 5 && crash == null && (i == 0 || windows().stream().anyMatch(View::isLayoutRequested)); i++) {
            mainThread(this::frame);
        }
        Activity top = top();
        String name = top == null ? "(no activity)" : top.getClass().getSimpleName();
        String text = screenText();
        String key = name + "@" + System.identityHashCode(top) + text;
        // the same text may be drawn otherwise (an image arrived, faded in as the app's time passed): a new PNG then
        Bitmap screen = draw();
        int drawn = screen == null ? 0 : pixels(screen);
        if (key.equals(lastShown) && drawn == lastDrawn) {
            System.out.println("== " + name + " (no change) ==");
            return text;
        }
        lastShown = key;
        lastDrawn = drawn;
        File png = write(screen, String.format("%02d-%s.png", ++shots, name));
        System.out.println("== " + name + " ==");
        System.out.print(text);
        System.out.println("   png: " + (png == null ? "(none)" : png.getPath()));
        return text;
    }

    /**
     * Draws the whole screen (the top activity's window) with the windows open over it, in their order and places, into
     * a PNG under target/screens/<name>.
     */
    public File png(String fileName) {
        return write(draw(), fileName);
    }

    private static int pixels(Bitmap bmp) {
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        return java.util.Arrays.hashCode(px);
    }

    /** The whole screen as {@link #png} writes it, or null without a window. */
    private Bitmap draw() {
        List<View> ws = windows();
        if (ws.isEmpty()) return null;
        android.util.DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        int w = screen.widthPixels, h = screen.heightPixels;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        int[] at = new int[2];
        for (View v : ws) {
            if (v.getWidth() <= 0 || v.getHeight() <= 0) continue;
            if ((flags(v) & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(
                        (int) (255 * ((WindowManager.LayoutParams) v.getLayoutParams()).dimAmount), 0, 0, 0));
            }
            place(v, w, h, at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            drawingTime(v);
            // the app's drawing on the main thread; once the app has stopped, the last screen as it stood
            if (crash == null) mainThread(() -> v.draw(canvas));
            else quietly(() -> v.draw(canvas));
            canvas.restore();
        }
        return bmp;
    }

    private File write(Bitmap bmp, String fileName) {
        if (bmp == null) return null;
        File f = new File(outDir, fileName);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return f;
    }

    /** Where a window stands on a w x h screen, by its gravity and limits as the window manager places it. */
    private static void place(View v, int w, int h, int[] at) {
        v.getLocationOnScreen(at);
        if (!(v.getLayoutParams() instanceof WindowManager.LayoutParams)) return;
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
        int hg = lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK, vg = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (hg == Gravity.CENTER_HORIZONTAL) at[0] = (w - v.getWidth()) / 2 + lp.x;
        else if (hg == Gravity.RIGHT || hg == Gravity.END) at[0] = w - v.getWidth() - lp.x;
        if (vg == Gravity.CENTER_VERTICAL) at[1] = (h - v.getHeight()) / 2 + lp.y;
        else if (vg == Gravity.BOTTOM) at[1] = h - v.getHeight() - lp.y;
        // the window manager keeps a window within the screen unless it asks for no limits (a popup dropped below an
        // anchor at the screen's bottom edge stands above the edge)
        if ((lp.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) == 0) {
            at[0] = Math.max(0, Math.min(at[0], w - v.getWidth()));
            at[1] = Math.max(0, Math.min(at[1], h - v.getHeight()));
        }
    }

    /** The dialog shown last, when it is still showing. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private static void sleepReal(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

}
