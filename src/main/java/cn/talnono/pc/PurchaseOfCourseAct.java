/*
 * Lists purchasable items for one category, grouped under course names: each list row shows a
 * title and a grid of the items whose coursename matches that row. onCreate picks the category
 * from the intent or from MainAct.currentExam, initList attaches the adapter to the two shared
 * lists and sends the request, and the response handler appends parsed items to those same lists
 * before sending message 1, which onMessage turns into notifyDataSetChanged. Tapping a grid cell
 * opens PurchaseOfCourseDetailsAct with the item's id as "commodityid". A result for request code
 * 11 closes the screen.
 */
package cn.talnono.pc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.domain.PurchaseOfCourse;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.MainAct;
import cn.talnono.view.NoScrollGridView;
import cn.talnono.view.RoundImageView;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.net.CloudApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppUtils;

public class PurchaseOfCourseAct extends BaseActivity {
    private ListView listView;
    /**
     * Both lists are passed by reference to CourseSectionAdapter, so parseCourses fills the
     * adapter's data directly and only a notify is needed afterwards.
     */
    private List<String> sectionNames = new ArrayList<>();
    private List<PurchaseOfCourse> courses = new ArrayList<>();
    private CourseSectionAdapter courseAdapter;
    private String categoryId;
    private final int requestCode = 11;//Activity跳转下一页记录tag

    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);
        if (msg.what == 1) {
            courseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.registerActivity(this);
        setContentView(R.layout.act_purchase_of_course);
        categoryId = getIntent().getStringExtra("categoryid");
        if (TextUtils.isEmpty(categoryId)) {
            // With no "categoryid" extra, MainAct.currentExam must be non-null.
            categoryId = MainAct.currentExam.getId();
        }
        initList();
    }

    private void initList() {
        courseAdapter = new CourseSectionAdapter(appContext, sectionNames, courses);
        listView = (ListView) findViewById(R.id.purchase_listview);
        listView.setAdapter(courseAdapter);
        requestCourseList();
    }

    private void requestCourseList() {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/course/commoditylist");
        request.addParam("categoryid", categoryId, ParamPosition.BODY, false);
        // Only the first page of up to 200 items is requested; further items are never fetched.
        request.addParam("pagesize", "200", ParamPosition.BODY, false);
        request.addParam("pageindex", "1", ParamPosition.BODY, false);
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
                    String body = CloudApiClient.readResponse(response, request);
                    JSONObject jsonObject = new JSONObject(body);
                    // A nonzero errcode returns before the message is sent, so the list is not
                    // refreshed; a missing errcode reads as 0.
                    if (jsonObject.optInt("errcode") != 0) {
                        return;
                    } else {
                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            parseCourses(jsonArray);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after a parse exception or an empty "list" too, so the list is refreshed
                // even when nothing was added.
                messageHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Every element is appended to courses, and a section name is added only when it differs from
     * the previous element's name, so only consecutive repeats merge. Names A, A, B, A give
     * sections A, B, A, and the third row then collects all three A items, the same as the first
     * row.
     */
    private void parseCourses(JSONArray jsonArray) {
        List<PurchaseOfCourse> purchaseOfCourse = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            String coursename = jsonArray.optJSONObject(i).optString("coursename");
            PurchaseOfCourse course = new Gson().fromJson(jsonArray.optJSONObject(i).toString(), PurchaseOfCourse.class);
            courses.add(course);
            purchaseOfCourse.add(course);
            if (i == 0) {
                sectionNames.add(coursename);
            } else if (!TextUtils.equals(coursename, jsonArray.optJSONObject(i - 1).optString("coursename"))) {
                sectionNames.add(coursename);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            finish();
        }
    }

    public class CourseSectionAdapter extends BaseAdapter {
        private Context context;
        private List<String> sectionNames;
        private List<PurchaseOfCourse> courses = new ArrayList<>();

        public CourseSectionAdapter(Context context, List<String> sectionNames, List<PurchaseOfCourse> courses) {
            this.context = context;
            this.sectionNames = sectionNames;
            this.courses = courses;
        }

        @Override
        public int getCount() {
            // Rows are counted by section names, not by items; each row gathers its items itself
            // in getView.
            return sectionNames == null ? 0 : sectionNames.size();
        }

        @Override
        public Object getItem(int position) {
            return getCourseAt(position);
        }

        public PurchaseOfCourse getCourseAt(int position) {
            return courses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SectionHolder sectionHolder;
            // The SectionHolder constructor stores itself as the view's tag, which is what getTag
            // reads back when a row is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_purchase_listview, parent, false);
                sectionHolder = new SectionHolder(convertView);
                sectionHolder.sectionTitle = (TextView) convertView.findViewById(R.id.item_purchase_name);
            } else {
                sectionHolder = (SectionHolder) convertView.getTag();
            }
            String coursename = sectionNames.get(position);
            List<PurchaseOfCourse> purchaseOfCourse = new ArrayList<>();
            // Each bind scans the whole courses list and keeps every item whose coursename equals
            // this row's name, wherever it sits in the list.
            for (int i = 0; i < courses.size(); i++) {
                if (TextUtils.equals(coursename, courses.get(i).getCoursename())) {
                    purchaseOfCourse.add(getCourseAt(i));
                }
            }
            if (coursename != null) {
                // Row 0 always shows its title; a later row hides it only when its name equals the
                // previous row's. Names from parseCourses never repeat next to each other, so with
                // that data every title shows.
                if (position == 0) {
                    sectionHolder.sectionTitle.setText(coursename);
                    sectionHolder.sectionTitle.setVisibility(View.VISIBLE);
                } else {
                    if (!TextUtils.equals(coursename, sectionNames.get(position - 1))) {
                        sectionHolder.sectionTitle.setVisibility(View.VISIBLE);
                        sectionHolder.sectionTitle.setText(coursename);
                    } else {
                        sectionHolder.sectionTitle.setVisibility(View.GONE);
                    }
                }
            }
            // The grid's list is replaced on every bind and then notified, because a reused row
            // still holds the previous row's items.
            sectionHolder.gridAdapter.setItems(purchaseOfCourse);
            sectionHolder.gridAdapter.notifyDataSetChanged();
            sectionHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The inner position is the grid cell, not the list row; getItemAtPosition
                    // goes through CommodityAdapter.getItem.
                    PurchaseOfCourse purchase = (PurchaseOfCourse) parent.getItemAtPosition(position);
                    startActivity(new Intent(appContext, PurchaseOfCourseDetailsAct.class).putExtra("commodityid", purchase.getId()));
                }
            });
            return convertView;
        }

        class SectionHolder {
            NoScrollGridView gridView;
            CommodityAdapter gridAdapter;
            private TextView sectionTitle;

            public SectionHolder(View view) {
                gridView = (NoScrollGridView) view.findViewById(R.id.gridview);
                gridAdapter = new CommodityAdapter(context);
                gridView.setAdapter(gridAdapter);
                view.setTag(this);
            }
        }
    }

    /**
     * Fills one row's grid; setItems swaps the list reference without notifying, so the caller
     * must call notifyDataSetChanged afterwards.
     */
    public class CommodityAdapter extends BaseAdapter {
        private Context context;
        private List<PurchaseOfCourse> items = new ArrayList<>();

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public CommodityAdapter(Context context) {
            this.context = context;
        }

        public void setItems(List<PurchaseOfCourse> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        public PurchaseOfCourse getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_purchase_of_course, null);
                holder.coverImage = (RoundImageView) convertView.findViewById(R.id.item_purchase_image);
                holder.titleView = (TextView) convertView.findViewById(R.id.item_purchase_title);
                holder.priceView = (TextView) convertView.findViewById(R.id.item_purchase_price);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            PurchaseOfCourse item = getItemAt(position);
            holder.coverImage.setImageUrl(item.getCover(), App.imageLoader);
            holder.titleView.setText(item.getTitle());
            // The price string is parsed with Double.valueOf before formatting, so a null or
            // non-numeric price throws out of getView.
            holder.priceView.setText("￥" + AppUtils.format2Decimals(Double.valueOf(item.getPrice())));
            return convertView;
        }

        class ItemHolder {
            private RoundImageView coverImage;
            private TextView titleView;
            private TextView priceView;
        }
    }
}
