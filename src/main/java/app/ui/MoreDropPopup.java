/*
 * Drop-down list for choosing a purchased category on a live screen. The constructor builds the
 * list and a per-user preference store. Tapping a row pushes the choice into the LiveFragmentNew
 * fields, calls its onCategorySelected, saves the choice as JSON, and dismisses the popup.
 * showAsDropDown sizes the popup to fill the screen below its anchor.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.fragments.LiveFragmentNew;
import com.prisavan.bean.BuyedCategory;
import com.google.gson.Gson;

import java.util.List;

import app.util.PrefsStore;

public class MoreDropPopup extends PopupWindow {
    public List<BuyedCategory.ListBean> items;
    public Activity activity;
    public LiveFragmentNew liveFragment;
    public CategoryAdapter adapter;
    /**
     * The preferences file is named after the account uid, so each user keeps a separate saved
     * category.
     */
    public PrefsStore store;

    public MoreDropPopup(List<BuyedCategory.ListBean> items, BuyedCategory.ListBean selected, final LiveFragmentNew liveFragment) {
        final Activity activity = liveFragment.getActivity();
        final View contentView = LayoutInflater.from(activity)
                .inflate(R.layout.pop_drop_more, null, false);
        setContentView(contentView);

        this.activity = activity;
        this.liveFragment = liveFragment;

        this.items = items;

        //选中的考试
        String key = "user_" + App.loadAccount(activity).getUid();
        store = new PrefsStore(activity, key, Context.MODE_PRIVATE);
        //内容、宽高、焦点
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置DropDown
        final ListView listView = (ListView) contentView.findViewById(R.id.home_list_drop_more);
        // With no items the constructor stops here, and no adapter, background, focus, touch or
        // click handling is set up.
        if (items == null || items.size() < 1) return;
        adapter = new CategoryAdapter(activity, 0, this.items);
        listView.setAdapter(adapter);

        setBackgroundDrawable(activity.getResources()
                .getDrawable(R.color.pop_drop_bg));
        setFocusable(true);
        // Any touch that reaches the content view itself dismisses on ACTION_UP; returning true
        // consumes the whole gesture.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int height = contentView.findViewById(
                        R.id.pop_layout_window).getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BuyedCategory.ListBean item = (BuyedCategory.ListBean) parent.getItemAtPosition(position);
                selectItem(item);
                dismiss();
            }
        });
    }

    /**
     * Resets the fragment's live and scroll indices to 0 before notifying it, so
     * onCategorySelected sees the new category with fresh positions. The item is then stored as
     * JSON under default_exam in the per-user store.
     */
    public final void selectItem(BuyedCategory.ListBean item) {
        liveFragment.selectedCategory = item;
        liveFragment.currentLiveIndex = 0;
        liveFragment.scrollTargetIndex = 0;
        liveFragment.titleBarName.setText(item.getTitle());
        liveFragment.onCategorySelected(item);
        PrefsStore.PrefsEditor editor = store.edit();
        Gson gson = new Gson();
        editor.putString("default_exam", gson.toJson(item));
        editor.apply();
    }

    @Override
    public void showAsDropDown(View parent) {

        // Height is the screen height minus the anchor's bottom edge in global coordinates. For
        // example, a 1920 px screen with the anchor bottom at 300 gives 1620 px, which replaces
        // the MATCH_PARENT set in the constructor.
        Rect r = new Rect();
        parent.getGlobalVisibleRect(r);
        DisplayMetrics metrics = parent.getResources().getDisplayMetrics();
        int h = metrics.heightPixels - r.bottom;
        setHeight(h);
        super.showAsDropDown(parent);
    }

    /**
     * Static accessor that the inner adapter uses to reach the outer popup's activity.
     */
    public static Activity getActivity(MoreDropPopup popup) {
        return popup.activity;
    }

    public class CategoryAdapter extends ArrayAdapter<BuyedCategory.ListBean> {

        public CategoryAdapter(Context context, int textViewResourceId, List<BuyedCategory.ListBean> objects) {
            super(context, textViewResourceId, objects);
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BuyedCategory.ListBean item = getItem(position);
            // Inflates a new row on every call without reusing convertView, which the lint
            // suppression covers.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_main_drop, null);
            TextView title = (TextView) view.findViewById(R.id.home_item_text_drop);
            if (null != item) {
                // The row whose category id matches the fragment's selected category gets g333333,
                // and every other row gets gb5b5b5. TextUtils.equals treats two null ids as equal.
                if (liveFragment.selectedCategory != null
                        && TextUtils.equals(item.getCategoryId(), liveFragment.selectedCategory.getCategoryId())) {
                    title.setTextColor(getActivity(MoreDropPopup.this).getResources().getColor(R.color.g333333));
                } else {
                    title.setTextColor(getActivity(MoreDropPopup.this).getResources().getColor(R.color.gb5b5b5));
                }
                title.setText(item.getTitle());
            }
            return view;
        }

    }
}
