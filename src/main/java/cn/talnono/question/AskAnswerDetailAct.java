/*
 * Shows one comment and its replies as a single list, with the comment itself as the first row.
 * The comment, question and course are read from the App singleton. The comment is turned into a
 * Reply and placed ahead of its replies in a linked list that backs the adapter. Each row's reply
 * button opens a reply screen for a result, and non-empty returned text is inserted as a new row
 * directly below the comment.
 */
package cn.talnono.question;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.domain.Comment;
import com.prisavan.bean.Course;
import cn.talnono.domain.Question;
import cn.talnono.domain.Reply;
import cn.talnono.main.BaseAct;
import cn.talnono.view.WebImageView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.LinkedList;
import java.util.List;

/**
 * 问答详情
 */
public class AskAnswerDetailAct extends BaseAct implements View.OnClickListener {

    private ListView aadListView;
    private ListViewAdapter listViewAdapter;
    /**
     * Backs the adapter; index 0 holds the comment itself and its replies follow, since later
     * inserts go to index 1.
     */
    private LinkedList<Reply> replies = new LinkedList<Reply>();
    private Course course;
    private Question question;
    private Comment comment;

    /**
     * Used as the request code for the reply screen and matched again in onActivityResult.
     */
    private static final int COMMENT_REPLY_SUCCESS = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.registerActivity(this);
        // getData runs first so that replies is filled before initView hands it to the adapter.
        getData(getIntent());
        initView();
    }

    private void getData(Intent intent) {
        question = App.getInstance().curQuestion;
        // curComment must be set before this screen opens, since its fields and reply list are
        // read at once.
        comment = App.getInstance().curComment;
        course = App.getInstance().curCourse;

        // The comment is wrapped as a Reply so it is drawn with the same row layout as its
        // replies.
        Reply rcomment = new Reply(comment.userphoto, comment.petname, comment.content, comment.addtime);
        replies.add(rcomment);
        for (Reply reply : comment.reply) {
            replies.add(reply);
        }

    }

    private void initView() {
        setContentView(R.layout.activity_ask_answer_detail);

        aadListView = (ListView) findViewById(R.id.aad_listView);
        listViewAdapter = new ListViewAdapter(context, R.layout.item_ask_answer_detail_list, replies);
        aadListView.setAdapter(listViewAdapter);
        aadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            }

        });

        findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.title_bar_menu_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data and non-empty content text adds a row; cancelled or empty
        // results are ignored.
        if (Activity.RESULT_OK == resultCode && null != data) {
            String content = data.getStringExtra("content");
            if (TextUtils.isEmpty(content)) {
                return;
            }
            switch (requestCode) {
                case COMMENT_REPLY_SUCCESS:
                    // The row is built locally from the account nickname, with a fixed label in
                    // place of a timestamp, because nothing is refetched.
                    Reply reply = new Reply(comment.userphoto, App.getAccount(context).getNickname(), content, "刚刚发布");
                    // Index 1 places the new reply right below the comment row, so the newest
                    // local reply is listed first.
                    replies.add(1, reply);
                    listViewAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    public class ListViewAdapter extends ArrayAdapter<Reply> {

        int resId;

        public ListViewAdapter(Context context, int textViewResourceId, List<Reply> objects) {
            super(context, textViewResourceId, objects);
            resId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(resId,
                        null);
                holder.userphoto = (WebImageView) convertView.findViewById(R.id.userphoto);
                holder.petname = (TextView) convertView.findViewById(R.id.petname);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.addtime = (TextView) convertView.findViewById(R.id.addtime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Reply reply = getItem(position);

            holder.userphoto.setUrl(reply.reply_userphoto);
            // A missing or blank nickname falls back to a fixed default display name.
            if (null == reply.reply_petname || reply.reply_petname.trim().equals("")) {
                holder.petname.setText("帮考网友");
            } else {
                holder.petname.setText(reply.reply_petname);
            }

            // Decodes HTML twice: escaped markup is unescaped first, then parsed and rendered with
            // its formatting.
            holder.content.setText(Html.fromHtml(Html.fromHtml(reply.reply_content).toString()));
            holder.addtime.setText(reply.reply_addtime);

            TextView tv = (TextView) convertView.findViewById(R.id.aadl_reply);
            tv.setText("回复");
            // The listener is set on every bind, so a recycled row opens the reply screen for the
            // reply it now shows and passes that reply's nickname.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    Intent intent = new Intent(AskAnswerDetailAct.this, CommentReplyAct.class);
                    intent.putExtra("nickname", reply.reply_petname);
                    startActivityForResult(intent, COMMENT_REPLY_SUCCESS);
                }
            });
            return convertView;
        }

        class ViewHolder {
            WebImageView userphoto;
            TextView petname;
            TextView content;
            TextView addtime;
        }

    }

}
