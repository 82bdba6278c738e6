/*
 * Lists the signed-in user's comments for the course in App.getInstance().curCourse, in a paged
 * XListView with pull-to-refresh. onRefresh sets the page to 1 and onLoadMore advances it; both
 * call getMyComment, whose reply comes back through onResponseOk. Page 1 replaces the list and
 * later pages append to it. onLoad stops the pull animations. Each row also shows up to three
 * replies, built as views by addReply. A refresh runs on creation and again on every resume.
 * Tapping a row opens CommentDeatilAct with the comment and a Question built from it.
 */
package cn.talnono.pc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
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
import cn.talnono.question.AskAnswerAct;
import app.util.AppUtils;
import cn.talnono.view.CircularImage;
import com.prisavan.view.xlist.XListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我评论的问题
 */
public class MyCommentAct extends BaseAct implements View.OnClickListener, XListView.XListViewListener{
	private static final int PAGE_SIZE = 10;

	/**
	 * When null, no request is ever sent and the list stays empty.
	 */
	private Course course;

	private XListView listComment;
	private ListCommentAdapter listCommentAdapter;
	private List<Comment> comments = new ArrayList<Comment>();
	private Comment itemClickComment;
	/**
	 * One-based page index sent as "pageindex"; it also decides whether a response replaces or
	 * extends the list.
	 */
	private int pagecurrent = 1;
	/** 记录状态 **/
	private int state = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.registerActivity(this);
		course = App.getInstance().curCourse;
		initView();
		if(course!=null){
			onRefresh();
		}
	}

	private void initView() {
		setContentView(R.layout.activity_my_comment);
		listComment = (XListView) findViewById(R.id.list_order);
		listCommentAdapter = new ListCommentAdapter(context, comments);
		listComment.setAdapter(listCommentAdapter);
		listComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the item through the parent's adapter, not listCommentAdapter, so the
				// position is resolved by the same adapter that reports the click.
				itemClickComment = (Comment) parent.getAdapter().getItem(position);
				Intent intent = new Intent(context, CommentDeatilAct.class);
				Question question=new Question();
				question.setTitle(itemClickComment.title);
				question.setqId(itemClickComment.qustionid);
				intent.putExtra("question", question);
				intent.putExtra("comment", itemClickComment);
				// This static flag is cleared before the detail screen starts.
				AskAnswerAct.AskFlag=false;
				startActivity(intent);
			}
		});
		// Load-more starts disabled and is enabled only by onResponseOk, once the server's total
		// exceeds the rows loaded so far.
		listComment.setPullLoadEnable(false);
		listComment.setPullRefreshEnable(true);
		listComment.setXListViewListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_bar_menu_btn:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	private void getMyComment() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		// The course is non-null here, because onCreate and onResume both check it before
		// refreshing.
		params.put("courseid", course.getCourseId()+"");
		params.put("uid", App.getAccount(context).getUid());
		params.put("pageindex", pagecurrent + "");
		params.put("pagesize", PAGE_SIZE + "");
		post("https://api.studysite.example/App/mycomment.ashx", params);
		dismissDialog();
	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) {
		super.onResponseOk(jsonObject, actionId);
		// The server's total number of comments; zero or a missing field takes the else branch.
		int count = jsonObject.optInt("count");
		if (count > 0) {
			JSONArray list = jsonObject.optJSONArray("list");
			if (list != null) {
				int length = list.length();
				// The first page replaces the list; later pages append to it.
				if (1 == pagecurrent) {
					comments.clear();
				}
				// Walks each page from its last entry to its first, so a page [a, b, c] is
				// appended as c, b, a.
				for (int i = length - 1; i >= 0; i--) {
					comments.add(new Gson().fromJson(list.optJSONObject(i).toString(), Comment.class));
				}
			}

			onLoad();
			listCommentAdapter.notifyDataSetChanged();
			// Example: count 25 with 10 rows loaded after page 1 gives 25 > 10, so load-more is
			// switched on.
			if (count > comments.size()) {
				listComment.setPullLoadEnable(true);
			}
		} else {
			// An empty first page still clears the old rows, so a refresh with no comments shows
			// an empty list.
			if (1 == pagecurrent) {
				comments.clear();
			}
			onLoad();
			listCommentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds one horizontal reply row with a 10dp top margin. The row holds a 35dp avatar wrapped
	 * in a RelativeLayout, followed by single-line grey text, and is appended to the given
	 * container.
	 */
	private void addReply(LinearLayout reply, String head, String replyContent) {
		LinearLayout replyLL = new LinearLayout(context);

		// 回复行
		replyLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams replyLLParams = (LinearLayout.LayoutParams) replyLL.getLayoutParams();
		replyLLParams.topMargin = dip2px(this, 10f);
		replyLL.setLayoutParams(replyLLParams);
		replyLL.setOrientation(LinearLayout.HORIZONTAL);
		// 头像
		RelativeLayout rL = new RelativeLayout(context);
		rL.setLayoutParams(new LinearLayout.LayoutParams(dip2px(this, 35), dip2px(this, 35)));
		CircularImage image = new CircularImage(context);
		image.setLayoutParams(new LinearLayout.LayoutParams(dip2px(this, 35), dip2px(this, 35)));
		LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) image.getLayoutParams();
		image.setLayoutParams(imageParams);
		// A null head URL falls back to the built-in no-avatar drawable; otherwise the image is
		// loaded from the URL.
		if (image.getDrawable() == null) {
			if (head != null) {
				image.setUrl(head);
			} else {
				image.setImageResource(R.drawable.ask_answer_noavatar_middle);
			}
		}

		// 文字
		TextView content = new TextView(context);
		content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) content.getLayoutParams();
		contentParams.gravity = Gravity.CENTER;
		contentParams.leftMargin = dip2px(this, 10f);
		content.setGravity(Gravity.CENTER_VERTICAL);
		content.setSingleLine(true);
		content.setText("那么问题就来了");
		content.setTextColor(Color.parseColor("#9d9d9d"));
		content.setLayoutParams(contentParams);
		// The fixed text set above stays only when replyContent is null; the adapter always passes
		// a concatenated, non-null string.
		if (replyContent != null)
			content.setText(replyContent);

		rL.addView(image);
		replyLL.addView(rL);
		replyLL.addView(content);

		reply.addView(replyLL);

	}

	/**
	 * Converts dp to pixels with round-half-up, e.g. 35dp at density 2.0 gives (int)(70 + 0.5) =
	 * 70, and 10dp at density 1.5 gives (int)(15 + 0.5) = 15.
	 */
	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public class ListCommentAdapter extends ArrayAdapter<Comment> {
		public ListCommentAdapter(Context context, List<Comment> objects) {
			// The resource id 0 is never used, because getView inflates item_my_comment itself.
			super(context, 0, objects);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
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
				holder.replyAll = (TextView) convertView.findViewById(R.id.reply_replyAll);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Comment comment = getItem(position);

			holder.userphoto.setUrl(comment.userphoto);
			holder.addReply.setVisibility(View.VISIBLE);
			// Clears reply rows left over from the comment a recycled row showed before.
			holder.addReply.removeAllViews();
			if (comment.reply != null && comment.reply.size() > 0) {
				holder.replyCount.setText("" + comment.reply.size());
				holder.replyAll.setText("查看全部" + comment.reply.size() + "条回复");
				holder.add_reply_line.setVisibility(View.VISIBLE);
				int i = 0;
				for (Reply reply : comment.reply) {
					// fromHtml is applied twice: the first pass turns escaped entities such as
					// "&lt;b&gt;hi&lt;/b&gt;" into "<b>hi</b>", and the second renders that into
					// the plain text "hi".
					addReply(holder.addReply, reply.reply_userphoto, reply.reply_petname + ":" + Html.fromHtml(Html.fromHtml(reply.reply_content).toString()));
					// i counts the rows added so far; the loop stops after the third row or after
					// the last reply, so 5 replies give 3 rows and 2 replies give 2.
					if (++i > 2 || i == comment.reply.size())
						break;
				}
				state++;
			} else {
				holder.replyCount.setText("0");
				holder.replyAll.setText("查看全部回复");
				holder.add_reply_line.setVisibility(View.GONE);
			}

			holder.petname.setText(comment.petname);
			holder.title.setText(comment.title);
			// Prefixed with two full-width spaces as a first-line indent, and decoded by the same
			// two-pass fromHtml as the replies.
			holder.content.setText("　　" + Html.fromHtml(Html.fromHtml(comment.content).toString()));
			holder.addtime.setText(comment.addtime);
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
			TextView replyAll;

		}
	}

	/**
	 * 刷新完成
	 */
	private void onLoad() {
		// Stops both the refresh header and the load-more footer, whichever was active, and stamps
		// the current time as the last refresh time.
		listComment.stopRefresh();
		listComment.stopLoadMore();
		listComment.setRefreshTime(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
	}

	@Override
	public void onRefresh() {
		// Resets to page 1 before the request, so onResponseOk replaces the list rather than
		// appending.
		pagecurrent = 1;
		getMyComment();
		state = 0;
	}

	@Override
	public void onLoadMore() {
		// Advances the page before the request, so the response is appended after the rows already
		// loaded.
		pagecurrent++;
		getMyComment();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from page 1 on every resume, including the resume right after onCreate, so
		// changes made on the detail screen appear on return.
		if(course!=null){
			onRefresh();
		}
	}
}
