/*
 * Builds a page path string for an Activity by reading androidx fragment internals through
 * reflection: the activity's canonical name followed by "#" and the name of each fragment judged
 * visible, descending into each chosen fragment's child manager. getPagePath records the screen
 * area, finds the support fragment manager and hands it to collectFragments, which appends names
 * to one shared list that buildPath then joins. A fragment hosted in a ViewPager is named with the
 * pager's current item and gets a proxy page-change listener that forwards selections to the
 * callback. Separately, resetTitle clears the title, searches the view tree off the UI thread for
 * a large WebView and polls its title every 2000 ms; pollTask is guarded by the instance lock.
 */
package com.getui.gs.ias.core;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.getui.gs.ias.entities.FragmentInfo;
import com.getui.gs.ias.thread.ScheduledExecutor;
import com.getui.gs.ias.util.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

@SuppressWarnings({"unchecked", "ConstantConditions"})
public class PageTracker2 {

    // Called once for each onPageSelected or "b" call on the proxy listener; no page index is
    // passed on.
    public interface PageSelectCallback {
        void onPageSelected();
    }

    // The current repeating title poll, or null; it is read and replaced only under the instance
    // lock, in cancelPolling, schedulePolling and the task's own self-cancel.
    private ScheduledFuture pollTask;
    // Set to the string "null" by resetTitle and overwritten from the UI thread with the WebView's
    // getTitle result; volatile so the pool thread that checks it sees writes made on the UI
    // thread.
    public volatile String title;
    private PageSelectCallback callback;
    // Created on the first registerPageListener call and reused for every ViewPager, so the
    // removal loop there can find an earlier copy of it.
    private Object listenerProxy;
    // Starts as the androidx FragmentActivity name; isFragmentActivity may replace it with an
    // androidx.core.app. superclass name, and getPagePath loads whatever is stored here.
    private String fragmentActivityName = "androidx.fragment.app.FragmentActivity";
    // Display width times height in pixels, set by getPagePath; findWebViews compares view areas
    // with half of it, so while it is still 0 no WebView is rejected for size.
    private int screenArea;

    public PageTracker2(PageSelectCallback callback) {
        this.callback = callback;
    }

