/*
 * Presents a dialog where the user picks one error type from a grid, picks a range from a
 * drop-down popup, types a description, and submits a correction report for a question. On
 * construction it fetches the type and range options from the cloud API. The callback fills
 * typeList and rangeList and posts message 0 to a Handler, which sets the default range, builds
 * the range popup and redraws the grid. Submitting checks the type and text, then sends a form
 * request; its server message is shown through Handler message 1 or 2. The question id sent as qid
 * comes from setQuestionId.
 */
package cn.talnono.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import app.filter.EmojiFilter;
import app.util.Logger;
import app.net.CloudApiClient;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ErrorCorrectionDialog extends Dialog {

    private GridView gridView;
    private ErrorTypeAdapter typeAdapter;
    /**
     * The adapter holds this same list by reference, so items added by the options callback appear
     * once notifyDataSetChanged runs.
     */
    private ArrayList<String> typeList = new ArrayList<>();
    /**
     * Filled by the options callback. Read by the Handler for the default range and by the range
     * popup's click listener, which indexes it by row position.
     */
    private ArrayList<String> rangeList = new ArrayList<>();

    private TextView rangeText;
    /**
     * Built only when message 0 is handled, so it stays null until the options have loaded.
     */
    private ErrorRangePopup rangePopup;

    private EditText contentEdit;
    private TextView commitButton;

    private LayoutInflater inflater;
    private Context context;
    private String questionId;
    /**
     * The range and content are captured from the widgets at submit time. selectedType is set by
     * grid clicks and cleared to "" when a box is unchecked.
     */
    private String selectedRange;
    private String selectedType;
    private String content;

    /**
     * The views are created before the options request is sent, so the adapter and the range text
     * already exist when the response is handled.
     */
    public ErrorCorrectionDialog(@NonNull Context context) {
        super(context, R.style.AlertDialog);
        this.context = context;
        initViews();
        loadCorrectionOptions();
    }

    private void initViews() {
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_errorcorrection, null);

        // A transparent window background means only the inflated layout's own drawing is visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setContentView(view);

        typeAdapter = new ErrorTypeAdapter(context, typeList);


        gridView = (GridView) view.findViewById(R.id.dialog_error_correction_gridview);
        commitButton = (TextView) view.findViewById(R.id.commit);

        gridView.setAdapter(typeAdapter);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on each grid cell carrying the ViewHolder tag set in getView. Toggling
                // the box runs its listener, which records this position in selectedPosition when
                // the box becomes checked.
                ErrorTypeAdapter.ViewHolder viewHolder = (ErrorTypeAdapter.ViewHolder) view.getTag();
                viewHolder.checkBox.toggle();
                if (viewHolder.checkBox.isChecked()) {
                    selectedType = viewHolder.label.getText().toString();
                } else {
                    // Clears both the chosen type and the adapter's remembered position, so no
                    // cell is drawn as selected after the redraw.
                    selectedType = "";
                    typeAdapter.selectedPosition = -1;
                }
                Logger.error("纠错", selectedType);
                // Redraws so the colours follow selectedPosition.
                typeAdapter.notifyDataSetChanged();
            }
        });

        // Looked up through the dialog's own findViewById, which works because setContentView has
        // already run.
        rangeText = (TextView) findViewById(R.id.error_correction_range_text);
        rangeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rangePopup.isShowing()) {
                    rangePopup.dismiss();
                } else {
                    rangePopup.showAsDropDown(rangeText);
                }
            }
        });

        contentEdit = (EditText) findViewById(R.id.content_edit);
        // setFilters replaces every filter the EditText already had, leaving only the emoji
        // filter.
        contentEdit.setFilters(new InputFilter[]{new EmojiFilter()});

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a type must be chosen first, then the trimmed content must
                // be non-empty. The range is whatever rangeText currently shows, which is the
                // first range by default.
                if (TextUtils.isEmpty(selectedType)) {
                    Toast.makeText(context, "请选择纠错类型", Toast.LENGTH_LONG).show();
                    return;
                }
                content = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(context, "请输入纠错内容", Toast.LENGTH_LONG).show();
                    return;
                }
                selectedRange = rangeText.getText().toString();
                submitCorrection();
            }
        });
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the dialog, and
     * network callbacks hand UI work to it by message code. Code 0 means the options loaded, 1
     * means the submit succeeded, and 2 means the server returned a nonzero errcode.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Shows the first range as the default, then builds the popup from the
                    // now-filled list.
                    rangeText.setText(rangeList.get(0));
                    rangePopup = new ErrorRangePopup(context, rangeList);
                    typeAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    // resultMessage is written by the submit callback before the message is sent,
                    // so the toast shows the server's errmsg.
                    Toast.makeText(context, resultMessage, Toast.LENGTH_LONG).show();
                    dismiss();
                    break;
                case 2:
                    Toast.makeText(context, resultMessage, Toast.LENGTH_LONG).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void loadCorrectionOptions() {

        // Expects a JSON reply with errcode 0. The "type" and "range" arrays are each optional,
        // and every entry is turned into a string with toString.
        ApiRequest request = new ApiRequest(HttpMethod.GET, "/getcorrectiontypeandrange");
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest apiRequest, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {
                try {
                    String result = CloudApiClient.readResponse(apiResponse, apiRequest);
                    JSONObject object = new JSONObject(result);
                    int errCode = object.optInt("errcode");
                    // A nonzero errcode returns before either list is touched and before message 0
                    // is sent, so the grid stays empty and no range popup is built.
                    if (errCode != 0) return;
                    if (object.has("type")) {
                        JSONArray item = object.optJSONArray("type");
                        if (item == null && item.length() <= 0) return;

                        // Entries are appended without clearing the list first.
                        for (int i = 0; i < item.length(); i++) {
                            typeList.add(item.get(i).toString());
                        }
                    }


                    if (object.has("range")) {
                        JSONArray item = object.optJSONArray("range");
                        if (item == null && item.length() <= 0) return;
                        for (int i = 0; i < item.length(); i++) {
                            rangeList.add(item.get(i).toString());
                        }
                    }
                    // Sent only if parsing reaches this point; an exception above skips it.
                    handler.sendEmptyMessage(0);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Single-choice adapter over the shared type list. selectedPosition, with -1 meaning none, is
     * its only selection state, and getView redraws each cell's colour and check mark from it.
     */
    public class ErrorTypeAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<String> items;
        /**
         * Written by the checkbox listener, and reset to -1 by the dialog's grid click handler
         * when a box is unchecked.
         */
        private int selectedPosition = -1;

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        public ErrorTypeAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        public String getItemText(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            final View root;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(this.context);
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_dialog_select_error_correction_type, null);
                holder.label = (TextView) convertView.findViewById(R.id.item_classtype_text);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_classtype_checkBox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String itemText = getItemText(position);
            holder.label.setText(itemText);
            // The checkbox id is set to the row position. The listener reads the position back
            // through getId, and findViewById(selectedPosition) looks for a box by that id.
            holder.checkBox.setId(position);
            root = convertView;
            // A new listener is attached before the setChecked calls below, so those calls also
            // run it. When a redrawn row becomes checked, it sets selectedPosition to the value it
            // already holds.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (selectedPosition != -1 && selectedPosition != buttonView.getId()) {
                            // root is this cell, so this lookup does not find a box in another
                            // cell. Other cells' checkboxes are reset by the setChecked calls in
                            // getView during redraw.
                            CheckBox ckb = (CheckBox) root.findViewById(selectedPosition);
                            if (ckb != null) {
                                ckb.setChecked(false);
                            }
                        }
                        selectedPosition = buttonView.getId();
                    }
                }
            });
            // For example, with selectedPosition 2, row 2 gets the g3880e6 label colour and a
            // checked box. Rows 0, 1 and 3 get g333333 and an unchecked box.
            if (position == selectedPosition) {
                holder.label.setTextColor(context.getResources().getColor(R.color.g3880e6));
                holder.checkBox.setChecked(true);
            } else {
                holder.label.setTextColor(context.getResources().getColor(R.color.g333333));
                holder.checkBox.setChecked(false);
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        class ViewHolder {
            TextView label;
            CheckBox checkBox;
        }
    }


    /**
     * Popup listing the range strings. Choosing a row writes that string into rangeText and closes
     * the popup.
     */
    private class ErrorRangePopup extends PopupWindow {
        public ErrorRangePopup(Context context, ArrayList<String> items) {
            super(context);
            View view = LayoutInflater.from(context).inflate(R.layout.error_correction_dialog_pop, null);
            ListView listView = (ListView) view.findViewById(R.id.error_correction_dialog_pop_listview);
            // SimpleAdapter needs one map per row. Each map stores the string under the key
            // "item", which is bound to the row's text view.
            List<Map<String, String>> dataList = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                Map<String, String> map = new HashMap<>();
                map.put("item", items.get(i));
                dataList.add(map);
            }
            SimpleAdapter adapter = new SimpleAdapter(context, dataList,
                    R.layout.error_correction_dialog_pop_item,
                    new String[]{"item"},
                    new int[]{R.id.error_correction_dialog_pop_listview_item});
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the dialog's rangeList rather than the items argument. Both are the
                    // same list when the Handler builds the popup.
                    String item = rangeList.get(position);
                    if (rangeText != null) {
                        rangeText.setText(item);
                    }
                    dismiss();
                }
            });
            setOutsideTouchable(true);
            setFocusable(true);
            // A ColorDrawable of 0 is fully transparent. Giving the popup a background is what
            // lets the outside-touch setting close it on older platforms.
            setBackgroundDrawable(new ColorDrawable(0));
            setContentView(view);
        }

        @Override
        public void showAsDropDown(View anchor) {
            // From API 19 the popup is placed at the left edge, directly below the anchor, using
            // window coordinates. For example, an anchor at y=400 with a height of 60 puts the
            // popup's top at 460.
            if (Build.VERSION.SDK_INT >= 19) {
                int[] location = new int[2];
                anchor.getLocationInWindow(location);
                showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] + anchor.getHeight());
            } else {
                super.showAsDropDown(anchor);
            }
        }
    }

    /**
     * Written by the submit callback just before message 1 or 2 is sent, and read by the Handler.
     */
    private String resultMessage;

    /**
     * Sends the account's session id and uid along with the form fields. Any errcode other than 0
     * leads to message 2. Transport failures and unparseable replies only print a stack trace and
     * leave the dialog open.
     */
    private void submitCorrection() {
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/question/questioncorrection");
        request.addParam("sessionid", App.getAccount(context).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(context).getUid(), ParamPosition.BODY, false);
        request.addParam("content", content, ParamPosition.BODY, false);
        request.addParam("range", selectedRange, ParamPosition.BODY, false);
        request.addParam("qid", questionId, ParamPosition.BODY, false);
        request.addParam("type", selectedType, ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest apiRequest, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(ApiRequest apiRequest, ApiResponse apiResponse) {

                try {
                    String result = CloudApiClient.readResponse(apiResponse, apiRequest);
                    JSONObject object = new JSONObject(result);
                    int errCode = object.optInt("errcode");
                    // Read before branching, so both outcomes show the server's errmsg, or an
                    // empty string if it is missing.
                    resultMessage = object.optString("errmsg");
                    if (errCode == 0) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
