/*
 * Lists the comments posted under the current course question and lets a new one be submitted. The
 * current question and course are read from the App singleton, and a fetch for the first page is
 * posted to the server. The JSON reply is parsed into Comment objects with nested Reply lists. A
 * main-thread Handler then switches the screen between list mode and compose mode. The Flag field
 * marks compose mode and is shared by the handler, onClick and onBackPressed. A successful submit
 * clears the editor, leaves compose mode and refetches, and tapping an entry opens a detail screen
 * for that comment.
 */
package cn.talnono.question;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.account.CommentDeatilAct;
import cn.talnono.domain.Comment;
import com.prisavan.bean.Course;
import cn.talnono.domain.Question;
import cn.talnono.domain.Reply;
import cn.talnono.main.BaseAct;
import cn.talnono.view.CircularImage;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提问答疑
 */
public class AskAnswerAct extends BaseAct implements View.OnClickListener {

    /**
     * Action ids passed to post and echoed back to onResponseOk, which switches on them to tell a
     * fetch from a submit.
     */
    private static final int ACTION_GETCOMMENT = 1;//获取内容
    private static final int ACTION_PUSHCOMMENT = 2;//提交内容

    /**
     * Backing list shared with listCommentAdapter; onResponseOk clears and refills it in place, so
     * the adapter keeps holding the same reference.
     */
    private List<Comment> askAnswers = new ArrayList<Comment>();

    private TextView reply_text_count;
    private LinearLayout question_edit_textLayout ;
    private ListView listView;
    private TextView askquestion;//我要提问
    private EditText editText;//输入框
    private Course course;
    private Question question;
    /**
     * Sent as strings in the request parameters; pageindex is never changed in this class, so
     * every fetch asks for page 1 with ten entries.
     */
    private static final String PAGE_SIZE = "10";
    /**
     * Handler message codes, separate from the action ids, so code 1 here means a submit finished
     * while action id 1 means a fetch.
     */
    private static final int GET_COMMENT_SUCCESS = 0;
    private static final int PUSH_COMMENT_SUCCESS = 1;
    private int pageindex = 1;
    private ListCommentAdapter listCommentAdapter;
    private Comment itemClickComment;
    /**
     * Public static flag set to true just before the comment detail screen is opened.
     */
    public static boolean AskFlag=false;
    /**
     * Guards onTextChanged against re-entry: truncating with setText fires the watcher again, and
     * this flag makes that nested call return at once.
     */
    private boolean isSettingText = false;

    /**
     * True while compose mode is showing; it decides whether a refresh keeps the editor visible
     * and whether Back returns to the list or leaves the screen.
     */
    private boolean Flag=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.registerActivity(this);
        // Views are built first because the handler that reacts to the fetch started in getData
        // touches them.
        initView();
        getData(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches each time the screen comes back to the foreground, for example after returning
        // from the detail screen; on first start this follows the fetch already issued from
        // onCreate.
        getComment();
    }

    private void getData(Intent intent){
        // Both come from the App singleton rather than the intent; getComment and pushComment
        // dereference them, so they must be set before this activity starts.
        question = App.getInstance().curQuestion;
        course = App.getInstance().curCourse;
        //获取提问列表
        getComment();

    }

    /**初始化*/
    private void initView(){


        setContentView(R.layout.activity_ask_answer);
        findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);

        reply_text_count = (TextView) findViewById(R.id.reply_text_count);
        question_edit_textLayout = (LinearLayout) findViewById(R.id.question_edit_textLayout);
        ((TextView) findViewById(R.id.title_bar_name)).setText(getTitle());
        findViewById(R.id.title_bar_ok_btn).setOnClickListener(this);