    private Class<?> loadClassByName(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    // Joins the activity's canonical name and each fragment name with "#", e.g. "a.MainActivity"
    // with ["HomeFragment", "TabFragment:2"] gives "a.MainActivity#HomeFragment#TabFragment:2"; a
    // null argument gives "" and an empty list gives the bare activity name.
    private String buildPath(Activity activity, List<String> fragments) {
        if (activity == null || fragments == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(activity.getClass().getCanonicalName());
            for (int i = 0; i < fragments.size(); i++) {
                sb.append("#");
                sb.append(fragments.get(i));
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return sb.toString();
    }

    // Synchronized so it cannot interleave with schedulePolling replacing the task or with the
    // task cancelling itself; cancel(true) also interrupts a run in progress.
    public synchronized void cancelPolling() {
        try {
            if (pollTask != null) {
                pollTask.cancel(true);
                pollTask = null;
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    // Compares canonical names up the superclass chain, so a class is matched only by name and
    // need not be loadable here. The walk stops with false at ViewGroup or Activity; passing the
    // top of the chain yields a null class, whose exception is logged and returns false. Example:
    // a subclass of the androidx ViewPager matches on its second step.
    public boolean isSubclassNamed(Class<?> clz, String superName) {
        try {
            if (TextUtils.isEmpty(superName)) {
                return false;
            }
            if (clz.getCanonicalName().equals(superName)) {
                return true;
            }
            if (clz.getCanonicalName().equals("android.view.ViewGroup") || clz.getCanonicalName().equals("android.app.Activity")) {
                return false;
            } else {
                return isSubclassNamed(clz.getSuperclass(), superName);
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return false;
    }

    // Reads the manager's active fragments, keeps those judged visible and appends their names to
    // parentPaths, then recurses into each kept fragment's child manager. parentPaths is the only
    // output and is shared by the whole recursion, so names collect depth-first. Any exception is
    // logged and leaves the names already appended.
    private void collectFragments(Object fragmentManager, List<String> parentPaths, int screenArea, int level) {
        if (fragmentManager == null) {
            return;
        }
        try {
            //获取FragmentManager实现类
            Class<?> fragmentManagerClass = loadClassByName(fragmentManager.getClass().getCanonicalName());
            //mActive字段
            Field mActiveField = null;
            try {
                // The field is looked up by name first; failing that, the first declared ArrayList
                // field whose element type is the androidx Fragment class is used.
                mActiveField = fragmentManagerClass.getDeclaredField("mActive");
            } catch (NoSuchFieldException e) {
                Field[] fs = fragmentManagerClass.getDeclaredFields();
                for (int i = 0; i < fs.length; i++) {
                    Field f = fs[i];
                    f.setAccessible(true);
                    if ("java.util.ArrayList".equals(f.getType().getCanonicalName())) {
                        Type type = f.getGenericType();
                        if (type != null && type instanceof ParameterizedType) {
                            Class<?> fc = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
                            if ("androidx.fragment.app.Fragment".equals(fc.getCanonicalName())) {
                                mActiveField = f;
                                Logger.info("mActive field name:" + mActiveField.getName());
                                break;
                            }
                        }
                    }
                }
            }
            if (mActiveField == null) {
                Logger.info("get fragments failed...");
                return;
            }
            mActiveField.setAccessible(true);
            // The field may hold a List or a SparseArray; the List cast throws for a SparseArray,
            // leaving this empty list in place, and the catch copies the array's values into it in
            // index order.
            List<Object> fragments = new ArrayList<>();
            try {
                fragments = (List<Object>) mActiveField.get(fragmentManager);
            } catch (Exception _ex) {
                SparseArray<Object> arr = (SparseArray<Object>) mActiveField.get(fragmentManager);
                for (int i = 0; i < arr.size(); i++) {
                    fragments.add(arr.valueAt(i));
                }
            }
            Logger.info("fragment size:" + (fragments == null ? "null" : fragments.size()));
            if (fragments == null || fragments.size() == 0) {
                return;
            }
            for (Object f : fragments) {
                if (f != null) {
                    Logger.info("f:" + f.getClass().getCanonicalName());
                }
            }
            List<FragmentInfo> visibleFragments = new ArrayList<>();
            for (int i = 0; i < fragments.size(); i++) {
                Object f = fragments.get(i);
                if (f == null) {
                    continue;
                }
                // Members are read from the androidx Fragment class itself, because
                // getDeclaredField and getDeclaredMethod do not see members inherited by the
                // fragment's own subclass.
                Class<?> fragmentClz = loadClassByName("androidx.fragment.app.Fragment");
                // Each of the four reads below is tried on its own; a failed read is logged and
                // leaves its value null, which the position-based fallback checks.
                Boolean userVisibleHint = null;
                try {
                    //mUserVisibleHint字段
                    Field mUserVisibleHintField = fragmentClz.getDeclaredField("mUserVisibleHint");
                    mUserVisibleHintField.setAccessible(true);
                    userVisibleHint = mUserVisibleHintField.getBoolean(f);
                } catch (Throwable _e) {
                    Logger.error(_e);
                }
                Boolean isVisible = null;
                try {
                    //isVisible
                    Method isVisibleMethod = fragmentClz.getDeclaredMethod("isVisible");
                    isVisibleMethod.setAccessible(true);
                    isVisible = (Boolean) isVisibleMethod.invoke(f);
                } catch (Throwable _e) {
                    Logger.error(_e);
                }
                Integer mState = null;
                try {
                    //mState
                    Field mStateField = fragmentClz.getDeclaredField("mState");
                    mStateField.setAccessible(true);
                    mState = mStateField.getInt(f);
                } catch (Throwable _e) {
                    Logger.error(_e);
                }
                WeakReference<View> mViewRef = null;
                try {
                    Field mViewField = fragmentClz.getDeclaredField("mView");
                    mViewField.setAccessible(true);
                    View _mView = (View) mViewField.get(f);
                    if (_mView != null) {
                        mViewRef = new WeakReference<>(_mView);
                    }
                } catch (Throwable _e) {
                    Logger.error(_e);
                }
                // The reference, or null when no view was found, is added to the shared
                // SdkConfig.viewRefs list for each non-null fragment, before any size or state
                // check.
                SdkConfig.viewRefs.add(mViewRef);
                // fall back to locating fields by their position among the declared fields
                if (isVisible == null && mState == null && mViewRef == null) {
                    // Counts declared fields of each type in declaration order and takes the 5th
                    // int, the 1st, 9th and 12th boolean, the 1st View and the 2nd field whose
                    // type lies in androidx.core.app.
                    Field[] fs = fragmentClz.getDeclaredFields();
                    int intIndex = 0;
                    int booleanIndex = 0;
                    int viewIndex = 0;
                    int parentIndex = 0;
                    Boolean mMenuVisible = null;
                    Object mParent = null;
                    Boolean mAdded = null;
                    for (int j = 0; j < fs.length; j++) {
                        Field field = fs[j];
                        field.setAccessible(true);
                        if ("int".equals(field.getType().getCanonicalName())) {
                            intIndex++;
                            if (intIndex == 5) {
                                field.setAccessible(true);
                                mState = field.getInt(f);
                            }
                        }
                        if ("boolean".equals(field.getType().getCanonicalName())) {
                            booleanIndex++;
                            if (booleanIndex == 1) {
                                mAdded = field.getBoolean(f);
                            }
                            if (booleanIndex == 9) {
                                userVisibleHint = field.getBoolean(f);
                            }
                            if (booleanIndex == 12) {
                                mMenuVisible = field.getBoolean(f);
                            }
                        }
                        if ("android.view.View".equals(field.getType().getCanonicalName())) {
                            viewIndex++;
                            if (viewIndex == 1) {
                                View _mView = (View) field.get(f);
                                if (_mView != null) {
                                    mViewRef = new WeakReference<>(_mView);
                                }
                            }
                        }
                        if (field.getType().getCanonicalName().startsWith("androidx.core.app.")) {
                            parentIndex++;
                            if (parentIndex == 2) {
                                mParent = field.get(f);
                            }
                        }
                    }
                    // Fallback visibility: true only when the second core-app typed field, the
                    // twelfth boolean and the first boolean were all read, the twelfth boolean is
                    // set, the first is clear, and the first View field is attached to a window
                    // and VISIBLE. If that View field holds null, no reference is kept and the
                    // result is false.
                    isVisible = mParent != null && mMenuVisible != null && mAdded != null
                            && mMenuVisible
                            && !mAdded
                            && mViewRef != null && mViewRef.get().getWindowToken() != null && mViewRef.get().getVisibility() == View.VISIBLE;
                }
                // mCurItem and inViewPager stay null and false unless the fragment's direct parent
                // view is a ViewPager.
                View mParentView = null;
                Integer mCurItem = null;
                boolean inViewPager = false;
                if (mViewRef != null) {
                    //检查面积
                    if (mViewRef.get().getMeasuredWidth() * mViewRef.get().getMeasuredHeight() < screenArea / 2) {
                        Logger.info("fragment area too small..." + f.getClass().getCanonicalName());
                        continue;
                    }
                    //mParent字段
                    Field mParentField = View.class.getDeclaredField("mParent");
                    mParentField.setAccessible(true);
                    mParentView = (View) mParentField.get(mViewRef.get());
                    //viewpager
                    if (mParentView != null && isSubclassNamed(mParentView.getClass(), "androidx.viewpager.widget.ViewPager")) {
                        Class<?> vpClz = loadClassByName("androidx.viewpager.widget.ViewPager");
                        //mCurItem
                        Method getCurrentItemMethod = vpClz.getDeclaredMethod("getCurrentItem");
                        getCurrentItemMethod.setAccessible(true);
                        mCurItem = (Integer) getCurrentItemMethod.invoke(mParentView);
                        if (userVisibleHint) {
                            registerPageListener(mParentView, vpClz);
                        }
                        inViewPager = true;
                    }
                }
                Logger.info(fragments.get(i).getClass().getCanonicalName()
                        + ", " + (mViewRef == null ? "mView: null" : ("mParentView:" + (mParentView == null ? "null" : mParentView.getClass().getSimpleName())))
                        + ", UserVisibleHint:" + userVisibleHint + ", isVisible:" + isVisible
                        + "\n\t\t\t\t\t\t\t\t\t\t\t" + ", mCurItem:" + mCurItem + ", state:" + mState);
                // Fragments with no view or no parent view are only logged and never reach the
                // path.
                if (mViewRef == null || mParentView == null) {
                    continue;
                }
                // Only fragments whose state value is exactly 5 go on to the visibility test.
                if (mState != 5) {
                    continue;
                }
                if (userVisibleHint && isVisible) {
                    // getChildFragmentManager
                    Method mChildFragmentManagerMethod = null;
                    // The child manager getter is looked up by name first; failing that, the
                    // second declared Fragment method whose return type matches the superclass of
                    // the passed manager's runtime class is used.
                    try {
                        mChildFragmentManagerMethod = fragmentClz.getDeclaredMethod("getChildFragmentManager");
                    } catch (NoSuchMethodException e) {
                        Method[] ms = fragmentClz.getDeclaredMethods();
                        int _index = 0;
                        for (Method m : ms) {
                            if (m.getReturnType().getCanonicalName().equals(fragmentManager.getClass().getSuperclass().getCanonicalName())) {
                                _index++;
                                if (_index == 2) {
                                    mChildFragmentManagerMethod = m;
                                    break;
                                }
                            }
                        }
                    }
                    // Stays null when no getter was found, so the recursive call for this fragment
                    // returns at once.
                    Object mChildFragmentManager = null;
                    if (mChildFragmentManagerMethod != null) {
                        mChildFragmentManagerMethod.setAccessible(true);
                        mChildFragmentManager = mChildFragmentManagerMethod.invoke(f);
                    }
                    // A pager-hosted fragment is named with the current item, e.g.
                    // "x.TabFragment:2", and flagged so the selection below can treat pager pages
                    // apart.
                    if (inViewPager) {
                        String fragmentName = f.getClass().getCanonicalName() + ":" + mCurItem;
                        visibleFragments.add(new FragmentInfo(fragmentName, true, mChildFragmentManager));
                    } else {
                        String fragmentName = f.getClass().getCanonicalName();
                        visibleFragments.add(new FragmentInfo(fragmentName, false, mChildFragmentManager));
                    }
                }
            }
            for (FragmentInfo e : visibleFragments) {
                Logger.info("visible fragment:" + e.getName());
            }
            // With more than one visible fragment at this level, pager-hosted ones are left out
            // and each other one is appended and descended into; a lone visible fragment is
            // appended whether or not it is in a pager. Example: [Home, Tab:1 in pager] appends
            // only Home, while [Tab:1] alone appends Tab:1.
            for (FragmentInfo f : visibleFragments) {
                if (visibleFragments.size() > 1) {
                    if (!f.isInPager()) {
                        parentPaths.add(f.getName());
                        collectFragments(f.getChildManager(), parentPaths, screenArea, level + 1);
                    }
                } else {
                    parentPaths.add(f.getName());
                    collectFragments(f.getChildManager(), parentPaths, screenArea, level + 1);
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    // Depth-first search for a WebView, the platform class or a class named
    // com.tencent.smtt.sdk.WebView, covering at least half of screenArea. Only ViewGroup children
    // are examined. The return after a match ends only this level; the callers' loops keep
    // scanning siblings, and a later match replaces the earlier poll in schedulePolling.
    private void findWebViews(Activity activity, ViewGroup parent) {
        if (parent == null) {
            return;
        }
        try {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View _child = parent.getChildAt(i);
                if (_child instanceof ViewGroup) {
                    boolean isWebView = false;
                    if (_child instanceof WebView || isSubclassNamed(_child.getClass(), "com.tencent.smtt.sdk.WebView")) {
                        isWebView = true;
                    }
                    if (isWebView) {
                        Logger.info("webview:" + _child.getClass().getCanonicalName());
                        // A WebView that is too small is skipped without searching inside it.
                        if (_child.getMeasuredWidth() * _child.getMeasuredHeight() < screenArea / 2) {
                            Logger.info("webview area too small..." + _child.getClass().getCanonicalName());
                            continue;
                        }
                        schedulePolling(activity, (ViewGroup) _child);
                        return;
                    } else {
                        findWebViews(activity, (ViewGroup) _child);
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    // Replaces any running poll with one that first runs after 2000 ms and repeats every 2000 ms;
    // a null activity leaves the current poll untouched.
    private synchronized void schedulePolling(final Activity activity, final ViewGroup container) {
        if (activity == null) {
            return;
        }
        // Holds this task's own future so a run cancels pollTask only while it is still this task
        // and not one scheduled later.
        final ScheduledFuture[] self = new ScheduledFuture[1];
        try {
            if (pollTask != null) {
                pollTask.cancel(true);
                pollTask = null;
            }
            // Both fields are assigned while the lock is held, so a run's synchronized check
            // cannot see pollTask before self[0] is set.
            pollTask = self[0] = ScheduledExecutor.getInstance().scheduleRepeating(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The title read is posted to the UI thread and is not awaited, so the
                        // check below sees a value from an earlier run or from resetTitle.
                        if (container instanceof android.webkit.WebView) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        title = ((android.webkit.WebView) container).getTitle();
                                        Logger.info("origin webview title:" + title);
                                    } catch (Throwable e) {
                                        Logger.error(e);
                                    }
                                }
                            });
                        } else if (isSubclassNamed(container.getClass(), "com.tencent.smtt.sdk.WebView")) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Class<?> webViewClz = loadClassByName("com.tencent.smtt.sdk.WebView");
                                        Method getTitleMethod = webViewClz.getDeclaredMethod("getTitle");
                                        getTitleMethod.setAccessible(true);
                                        String _title = (String) getTitleMethod.invoke(container);
                                        title = _title;
                                        Logger.info("qq webview title:" + title);
                                    } catch (Throwable e) {
                                        Logger.error(e);
                                    }
                                }
                            });
                        }
                        // Once title holds a value the task cancels itself, unless a newer poll
                        // has already taken its place.
                        if (title != null) {
                            synchronized (PageTracker2.this) {
                                if (pollTask != null && pollTask == self[0]) {
                                    pollTask.cancel(true);
                                    pollTask = null;
                                }
                            }
                        }
                    } catch (Throwable e) {
                        Logger.error(e);
                    }
                }
            }, 2000, 2000);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    // Handler behind the listener proxy: a call named onPageSelected or "b" fires the callback,
    // equals returns true for any argument, and every other call, including the remaining listener
    // methods, returns null.
    public class PageChangeHandler implements InvocationHandler {
        private PageChangeHandler() {
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            try {
                if ("onPageSelected".equals(method.getName()) || "b".equals(method.getName())) {
                    if (callback != null) {
                        callback.onPageSelected();
                    }
                }
                // Because the proxy equals anything, the removal loop in registerPageListener
                // matches an earlier copy of the proxy and drops it before it is added again.
                if ("equals".equals(method.getName())) {
                    return true;
                }
            } catch (Throwable e) {
                Logger.error(e);
            }
            return null;
        }
    }

    // Finds the pager's listener list field and adds the shared proxy to it, so each registration
    // leaves one copy of the proxy in the list; a null list is replaced by a new ArrayList stored
    // back into the field.
    private void registerPageListener(View viewPager, Class<?> viewPagerClz) {
        try {
            Field listenerFiled = null;
            try {
                listenerFiled = viewPagerClz.getDeclaredField("mOnPageChangeListeners");
            } catch (NoSuchFieldException e) {
                Field[] fs = viewPagerClz.getDeclaredFields();
                for (int i = 0; i < fs.length; i++) {
                    Field f = fs[i];
                    f.setAccessible(true);
                    if ("java.util.List".equals(f.getType().getCanonicalName())) {
                        Type type = f.getGenericType();
                        if (type != null && type instanceof ParameterizedType) {
                            Class<?> fc = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
                            if (fc.getName().startsWith("androidx.core.view.")) {
                                //check method
                                Class<?> listenerClz = loadClassByName(fc.getName());
                                // Without the field name, a List field counts only when its
                                // element type lies in androidx.core.view. and declares exactly
                                // three methods.
                                if (listenerClz.getDeclaredMethods().length == 3) {
                                    listenerFiled = f;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (listenerFiled != null) {
                listenerFiled.setAccessible(true);
                Logger.info("listenerFiledName:" + listenerFiled.getName());
                ParameterizedType listenerType = (ParameterizedType) listenerFiled.getGenericType();
                // The proxy implements the list's element type, loaded again by name.
                Class<?> listenerClz = loadClassByName(((Class<?>) listenerType.getActualTypeArguments()[0]).getName());
                if (listenerClz != null) {
                    // Built on the first registration only; later pagers get the same instance and
                    // handler.
                    if (listenerProxy == null) {
                        listenerProxy = Proxy.newProxyInstance(listenerClz.getClassLoader(), new Class[]{listenerClz}, new PageChangeHandler());
                    }
                    List listeners = (List) listenerFiled.get(viewPager);
                    if (listeners == null) {
                        listeners = new ArrayList<Object>();
                        listenerFiled.set(viewPager, listeners);
                    }
                    // Walks backwards so remove(i) shifts only entries already visited.
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        if (listeners.get(i).equals(listenerProxy)) {
                            listeners.remove(i);
                        }
                    }
                    listeners.add(listenerProxy);
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    // Walks the superclasses starting from the activity's parent and returns the first canonical
    // name starting with androidx.core.app.; reaching android.app.Activity or the top of the chain
    // first gives null.
    private String findCompatSuperclass(Activity activity) {
        try {
            Class<?> superclass = activity.getClass();
            while ((superclass = superclass.getSuperclass()) != null) {
                if ("android.app.Activity".equals(superclass.getCanonicalName())) {
                    break;
                }
                if (superclass.getCanonicalName().startsWith("androidx.core.app.")) {
                    return superclass.getCanonicalName();
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return null;
    }

    // Returns the activity's canonical name when it is not a fragment activity or no manager
    // getter is found, the built path otherwise, and null when the second block throws. Example: a
    // fragment activity with no visible fragments yields buildPath with an empty list, i.e. just
    // the activity name.
    public String getPagePath(Activity activity) {
        String pname = null;
        int area = 0;
        try {
            Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getSize(point);
            // If reading the display fails, area stays 0 and no fragment is dropped for size.
            area = point.x * point.y;
            screenArea = area;
        } catch (Throwable e) {
            Logger.error(e);
        }
        try {
            pname = activity.getClass().getCanonicalName();
            boolean isFc = isFragmentActivity(activity);
            if (isFc) {
                Logger.info("is a fragment activity...");
                // Filled by collectFragments and joined by buildPath.
                List<String> parentPaths = new ArrayList<>();
                //获取androidx.fragment.app.FragmentActivity类
                Class<?> fragmentActivityClass = loadClassByName(fragmentActivityName);
                //getSupportFragmentManager
                Method mFragmentsMethod = null;
                try {
                    mFragmentsMethod = fragmentActivityClass.getDeclaredMethod("getSupportFragmentManager");
                } catch (NoSuchMethodException e) {
                    Method[] ms = fragmentActivityClass.getDeclaredMethods();
                    for (Method m : ms) {
                        m.setAccessible(true);
                        if (m.getReturnType().getCanonicalName().startsWith("androidx.core.app.")) {
                            mFragmentsMethod = m;
                            break;
                        }
                    }
                }
                // Without the getter only the activity name is returned.
                if (mFragmentsMethod != null) {
                    mFragmentsMethod.setAccessible(true);
                    Object mFragmentHostCallback = mFragmentsMethod.invoke(activity);
                    collectFragments(mFragmentHostCallback, parentPaths, area, 0);
                    pname = buildPath(activity, parentPaths);
                }
            } else {
                Logger.info("just a activity...");
            }
        } catch (Throwable e) {
            return null;
        }
        return pname;
    }

    // Falls back to an androidx.core.app. superclass name and stores it in fragmentActivityName,
    // so later calls, for this or any other activity, compare against the replaced name.
    public boolean isFragmentActivity(Activity activity) {
        boolean result = isSubclassNamed(activity.getClass(), fragmentActivityName);
        if (!result) {
            try {
                String fname = findCompatSuperclass(activity);
                if (!TextUtils.isEmpty(fname)) {
                    fragmentActivityName = fname;
                    result = isSubclassNamed(activity.getClass(), fragmentActivityName);
                } else {
                    Logger.info("!!!~~~ can not find fragment activity...");
                }
            } catch (Throwable e) {
                Logger.error(e);
            }
        }
        return result;
    }


    // Stops any poll, sets title to the string "null", then on the UI thread takes the decor's
    // root view and runs the WebView search on a new thread; it returns before the search
    // finishes, and the search may schedule a new poll.
    public void resetTitle(final Activity activity) {
        try {
            cancelPolling();
            title = "null";
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final View rootView = activity.getWindow().getDecorView().getRootView();
                        // The tree walk runs off the UI thread, so only the root view lookup waits
                        // on the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    findWebViews(activity, (ViewGroup) rootView);
                                } catch (Throwable e) {
                                    Logger.error(e);
                                }
                            }
                        }).start();
                    } catch (Throwable e) {
                        Logger.error(e);
                    }
                }
            });
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
