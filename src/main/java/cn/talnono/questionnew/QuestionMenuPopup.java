/*
 * Builds a small popup menu of actions for one question and sends each tap either straight to the
 * hosting QuestionActNew or to a registered MenuItemListener. The constructor inflates the layout
 * and calls buildMenuItems, which fills menuItems from the study mode, the free-mode flag and the
 * home config. It then copies each item's label into a MenuAdapter in the same order, so one list
 * position indexes both. buildMenuItems must run before any tap can arrive, because it also sets
 * keyPointLocked, which decides whether the key-point row opens the feature directly or is passed
 * on to the listener.
 */
package cn.talnono.questionnew;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.talnono.R;
import com.prisavan.bean.QuestionNew;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.HomeFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QuestionMenuPopup extends PopupWindow {

    private QuestionNew question;
    private BaseActivity activity;
    /**
     * Each entry maps "itemkey" to an id such as "m24" and "itemname" to the shown label; list
     * order is display order and is also the position reported to the listener.
     */
    private ArrayList<HashMap<String, String>> menuItems;
    /**
     * Optional; when it is null, taps the activity does not handle only dismiss the popup.
     */
    private MenuItemListener listener;

    private boolean allowRemove;            // 是否允许移除错题
    private boolean keyPointLocked;         // 考点锁
    private boolean analysisLocked;         // 解析锁

    public QuestionMenuPopup(final BaseActivity activity, boolean allowRemove, final QuestionNew question) {
        super(activity);
        this.activity = activity;
        this.allowRemove = allowRemove;
        this.question = question;
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_home, null);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set alongside focusable and outside-touchable so that touching
        // outside the popup dismisses it.
        setBackgroundDrawable(activity.getResources().getDrawable(R.color.transparent));
        setFocusable(true);
        setOutsideTouchable(true);
        buildMenuItems();
        String[] items = new String[menuItems.size()];
        for (int i = 0; i < menuItems.size(); i++) {
            items[i] = menuItems.get(i).get("itemname");
        }
        ListView listView = (ListView) view.findViewById(R.id.home_list_view);
        listView.setAdapter(new MenuAdapter(activity, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                Map<String, String> m = menuItems.get(which);
                // Keys "m22" and "m24" go to the activity while their lock flag is false; the
                // popup then dismisses and returns before the listener is called. The cast assumes
                // the host is a QuestionActNew.
                if (m.get("itemkey").equals("m22")) {
                    if (!analysisLocked) {
                        // 未锁定时交给 Activity 处理
                        ((QuestionActNew) QuestionMenuPopup.this.activity).openFeature(1);
                        dismiss();
                        return;
                    }
                } else if (m.get("itemkey").equals("m24")) {
                    // Example: with "m17" = 1 in the home config, keyPointLocked is true, so
                    // tapping this row skips openFeature(2) and reaches the listener with key
                    // "m24".
                    if (!keyPointLocked) {
                        // 未锁定时交给 Activity 处理
                        ((QuestionActNew) QuestionMenuPopup.this.activity).openFeature(2);
                        dismiss();
                        return;
                    }
                } else if (m.get("itemkey").equals("m-2")) {
                }

                // Unhandled and locked taps alike are reported with their list position, key and
                // label before the popup closes.
                if (listener != null) {
                    listener.onItemSelected(which, m.get("itemkey"), m.get("itemname"));
                }
                dismiss();
            }
        });
    }

    public void setListener(MenuItemListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds menuItems from scratch and sets keyPointLocked as a side effect; all four candidate
     * items are created up front but added only when their conditions hold.
     */
    private void buildMenuItems() {
        menuItems = new ArrayList<>();
        // Read from a shared static; when it is null outside free mode, the key-point row is left
        // out and keyPointLocked stays false.
        JSONObject configJsonObj =HomeFragment.homeConfig;

        // 显示解析
        HashMap<String, String> showAnalysisItem = new HashMap<>();
        showAnalysisItem.put("itemkey", "m-1");
        // The label flips with question.isShowAnswer(), which SingleChoiceFragment updates
        // whenever it shows or hides its explanation.
        if (question.isShowAnswer()) {
            showAnalysisItem.put("itemname", "\u5173\u95ed\u89e3\u6790");
        } else {
            showAnalysisItem.put("itemname", "\u663e\u793a\u89e3\u6790");
        }

        // 考点精解
        HashMap<String, String> analysisItem = new HashMap<>();
        analysisItem.put("itemkey", "m24");
        analysisItem.put("itemname", "\u8003\u70b9\u7cbe\u89e3");
        // 移除错题
        HashMap<String, String> removeWrongItem = new HashMap<>();
        removeWrongItem.put("itemkey", "m-2");
        removeWrongItem.put("itemname", "\u79fb\u9664\u9519\u9898");
        // 纠正错误
        HashMap<String, String> feedbackItem = new HashMap<>();
        feedbackItem.put("itemkey", "m-3");
        feedbackItem.put("itemname", "\u7ea0\u6b63\u9519\u8bef");


        // Exam mode offers only the feedback row. Otherwise, for example in practice mode, not
        // free mode, with "m17" = 1 and allowRemove true, the order is show-analysis, key point,
        // remove, feedback, with the key point locked.
        if (QuestionActNew.studyMode != QuestionActNew.StudyMode.EnumStudyMode_Exam) {
            if (activity instanceof QuestionActNew) {
                QuestionActNew questionActivity = (QuestionActNew) activity;
                if (QuestionActNew.studyMode == QuestionActNew.StudyMode.EnumStudyMode_Practice) {
                    menuItems.add(showAnalysisItem);
                }
            }

            if (HomeFragment.isFreeMode) {//如果是免费模式
                menuItems.add(analysisItem);//显示考点精解
            } else {
                if (configJsonObj != null) {
                    // The key-point row is added for any non-zero "m17" but locked only for
                    // exactly 1: 0 hides it, and 2 shows it unlocked.
                    if(configJsonObj.has("m17")) {
                        int jiexiLock = configJsonObj.optInt("m17");
                        keyPointLocked = (jiexiLock == 1);
                        if (jiexiLock != 0){
                            menuItems.add(analysisItem);
                        }
                    }
                }
            }
            if (allowRemove) {
                menuItems.add(removeWrongItem);
            }

            menuItems.add(feedbackItem);
        } else {
            menuItems.add(feedbackItem);
        }
    }

    public interface MenuItemListener {
        void onItemSelected(int whichItem, String itemKey, String itemLabel);
    }

    /**
     * Picks each row's icon by matching the label text against the literals used in
     * buildMenuItems, so labels there and cases here must stay identical.
     */
    public class MenuAdapter extends BaseAdapter {

        private Context context;
        private String[] labels;

        public MenuAdapter(Context context, String[] labels) {
            this.context = context;
            this.labels = labels;
        }

        @Override
        public int getCount() {
            return labels.length;
        }

        public String getItemText(int index) {
            return labels[index];
        }

        @Override
        public Object getItem(int position) {
            return this.getItemText(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItemHolder holder;
            // Rows are recycled: a view is inflated only when convertView is null, and the holder
            // in its tag saves the findViewById lookup.
            if (convertView == null) {
                LayoutInflater mInflater = LayoutInflater.from(context);
                holder = new MenuItemHolder();
                convertView = mInflater.inflate(R.layout.pop_home_item, null);
                holder.label = (TextView) convertView.findViewById(R.id.home_item_text);
                convertView.setTag(holder);
            } else {
                holder = (MenuItemHolder) convertView.getTag();
            }
            String itemLabel = getItemText(position);

            Drawable drawable = null;
            Resources res = context.getResources();

            if (itemLabel != null) {
                switch (itemLabel) {
                    case "\u663e\u793a\u89e3\u6790":
                        drawable = res.getDrawable(R.drawable.popuwin_answer_keys);
                        break;
                    case "\u8003\u70b9\u7cbe\u89e3":
                        drawable = res.getDrawable(R.drawable.popuwin_the_examination_site_extract_solution);
                        break;
                    // The label used while the explanation is shown shares the feedback row's
                    // icon.
                    case "\u5173\u95ed\u89e3\u6790":
                    case"\u7ea0\u6b63\u9519\u8bef":
                       drawable = res.getDrawable(R.drawable.popuwin_error_correction);
                        break;
                    case "\u79fb\u9664\u9519\u9898":
                        drawable = res.getDrawable(R.drawable.popuwin_remove_the_wrong_topic);
                        break;
                }
            }

            // setCompoundDrawables needs explicit bounds, so the icon is sized to its minimum
            // width and height before it is placed left of the text.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.label.setCompoundDrawables(drawable, null, null, null);
            holder.label.setText(itemLabel);
            return convertView;
        }

        class MenuItemHolder {
            TextView label;
        }
    }
}
