/*
 * Drop-down list of the user's categories, shown under a title bar and filling the screen below
 * its anchor. The adapter draws the current category in bold. Picking a row sends that category to
 * the static fragment reached through MainActivity and to the App object, starts a course request,
 * and closes the popup. A tap on the background area also closes it.
 */
package app.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.BuyedCategory;

import java.util.List;

import app.util.PrefsStore;

/**
 * Description: 我的页面、题库顶部下拉框
 */
public class DropMorePopup extends PopupWindow {
    public MainActivity activity;
    public CategoryAdapter adapter;
    public PrefsStore prefs;

    /**
     * Both the list and the selected category are required, because the adapter reads the selected
     * category's id for every row.
     */
    public DropMorePopup(List<BuyedCategory.ListBean> allCategoryList, BuyedCategory.ListBean selectedCategory,
                         MainActivity activity) {
        View conentView = LayoutInflater.from(activity).inflate(R.layout.my_pop_drop_more, null, false);
        this.setContentView(conentView);
        this.activity = activity;
        // The preference store is named after the logged-in account's uid and opened in mode 0, so
        // App.loadAccount must return an account here.
        prefs = new PrefsStore(activity, "user_" + App.loadAccount(activity).getUid(), 0);

        // Both sizes start at full screen; showAsDropDown later replaces the height with the space
        // below the anchor.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        ListView listView = (ListView) conentView.findViewById(R.id.home_list_drop_more);
        adapter = new CategoryAdapter(activity, 0, allCategoryList, selectedCategory);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        this.setBackgroundDrawable(activity.getResources().getDrawable(R.color.pop_drop_bg));
        // Focusable so that the popup receives touches and key events such as back while it is
        // shown.
        this.setFocusable(true);

        // Any gesture that reaches the content root dismisses the popup on ACTION_UP, and
        // returning true consumes the whole gesture; taps on rows go to the item click handler
        // instead.
        conentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BuyedCategory.ListBean category = (BuyedCategory.ListBean) parent.getItemAtPosition(position);
                // The category is applied before dismiss, so the title bar and the fragment state
                // have already changed when the popup closes.
                selectItem(category);
                adapter.notifyDataSetChanged();
                dismiss();
            }
        });
    }

    /**
     * Sets the title text, the fragment's selected category and App.buyedCategory, resets the tab
     * index to 0, then requests exam courses for the new category id; MainActivity.myClassFragment
     * must already exist, since each step uses it.
     */
    public final void selectItem(BuyedCategory.ListBean category) {
        MainActivity.myClassFragment.titleBarName.setText(category.getTitle()); // 题库名
        App app = App.loadSelectedCategory();
        MainActivity.myClassFragment.selectedCategory = category;
        app.buyedCategory = category;
        MainActivity.myClassFragment.tabIndex = 0;
        MainActivity.myClassFragment.requestExamCourses(category.getCategoryId());
    }

    @Override
    public void showAsDropDown(View parent) {
        Rect visibleFrame = new Rect();
        parent.getGlobalVisibleRect(visibleFrame);
        // Height runs from the anchor's visible bottom edge to the bottom of the display: on a
        // 1920 px tall display with the anchor ending at 210 px, the popup gets 1710 px.
        int height = parent.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
        setHeight(height);
        super.showAsDropDown(parent);
    }

    public class CategoryAdapter extends ArrayAdapter<BuyedCategory.ListBean> {

        public BuyedCategory.ListBean selected;

        public CategoryAdapter(Context context, int resource, List<BuyedCategory.ListBean> allCategoryList,
                               BuyedCategory.ListBean selected) {
            super(context, resource, allCategoryList);
            this.selected = selected;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BuyedCategory.ListBean category = getItem(position);
            LayoutInflater _LayoutInflater = LayoutInflater.from(getContext());
            // A new row view is inflated on each call and convertView is not reused, so each row's
            // font style is set fresh.
            View itemView = _LayoutInflater.inflate(R.layout.item_main_drop, null);

            RelativeLayout drop_relativielayout = (RelativeLayout) itemView.findViewById(R.id.drop_relativielayout);
            // Only the row whose category id equals the selected one is bold; the ids are compared
            // with equals, so a row's category id must not be null.
            if (category.getCategoryId().equals(selected.getCategoryId())) {
                TextView home_item_text_drop = (TextView) itemView.findViewById(R.id.home_item_text_drop);
                home_item_text_drop.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                home_item_text_drop.setText(category.getTitle());
            } else {
                TextView home_item_text_drop = (TextView) itemView.findViewById(R.id.home_item_text_drop);
                home_item_text_drop.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                home_item_text_drop.setText(category.getTitle());
            }
            return itemView;
        }
    }
}
