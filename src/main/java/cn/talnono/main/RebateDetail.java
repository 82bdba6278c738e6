/*
 * Shows one of four paged lists (rebate detail, invite detail, withdrawal records, or a picker of
 * past payees), chosen by the "rebate" int extra from 0 to 3. loadData posts a form request for
 * the current pageIndex with a page size of 10 to the path for that mode. onJsonResult parses the
 * "list" array into the shared rebates list that backs RebateAdapter. A Handler message then stops
 * the pull animations, refreshes the list, toggles load-more and swaps between the list and the
 * empty-state view. Pull-to-refresh goes back to page 1 and load-more moves to the next page; in
 * picker mode a tap returns the chosen payee to the caller.
 */
package cn.talnono.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.domain.Rebate;
import com.prisavan.view.xlist.XListView;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RebateDetail extends BaseActivity implements XListView.XListViewListener {

    /**
     * 1-based page number sent as "pageindex"; onRefresh resets it to 1 and onLoadMore increments
     * it before requesting, and onJsonResult treats 1 as a fresh load that replaces earlier rows.
     */
    private int pageIndex = 1;
    private XListView listView;
    /**
     * List mode from the "rebate" extra: 0 rebates (also the default when the extra is missing), 1
     * invites, 2 withdrawal records, 3 past payees; it picks the API path, the message code, the
     * title and how each row is rendered.
     */
    private int rebateType;
    /**
     * Backing list handed to the adapter, so it is filled in place and followed by
     * notifyDataSetChanged rather than replaced with a new list.
     */
    private ArrayList<Rebate> rebates;
    private RebateAdapter adapter;
    /**
     * Total page count from the latest response's "pagecount"; the handler compares it with the
     * loaded row count to decide whether load-more stays enabled.
     */
    private int pageCount;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 返利明细
                case 0: {
                    stopRefreshing();
                    adapter.notifyDataSetChanged();
                    // More pages are offered while pageCount exceeds the pages loaded so far,
                    // rebates.size() / 10 rounded up, with a page size of 10. For example, 20 rows
                    // with pageCount 3 gives 3 > 2, so load-more stays on.
                    listView.setPullLoadEnable(!(pageCount <= (rebates.size() + 9) / 10));
                    if (!rebates.isEmpty()) {
                        listView.setVisibility(View.VISIBLE);
                        findViewById(R.id.rebatedetail_none).setVisibility(View.GONE);
                    }
                    break;
                }
                // 邀请明细
                case 1: {
                    stopRefreshing();
                    adapter.notifyDataSetChanged();
                    listView.setPullLoadEnable(!(pageCount <= (rebates.size() + 9) / 10));
                    if (!rebates.isEmpty()) {
                        listView.setVisibility(View.VISIBLE);
                        findViewById(R.id.rebatedetail_none).setVisibility(View.GONE);
                    }
                    break;
                }
                // 提现记录或历史收款人
                case 2: {
                    stopRefreshing();
                    adapter.notifyDataSetChanged();
                    // Load-more is only toggled for withdrawal records; in payee mode it stays off
                    // as set in onCreate, so only the first page of 10 is ever shown.
                    if (rebateType == 2)
                        listView.setPullLoadEnable(!(pageCount <= (rebates.size() + 9) / 10));
                    if (!rebates.isEmpty()) {
                        listView.setVisibility(View.VISIBLE);
                        findViewById(R.id.rebatedetail_none).setVisibility(View.GONE);
                        // The caption over past payees appears only in mode 3, once at least one
                        // payee is listed.
                        if (rebateType == 3)
                            findViewById(R.id.rebatedetail_history_text).setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
            // The empty-state view is shown again whenever the list comes back empty.
            if (rebates.isEmpty()) {
                listView.setVisibility(View.GONE);
                findViewById(R.id.rebatedetail_none).setVisibility(View.VISIBLE);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rebate_detail);
        // A missing extra yields 0, the rebate-detail mode, which keeps the layout's own title and
        // empty-state text.
        rebateType = getIntent().getIntExtra("rebate", 0);
        if (rebateType == 1) {
            ((TitleBackFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title)).setTitle("邀请明细");
            ((TextView) findViewById(R.id.rebatedetail_none)).setText("暂无邀请明细");
        } else if (rebateType == 2) {
            ((TitleBackFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title)).setTitle("提现记录");
            ((TextView) findViewById(R.id.rebatedetail_none)).setText("暂无提现记录");
        } else if (rebateType == 3) {
            ((TitleBackFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title)).setTitle("选择收款人");
            ((TextView) findViewById(R.id.rebatedetail_none)).setText("暂无历史收款人");
        }

        // The list and adapter must exist before loadData, because the handler's message for the
        // response touches both.
        rebates = new ArrayList<>();
        listView = (XListView) findViewById(R.id.rebatedetail_listview);
        adapter = new RebateAdapter(RebateDetail.this, rebates);
        listView.setAdapter(adapter);
        // Load-more starts off and is only switched on by the handler after a response shows that
        // more pages remain.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        loadData();

        // 选择收款人
        if (rebateType == 3) {
            // In payee mode a tap returns the row's name, card number and bank address to the
            // caller with result code 5 and closes this screen.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    intent.putExtra("name", ((Rebate) listView.getAdapter().getItem(position)).getRealName());
                    intent.putExtra("bankcardnumber", ((Rebate) listView.getAdapter().getItem(position)).getRealcardnumber());
                    intent.putExtra("bankAddress", ((Rebate) listView.getAdapter().getItem(position)).getBankaddress());
                    setResult(5, intent);
                    finish();
                }
            });
        }
    }

    private void loadData() {
        // Modes 0 to 3 map to three endpoints; 2 and 3 share the withdrawal-record path and differ
        // only in how the response is filtered and shown.
        String apiPath = null;
        if (rebateType == 0)
            apiPath = "/fanliresult";
        else if (rebateType == 1)
            apiPath = "/recommendresult";
        else if (rebateType == 2 || rebateType == 3)
            apiPath = "/tixianresult";
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, apiPath);
        // Session id and uid come from the account held by App; the page size of 10 sent here
        // matches the divisor in the handler's load-more check.
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("pagesize", "10", ParamPosition.BODY, false);
        request.addParam("pageindex", String.valueOf(pageIndex), ParamPosition.BODY, false);
        // The code passed here comes back as the code argument of onJsonResult, which picks the
        // parser; modes 2 and 3 both use code 2.
        if (rebateType == 0)
            requestApiWithCode(request, "api", 0);
        else if (rebateType == 1)
            requestApiWithCode(request, "api", 1);
        else if (rebateType == 2 || rebateType == 3)
            requestApiWithCode(request, "api", 2);
    }

    @Override
    public void onRefresh() {
        // Clearing and notifying before the request empties the screen at once; if page 1 then
        // returns no rows, the handler shows the empty-state view.
        pageIndex = 1;
        rebates.clear();
        adapter.notifyDataSetChanged();
        loadData();
    }

    @Override
    public void onLoadMore() {
        // The page moves forward before the request so the next block is appended, since
        // onJsonResult only clears the list when pageIndex is 1.
        pageIndex++;
        loadData();
    }

    /**
     * Renders each Rebate according to the enclosing activity's rebateType, which stays fixed for
     * the activity, so recycled rows always come from the same mode.
     */
    public class RebateAdapter extends ArrayAdapter<Rebate> {
        public RebateAdapter(Context context, List<Rebate> rebates) {
            super(context, 0, rebates);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the holder stored in their tag, so the findViewById lookups run
            // only when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_rebatedetail_item, null);
                holder.eventsView = (TextView) convertView.findViewById(R.id.rebatedetail_item_events);
                holder.amountView = (TextView) convertView.findViewById(R.id.rebatedetail_item_amount);
                holder.addtimeView = (TextView) convertView.findViewById(R.id.rebatedetail_item_addtime);
                holder.stateView = (TextView) convertView.findViewById(R.id.rebatedetail_item_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Rebate rebate = getItem(position);
            // Modes 0 and 2 make the amount visible, and mode 2 also the state; modes 1 and 3
            // leave amountView and stateView as inflated.
            if (rebateType == 0) {
                holder.eventsView.setText(rebate.getEvents());
                holder.amountView.setText("￥ " + rebate.getAmount());
                holder.amountView.setVisibility(View.VISIBLE);
                holder.addtimeView.setText(rebate.getAddtime());
            } else if (rebateType == 1) {
                holder.eventsView.setText("邀请" + rebate.getRecommenduser() + "注册成功");
                holder.addtimeView.setText(rebate.getAddtime());
            } else if (rebateType == 2) {
                // Joins exchange type, account holder name and bank name into one sentence for the
                // row.
                holder.eventsView.setText(rebate.getExchangetype() + "到" + rebate.getTruename() + "的" + rebate.getBankname() + "卡");
                holder.amountView.setText("￥ " + rebate.getExchangeamount());
                holder.amountView.setVisibility(View.VISIBLE);
                holder.stateView.setText(rebate.getState());
                holder.stateView.setVisibility(View.VISIBLE);
                holder.addtimeView.setText(rebate.getAddtime());
            } else if (rebateType == 3) {
                holder.eventsView.setText(rebate.getTruename());
                // Payee rows put the card number followed directly by the bank address into the
                // time field.
                holder.addtimeView.setText(rebate.getBankcardnumber() + rebate.getBankaddress());
            }
            return convertView;
        }

        class ViewHolder {
            TextView amountView;
            TextView eventsView;
            TextView addtimeView;
            TextView stateView;
        }
    }

    @Override
    protected void onJsonResult(JSONObject jsonObject, int code) {
        // "pagecount" is stored before the switch so the handler's load-more check uses this
        // response's value whatever the code.
        JSONArray rebatesArray = jsonObject.optJSONArray("list");
        pageCount = Integer.parseInt(jsonObject.optString("pagecount"));
        switch (code) {
            // 返利明细
            case 0: {
                // An empty page leaves rebates unchanged, but the message is still sent so the
                // pull animations stop and the empty state is checked.
                if (rebatesArray.length() != 0) {
                    if (pageIndex == 1) {
                        rebates.clear();
                    }
                    for (int i = 0; i < rebatesArray.length(); i++) {
                        JSONObject rebateJson = rebatesArray.optJSONObject(i);
                        Rebate rebate = new Rebate();
                        rebate.setAmount(rebateJson.optString("amount"));
                        rebate.setEvents(rebateJson.optString("events"));
                        // Rebate and invite times get "日" appended; withdrawal times below are
                        // stored as received.
                        rebate.setAddtime(rebateJson.optString("addtime") + "日");
                        rebates.add(rebate);
                    }
                }
                handler.sendEmptyMessage(0);
                break;
            }
            // 邀请明细
            case 1: {
                if (rebatesArray.length() != 0) {
                    if (pageIndex == 1) {
                        rebates.clear();
                    }
                    for (int i = 0; i < rebatesArray.length(); i++) {
                        JSONObject rebateJson = rebatesArray.optJSONObject(i);
                        Rebate rebate = new Rebate();
                        rebate.setRecommenduser(rebateJson.optString("recommenduser"));
                        rebate.setAddtime(rebateJson.optString("addtime") + "日");
                        rebates.add(rebate);
                    }
                }
                handler.sendEmptyMessage(1);
                break;
            }
            // 提现记录或历史收款人
            case 2: {
                if (rebatesArray.length() != 0) {
                    if (pageIndex == 1) {
                        rebates.clear();
                    }
                    // Comma-joined names and card numbers of the payees kept so far in this
                    // response, created only in mode 3 and left null otherwise.
                    StringBuffer tempNames = null;
                    StringBuffer tempNumbers = null;
                    if (rebateType == 3) {
                        tempNames = new StringBuffer();
                        tempNumbers = new StringBuffer();
                    }
                    for (int i = 0; i < rebatesArray.length(); i++) {
                        JSONObject rebateJson = rebatesArray.optJSONObject(i);
                        Rebate rebate = new Rebate();
                        rebate.setExchangeamount(rebateJson.optString("exchangeamount"));
                        rebate.setAddtime(rebateJson.optString("addtime"));
                        rebate.setExchangetype(rebateJson.optString("exchangetype"));
                        rebate.setBankname(rebateJson.optString("bankname"));
                        rebate.setBankaddress(rebateJson.optString("bankaddress"));
                        rebate.setBankcardnumber(rebateJson.optString("bankcardnumber"));
                        rebate.setTruename(rebateJson.optString("truename"));
                        rebate.setState(rebateJson.optString("state"));
                        rebate.setRemark(rebateJson.optString("remark"));

                        // 历史收款人去重
                        if (rebateType == 3) {
                            // The first payee is always kept and seeds both strings. Each later
                            // payee is dropped only when both its name and its card number already
                            // occur in the collected text. Example: after A/111 is kept, a row
                            // A/222 is kept because 222 is new, while a second A/111 is dropped.
                            if (!TextUtils.isEmpty(tempNames) && !TextUtils.isEmpty(tempNumbers)) {
                                if (!tempNames.toString().contains(rebate.getRealName()) || !tempNumbers.toString().contains(rebate.getRealcardnumber())) {
                                    tempNames.append("," + rebate.getRealName());
                                    tempNumbers.append("," + rebate.getRealcardnumber());
                                    rebates.add(rebate);
                                }
                            } else {
                                tempNames.append(rebate.getRealName());
                                tempNumbers.append(rebate.getRealcardnumber());
                                rebates.add(rebate);
                            }
                        } else {
                            rebates.add(rebate);
                        }
                    }
                }
                handler.sendEmptyMessage(2);
                break;
            }
        }
    }

    /**
     * Ends both the pull-to-refresh and the load-more indicators, whichever of the two started the
     * request.
     */
    private void stopRefreshing() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }
}