        askquestion = (TextView) findViewById(R.id.ask_question_btn);
        askquestion.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.question_edit_text);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isSettingText){
                    return;
                }
                isSettingText = true;
                // Caps input at 1000 characters: a 1200-character paste is cut to its first 1000,
                // the caret moves to the end and the counter shows 1000; shorter text only updates
                // the counter with its length.
                if (s.length() > 1000) {
                    editText.setText(s.toString().substring(0, 1000));
                    editText.setSelection(1000);
                    reply_text_count.setText(String.format(
                            getString(R.string.comment_reply_length), 1000));
                } else {
                    reply_text_count.setText(String.format(
                            getString(R.string.comment_reply_length), s.length()));
                }
                isSettingText = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //提问的问题列表

        listView = (ListView) findViewById(R.id.listView);
        if (askAnswers.size()>0){
            listView.setVisibility(View.VISIBLE);
            question_edit_textLayout.setVisibility(View.GONE);
        }
        // The adapter wraps askAnswers itself, so later notifyDataSetChanged calls pick up refills
        // without a new adapter.
        listCommentAdapter = new ListCommentAdapter(context, askAnswers);
        listView.setAdapter(listCommentAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item from the adapter rather than from askAnswers by index, so the
                // clicked Comment is the one that row was bound to.
                itemClickComment = (Comment) parent.getAdapter().getItem(position);

                Intent intent = new Intent(context, CommentDeatilAct.class);
                // Passes a fresh Question that carries only the title and id, not the whole
                // current question.
                Question question = new Question();
                question.setTitle(AskAnswerAct.this.question.getTitle());
                question.setqId(AskAnswerAct.this.question.getqId());
                intent.putExtra("question", question);
                intent.putExtra("comment", itemClickComment);
                AskFlag=true;
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
       // Reports the click to the instrumentation agent before handling it.
       NBSEventTrace.onClickEvent(v);
       switch (v.getId()) {
            case R.id.title_bar_menu_btn:
                onBackPressed();
                break;
           case R.id.title_bar_ok_btn:
                // The trimmed text is both checked and sent, so input made only of spaces is
                // rejected with a toast and nothing is posted.
                String content = editText.getText().toString().trim();
                if (TextUtils.isEmpty(content)){
                    showToast("内容不能为空");
                    break;
                }
                pushComment(content);
                break;
            case R.id.ask_question_btn:
                //添加我要提问界面
                listView.setVisibility(View.GONE);
                askquestion.setVisibility(View.GONE);
                question_edit_textLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.title_bar_ok_btn).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.title_bar_name)).setText(getTitle());
                Flag=true;
                break;
        }
    }

    /**获取提问问题列表*/
    private void getComment(){
        // Each fetch sends the session and user ids along with the course, unit and question ids;
        // course and question must be non-null here.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sessionid", App.getAccount(context).getSessionid()));
        params.add(new BasicNameValuePair("uid", App.getAccount(context).getUid()));
        params.add(new BasicNameValuePair("courseid", String.valueOf(course.getCourseId())));
        params.add(new BasicNameValuePair("unitid", question.getUnitId()));
        params.add(new BasicNameValuePair("qid", question.getqId()));
        params.add(new BasicNameValuePair("pageindex", ""+pageindex));
        params.add(new BasicNameValuePair("pagesize", PAGE_SIZE));

        // The response comes back through onResponseOk tagged with ACTION_GETCOMMENT.
        post("http://api.example/App/getcomment.ashx", params, ACTION_GETCOMMENT);
    }

    @Override
    protected void onResponseOk(JSONObject jsonObject, int actionId) {
        super.onResponseOk(jsonObject, actionId);
        switch (actionId){
            case ACTION_GETCOMMENT:
                JSONArray list = jsonObject.optJSONArray("list");
                // Clearing first makes each fetch replace the list rather than append to it, so
                // the refetch after a submit does not duplicate entries.
                askAnswers.clear();
                for (int i = 0; i < list.length(); i++) {
                    // optString gives empty text for missing keys, so absent fields show as blank
                    // instead of failing.
                    JSONObject obj = list.optJSONObject(i);
                    Comment askAnswer = new Comment();
                    askAnswer.commentid = obj.optString("commentid");
                    askAnswer.userphoto = obj.optString("userphoto");
                    askAnswer.petname = obj.optString("petname");
                    askAnswer.content = obj.optString("content");
                    askAnswer.addtime = obj.optString("addtime");

                    // Each reply object becomes a Reply attached to its parent comment, in the
                    // order the server sent them.
                    JSONArray replyArray = obj.optJSONArray("reply");
                    for (int j = 0; j < replyArray.length(); j++) {
                        JSONObject replyObj = replyArray.optJSONObject(j);
                        Reply reply = new Reply();
                        reply.reply_userphoto = replyObj.optString("reply_userphoto");
                        reply.reply_petname = replyObj.optString("reply_petname");
                        reply.reply_content = replyObj.optString("reply_content");
                        reply.reply_addtime = replyObj.optString("reply_addtime");

                        askAnswer.reply.add(reply);
                    }
                    askAnswers.add(askAnswer);

                }
                // UI work goes through the handler, which runs on the main thread's looper because
                // it is created when the activity is constructed.
                handler.sendEmptyMessage(GET_COMMENT_SUCCESS);
                break;
            case ACTION_PUSHCOMMENT:
                // A successful submit only signals the handler, which clears the editor and
                // refetches.
                handler.sendEmptyMessage(PUSH_COMMENT_SUCCESS);
                break;
        }
    }

    /**发送问题*/
    private void pushComment(String content){
        // Sends the trimmed text together with the question title and the account nickname; the
        // response returns to onResponseOk tagged with ACTION_PUSHCOMMENT.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sessionid", App.getAccount(context).getSessionid()));
        params.add(new BasicNameValuePair("courseid", String.valueOf(course.getCourseId())));
        params.add(new BasicNameValuePair("unitid", question.getUnitId()));
        params.add(new BasicNameValuePair("qid", question.getqId()));
        params.add(new BasicNameValuePair("uid", App.getAccount(context).getUid()));
        params.add(new BasicNameValuePair("questiontitle", question.getTitle()));
        params.add(new BasicNameValuePair("nickname", App.getAccount(context).getNickname()));
        params.add(new BasicNameValuePair("content", content));

        post("http://api.example/App/pushcomment.ashx", params, ACTION_PUSHCOMMENT);
    }

    private int state = 0;
    /**
     * 向ListView的项添加子布局
     * @param head
     */
    private void addReply(LinearLayout reply, String head, String replyContent) {
        //子布局的根
        LinearLayout replyLL = new LinearLayout(context);
        // Builds one reply row: a horizontal layout with full width (-1, MATCH_PARENT), wrapped
        // height (-2, WRAP_CONTENT) and a 10dp top margin, holding a 35dp avatar and a single line
        // of grey text.
        LinearLayout.LayoutParams replyLLParams = new LinearLayout.LayoutParams(-1, -2);
        replyLL.setLayoutParams(replyLLParams);
        replyLLParams = (LinearLayout.LayoutParams) replyLL.getLayoutParams();
        replyLLParams.topMargin = dip2px(this, 10);
        replyLL.setLayoutParams(replyLLParams);
        replyLL.setOrientation(LinearLayout.HORIZONTAL);

        //单个头像的根
        RelativeLayout rL = new RelativeLayout(context);
        rL.setLayoutParams(new LinearLayout.LayoutParams(dip2px(this, 35), dip2px(this, 35)));
        CircularImage image = new CircularImage(context);
        image.setLayoutParams(new LinearLayout.LayoutParams(dip2px(this, 35), dip2px(this, 35)));
        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) image.getLayoutParams();
        image.setLayoutParams(imageParams);
        // A given URL is loaded; a null head falls back to the bundled no-avatar image.
        if (image.getDrawable() == null) {//没设置头像的话，就设置默认头像
            if (head != null) {
                image.setUrl(head);
            } else {
                image.setImageResource(R.drawable.ask_answer_noavatar_middle);
            }
        }

        //回复内容
        TextView content = new TextView(context);
        content.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) content.getLayoutParams();
        contentParams.gravity = Gravity.CENTER;
        contentParams.leftMargin = dip2px(this, 10);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setSingleLine(true);
        // The placeholder text stays only when replyContent is null.
        content.setText("那么问题就来了");
        content.setTextColor(Color.parseColor("#9d9d9d"));
        content.setLayoutParams(contentParams);
        if (replyContent != null) {
            content.setText(replyContent);
        }

        //添加
        rL.addView(image);
        replyLL.addView(rL);
        replyLL.addView(content);

        // The row is appended to the caller's container, so a caller that rebinds must clear that
        // container first.
        reply.addView(replyLL);
    }

    /**
     * Converts dp to pixels using the display density and adds 0.5 before the int cast to round:
     * 35dp at density 2.0 gives 70.5, which becomes 70, and at density 1.5 gives 53.0, which
     * becomes 53.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }



    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_COMMENT_SUCCESS:
                    // In compose mode a refresh only updates the data and leaves the editor on
                    // screen.
                    if (Flag) {
                        listCommentAdapter.notifyDataSetChanged();
                        break;
                    }
                    listView.setVisibility(View.GONE);
                    // With entries the screen switches to list mode; with none, the editor
                    // visibility from the layout is left as it is, though the list is still made
                    // visible below.
                    if (askAnswers.size()>0){
                        listView.setVisibility(View.VISIBLE);
                        askquestion.setVisibility(View.VISIBLE);
                        question_edit_textLayout.setVisibility(View.GONE);
                        findViewById(R.id.title_bar_ok_btn).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.title_bar_name)).setText("我的提问");
                    }
                    listCommentAdapter.notifyDataSetChanged();
                    listView.setVisibility(View.VISIBLE);
                    break;
                case PUSH_COMMENT_SUCCESS:
                    // Clearing the editor and Flag before refetching lets the next
                    // GET_COMMENT_SUCCESS switch the screen back to list mode.
                    editText.setText("");
                    Flag=false;
                    getComment();
                    break;
                // Code 1000 shows the text of the message object as a toast.
                case 1000:
                    showToast(String.valueOf(msg.obj));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public class ListCommentAdapter extends ArrayAdapter<Comment> {

        public ListCommentAdapter(Context context, List<Comment> objects) {
            // Resource id 0 is passed because getView inflates its own row layout.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each row is inflated once and its child views are cached in a ViewHolder tag, which
            // recycled rows reuse.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_my_comment, null);
                holder.userphoto = (CircularImage) convertView.findViewById(R.id.userphoto);
                holder.addReply = (LinearLayout) convertView.findViewById(R.id.add_reply);
                holder.add_reply_line = convertView.findViewById(R.id.add_reply_line);
                holder.petname = (TextView) convertView.findViewById(R.id.petname);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.addtime = (TextView) convertView.findViewById(R.id.addtime);
                holder.replyCount = (TextView) convertView.findViewById(R.id.reply_replyCount);
                holder.reply_replyAll_layout = (LinearLayout) convertView.findViewById(R.id.reply_replyAll_layout);
                holder.bottom_line = convertView.findViewById(R.id.bottom_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Comment askAnswer = getItem(position);
            // Bound state is reset on every call because convertView may still show another
            // comment.
            holder.reply_replyAll_layout.setVisibility(View.GONE);
            holder.bottom_line.setVisibility(View.GONE);

            holder.userphoto.setUrl(askAnswer.userphoto);

            //添加回复
            holder.addReply.setVisibility(View.VISIBLE);
            // Removing old reply rows stops a recycled row from piling up replies from the
            // positions it showed before.
            holder.addReply.removeAllViews();
            if (askAnswer.reply != null && askAnswer.reply.size() > 0) {
                // The count shows the full number of replies even though at most three are drawn.
                holder.replyCount.setText(""+askAnswer.reply.size());
                holder.add_reply_line.setVisibility(View.VISIBLE);
                int i = 0;
                for (Reply reply : askAnswer.reply) {
                    // The inner fromHtml unescapes markup and the outer one parses it, but joining
                    // the result to a String keeps only plain text, so "&lt;b&gt;hi&lt;/b&gt;"
                    // ends as "hi".
                    addReply(holder.addReply, reply.reply_userphoto,
                            reply.reply_petname + ":" + Html.fromHtml(Html.fromHtml(reply.reply_content).toString()));
                    i++;
                    // Stops after three rows or when the replies run out: with five replies i
                    // reaches 3 and breaks, and with two it breaks when i equals 2.
                    if (i > 2 || i == askAnswer.reply.size()) {
                        break;
                    }
                }
                state++;
            } else {
                holder.replyCount.setText("0");
                holder.add_reply_line.setVisibility(View.GONE);
            }

            holder.petname.setText(askAnswer.petname);
            holder.title.setText(askAnswer.title);
            // Prefixes two full-width spaces as an indent and decodes the text in the same two
            // HTML passes as the reply text.
            holder.content.setText("　　"+Html.fromHtml(Html.fromHtml(askAnswer.content).toString()));
            holder.addtime.setText(askAnswer.addtime);

            return convertView;
        }

        class ViewHolder {
            CircularImage userphoto;
            LinearLayout addReply;
            View add_reply_line;
            TextView petname;
            TextView title;
            TextView content;
            TextView addtime;
            TextView replyCount;
            LinearLayout reply_replyAll_layout;
            View bottom_line;
        }

    }
    @Override
    public void onBackPressed() {
        // Back returns from compose mode to the list when there are entries to show; otherwise,
        // including compose mode over an empty list, it closes the activity.
        if (askAnswers.size()>0 && Flag){
            listView.setVisibility(View.VISIBLE);
            askquestion.setVisibility(View.VISIBLE);
            question_edit_textLayout.setVisibility(View.GONE);
            findViewById(R.id.title_bar_ok_btn).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.title_bar_name)).setText("我的提问");
            Flag=false;
        }else {
            super.onBackPressed();
        }

    }

}
