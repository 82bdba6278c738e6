/*
 * Backs a chat-style list of question and reply entries. updateQuestions (or setQuestions) takes a
 * list, sorts it by addtime, and drops waiting-tip entries that are followed by a non-user entry.
 * It then appends an optional pending entry and a finished marker. The append and insert methods
 * add further rows, markers or a rating row to that same list. getView maps each entry to a
 * numeric type from closeState, starRank and workerid, and bindItem shows and hides parts of one
 * shared row layout to suit that type. playingUrl is shared across all rows: voice clicks toggle
 * it, report it, and redraw every row.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.QuestionDetailsCopyList;
import com.prisavan.bean.TiWenStar;
import com.prisavan.tools.myGridView.MyGridView;
import cn.talnono.view.AutoLineSpaceTextView;
import com.prisavan.view.CircleNetworkImage;
import cn.talnono.view.FullRatingBar;
import com.prisavan.view.MyListView;
import com.prisavan.view.SelectNetWorkImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.core.content.ContextCompat;
import app.html.HtmlImageGetter;
import app.util.AppUtils;
import app.util.DensityUtil2;
import app.util.HtmlUtils;

public class QuestionDetailsAdapter2 extends BaseAdapter {

    /**
     * Null until a list is supplied, and set back to null when updateQuestions gets null. getCount
     * and getItem treat null as empty, but the add and insert methods that lack a null check
     * expect it to exist.
     */
    public ArrayList<QuestionDetailsCopyList> questionList;
    /**
     * Assigned from the parent in getView each time a row is first inflated. bindItem uses it for
     * dp sizes, colours, the account icon and the sub-adapters, so bindItem must run after getView
     * has inflated at least one row.
     */
    public Context context;
    /**
     * Handed to TiWenStarAdapter2 for rating rows (type 4). Replaced by updateQuestions, where
     * setQuestions passes null, and by addStarRankItem.
     */
    public List<TiWenStar> starList;
    /**
     * May be null. bindItem checks it before wiring picture clicks and before each voice callback.
     */
    public QuestionActionListener listener;
    /**
     * 3 × 60 × 1000 = 180000, the gap threshold above which a type 0 or type 2 row that is not
     * first shows its time header.
     */
    public final long timeoutMillis = 3 * 60 * 1000L; // 3分钟
    /**
     * Matched exactly, with equals, against reply_content in sortAndFilter and appendQuestion. Any
     * change to the text stops both filters from finding old entries.
     */
    public final String waitingTip = "您的问题已经收到，会尽快为您解答，请您耐心等待，谢谢！";

    public interface QuestionActionListener {
        void onVoiceChanged(String url);

        void onQuestionClicked(View view, QuestionDetailsCopyList questionBean);
    }

    /**
     * The empty string means nothing is playing. The voice click handlers compare the tapped URL
     * against this value to decide between stopping and switching.
     */
    public String playingUrl = "";

    /**
     * Every row is redrawn, so each voice sub-adapter is rebuilt with the new URL and can mark the
     * matching item.
     */
    public void setPlayingUrl(String url) {
        playingUrl = url;
        notifyDataSetChanged();
    }

    /**
     * Sorts and filters the given list in place and keeps a reference to that same list, so later
     * changes made by the caller show up in the adapter. The pending entry is added before the
     * finished marker, which keeps the marker last. On a null list the star list is still
     * replaced, questionList becomes null, and the method returns without notifying the view.
     */
    public void updateQuestions(ArrayList<QuestionDetailsCopyList> questionBeanList, boolean isOver, QuestionDetailsCopyList tempqu, List<TiWenStar> lists) {
        // The chained assignment also points the local parameter at the result, so the null check
        // below tests the filtered list. sortAndFilter returns the same instance it was given.
        this.questionList = questionBeanList = questionBeanList == null ? null : sortAndFilter(questionBeanList);
        this.starList = lists;

        if (questionBeanList == null) return;

        if (tempqu != null) {
            // A pending question with no time borrows the addtime of the current last item so it
            // can still be timed against its neighbour. On an empty list it keeps its own time.
            if (tempqu.isEmptyTime() && getCount() > 0) {
                tempqu.setAddtime(getItem(getCount() - 1).getAddtime());
            }
            // Appended after sorting, so the pending entry stays below the sorted entries whatever
            // its addtime is.
            questionList.add(tempqu);
        }

        if (isOver) {
            // closeState 1 makes getView bind this entry as a type 5 marker, which bindItem labels
            // "我已确认完成此提问".
            QuestionDetailsCopyList qu = new QuestionDetailsCopyList();
            qu.setCloseState(1);
            questionList.add(qu);
        }

        notifyDataSetInvalidated();
    }

    /**
     * Orders items by comparing their addtime strings character by character. Items with an empty
     * or null addtime sort before the others and compare equal to each other.
     */
    public static int compareByAddTime(QuestionDetailsCopyList item1, QuestionDetailsCopyList item2) {
        boolean empty1 = TextUtils.isEmpty(item1.getAddtime());
        boolean empty2 = TextUtils.isEmpty(item2.getAddtime());
        // Example: ("", "2020") gives -1, ("2020", null) gives 1, and two empty values give 0.
        // Non-empty values use String.compareTo, so the order is correct only when the time
        // strings have the same fixed-width format.
        if (empty1 || empty2) return empty1 == empty2 ? 0 : (empty1 ? -1 : 1);
        return item1.getAddtime().compareTo(item2.getAddtime());
    }

    public final ArrayList<QuestionDetailsCopyList> sortAndFilter(ArrayList<QuestionDetailsCopyList> list) {
        // Collections.sort is stable, so entries with equal addtime keep their incoming order, and
        // the waiting-tip check below depends on that order. The list passed in is reordered in
        // place.
        Collections.sort(list, (item1, item2) -> compareByAddTime(item1, item2));

        // 老师回复之前的自动提示语不再显示
        for (int i = 0; i < list.size(); i++) {
            // The first entry is never checked, as index 0 has no predecessor.
            if (i == 0) {
                continue;
            }

            // Example with workerids [-1, 0 (tip), 5]. At i = 2, both current and prev are
            // non-user and prev holds the tip, so index 1 is removed and i drops to 1. The loop
            // then moves i to 2, which equals the new size, and stops with [-1, 5]. A tip at the
            // end, or a tip followed by a "-1" entry, is kept.
            QuestionDetailsCopyList current = list.get(i);
            QuestionDetailsCopyList prev = list.get(i - 1);

            // workerid "-1" marks the user's own message. The waiting tip is removed only when it
            // sits directly before another non-user entry, meaning a reply from the other side
            // follows it. After a removal the list shifts left by one, so i steps back with it.
            if (!"-1".equals(current.getWorkerid()) && !"-1".equals(prev.getWorkerid()) && waitingTip.equals(prev.getReply_content())) {
                list.remove(i - 1);
                i--;
            }
        }

        return list;
    }

    /**
     * Adds newQuestion without sorting. Only when tempQuestion is given does it strip every
     * waiting-tip entry, anywhere in the list including newQuestion itself, and then append
     * tempQuestion last. Example: [a, tip, b] plus new c and temp t gives [a, b, c, t].
     */
    public void appendQuestion(QuestionDetailsCopyList newQuestion, QuestionDetailsCopyList tempQuestion) {
        if (questionList == null) {
            questionList = new ArrayList<>();
        }
        questionList.add(newQuestion);

        if (tempQuestion != null) {
            for (int i = 0; i < questionList.size(); i++) {
                if (TextUtils.equals(waitingTip, questionList.get(i).getReply_content())) {
                    // Removing shifts the next entry into slot i, so i steps back to check it.
                    questionList.remove(i);
                    i--;
                }
            }
            questionList.add(tempQuestion);
        }

        notifyDataSetInvalidated();
    }

    public void setQuestions(ArrayList<QuestionDetailsCopyList> questionBeanList, boolean isOver) {
        // Passing null for the star list clears starList, so rating rows bound afterwards get a
        // null list until addStarRankItem supplies one.
        updateQuestions(questionBeanList, isOver, null, null);
    }

    /**
     * closeState 2 makes getView bind the entry as type 6, a right-side row with bracket
     * highlighting. The list must hold at least one entry, because adding at index size − 1 = −1
     * throws IndexOutOfBoundsException.
     */
    public void insertQuestionBeforeLast(QuestionDetailsCopyList newQuestion) {
        if (questionList == null) return;
        if (newQuestion == null) return;

        newQuestion.setCloseState(2);
        // Placed ahead of the current last entry, so a marker appended last stays at the bottom.
        questionList.add(questionList.size() - 1, newQuestion);
        notifyDataSetInvalidated();
    }

    /**
     * closeState 0 is bound as a type 5 marker with the text "我已关闭本次提问". questionList must already
     * exist, because there is no null check.
     */
    public void addClosedMarker() {
        QuestionDetailsCopyList closeItem = new QuestionDetailsCopyList();
        closeItem.setCloseState(0);
        questionList.add(closeItem);
        notifyDataSetInvalidated();
    }

    /**
     * Same marker as the one updateQuestions appends when isOver is true, bound as type 5 with the
     * finished text.
     */
    public void addFinishedMarker() {
        QuestionDetailsCopyList finishedItem = new QuestionDetailsCopyList();
        finishedItem.setCloseState(1);
        questionList.add(finishedItem);
        notifyDataSetInvalidated();
    }

    /**
     * Inserted before the last entry, and the same non-empty requirement as
     * insertQuestionBeforeLast applies. getView reaches the starRank check only when closeState is
     * below 0, and binds the entry as a rating row only when rank is above 0. The star list
     * supplied here replaces the stored one for every rating row.
     */
    public void addStarRankItem(int rank, List<TiWenStar> starList, String addtime) {
        if (questionList == null) return;
        QuestionDetailsCopyList rankItem = new QuestionDetailsCopyList();
        rankItem.setStarRank(rank);
        rankItem.setAddtime(addtime);
        questionList.add(questionList.size() - 1, rankItem);
        this.starList = starList;
        notifyDataSetInvalidated();
    }

    public void setListener(QuestionActionListener listener) {
        this.listener = listener;
    }

    /**
     * Both click helpers forward to the same callback. bindItem registers them only when listener
     * is non-null, so they never run without one.
     */
    private void onLeftClick(QuestionDetailsCopyList item, View v) {
        listener.onQuestionClicked(v, item);
    }

    private void onRightClick(QuestionDetailsCopyList item, View v) {
        listener.onQuestionClicked(v, item);
    }

    @Override
    public int getCount() {
        // Zero when no list exists, which keeps getItem from being called with a null list through
        // normal ListView use.
        return questionList == null ? 0 : questionList.size();
    }

    @Override
    public QuestionDetailsCopyList getItem(int position) {
        // Returns null only when no list exists. An index outside the list throws as ArrayList.get
        // does.
        return questionList != null ? questionList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids move whenever an entry is inserted before the end.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Refreshed only on inflation. bindItem reads this field rather than the parent's
            // context.
            context = parent.getContext();
            holder = new ViewHolder();
            // With a null root, the layout's own top-level layout params are not applied during
            // inflation. bindItem later sets margins on the inner left and right layouts itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_question_details_copy, null);
            holder.setTimeTv((TextView) convertView.findViewById(R.id.time_tv));
            holder.setSureTv((TextView) convertView.findViewById(R.id.sure_tv));
            holder.setSelectGridView((MyGridView) convertView.findViewById(R.id.select_grid_view));
            holder.setQuestionStar((FullRatingBar) convertView.findViewById(R.id.question_star));
            holder.setLeftLayout(convertView.findViewById(R.id.layout_left));
            holder.setLeftIcon((CircleNetworkImage) convertView.findViewById(R.id.left_icon));
            holder.setLeftName((TextView) convertView.findViewById(R.id.left_name_tv));
            holder.setLeftContent((AutoLineSpaceTextView) convertView.findViewById(R.id.left_content_tv));
            holder.setRightLayout(convertView.findViewById(R.id.layout_right));
            holder.setRightIcon((CircleNetworkImage) convertView.findViewById(R.id.right_icon));
            holder.setRightName((TextView) convertView.findViewById(R.id.right_name_tv));
            holder.setEvaluationTv((TextView) convertView.findViewById(R.id.question_evaluation));
            holder.setRightContent((AutoLineSpaceTextView) convertView.findViewById(R.id.right_content_tv));
            holder.setRightPicLayout(convertView.findViewById(R.id.right_pic_layout));
            holder.setRightPicImage((SelectNetWorkImage) convertView.findViewById(R.id.right_pic_iv));
            holder.setRightPicNum((TextView) convertView.findViewById(R.id.right_pic_num_tv));
            holder.setLeftPicLayout(convertView.findViewById(R.id.left_pic_layout));
            holder.setLeftPicImage((SelectNetWorkImage) convertView.findViewById(R.id.left_pic_iv));
            holder.setLeftPicNum((TextView) convertView.findViewById(R.id.left_pic_num_tv));
            holder.setLeftList((MyListView) convertView.findViewById(R.id.id_my_list_left));
            holder.setRightList((MyListView) convertView.findViewById(R.id.id_my_list_right));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        QuestionDetailsCopyList item = getItem(position);
        // The closeState test comes first, so a marker or type 6 entry is never treated as a
        // rating or chat row even when it has a starRank or a workerid.
        if (item.getCloseState() > -1) {
            if (item.getCloseState() == 2) {
                bindItem(6, holder, position, item);
            } else {
                bindItem(5, holder, position, item);
            }
        } else if (item.getStarRank() > 0) {
            bindItem(4, holder, position, item);
        } else if (TextUtils.equals("-1", item.getWorkerid())) {
            bindItem(0, holder, position, item);
        } else {
            bindItem(2, holder, position, item);
        }

        return convertView;
    }

    @SuppressLint("DefaultLocale")
    public final void bindItem(int type, ViewHolder holder, int position, QuestionDetailsCopyList current) {
        // Also returns when the position is at or past the list size, so a stale position bound
        // after the list shrinks draws nothing new.
        if (type <= -1 || holder == null || position >= questionList.size()) return;
        if (current == null) return;

        // 处理时间显示
        if (position == 0 || type == 4 || type == 6) {
            holder.getTimeTv().setText(current.getTime());
            holder.getTimeTv().setVisibility(View.VISIBLE);
        } else if (type == 1 || type == 3 || type == 5) {
            holder.getTimeTv().setVisibility(View.GONE);
        } else {
            // The header is shown when the gap to the previous item exceeds timeoutMillis.
            if (AppUtils.durationMillis(getItem(position - 1).getAddtime(), current.getAddtime()) > timeoutMillis) {
                holder.getTimeTv().setText(current.getTime());
                holder.getTimeTv().setVisibility(View.VISIBLE);
            } else {
                holder.getTimeTv().setVisibility(View.GONE);
            }
        }

        // Set click listener for image
        if (listener != null) {
            // The lambdas capture this binding's entry, so a recycled row reports the item it
            // currently shows rather than an earlier one.
            holder.getLeftPicImage().setOnClickListener(v -> onLeftClick(current, v));
            holder.getRightPicImage().setOnClickListener(v -> onRightClick(current, v));
        }

        // 不显示时间时调整左右布局的边距
        if (holder.getTimeTv().getVisibility() == View.GONE) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Left bubble margins are 12 start, 14 top and 60 end. The right bubble below mirrors
            // them as 60, 14 and 12, which leaves a wide gap on the side opposite each speaker.
            // Each value is converted with DensityUtil2.dpToPx.
            lp.setMargins(DensityUtil2.dpToPx(context, 12), DensityUtil2.dpToPx(context, 14), DensityUtil2.dpToPx(context, 60), 0);

            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp2.setMargins(DensityUtil2.dpToPx(context, 60), DensityUtil2.dpToPx(context, 14), DensityUtil2.dpToPx(context, 12), 0);

            holder.getLeftLayout().setLayoutParams(lp);
            holder.getRightLayout().setLayoutParams(lp2);
        }

        if ("帮考网_老师".equals(current.getWorkername())) {
            // Writes the display label back into the entry itself, so the stored worker name stays
            // changed for later binds and for any other code holding the item.
            current.setWorkername("答疑老师");
        }

        switch (type) {
            // Type 0 deliberately has no break, so it runs the type 6 body as well. Both draw the
            // right-side bubble with the logged-in account's icon and the entry's user name.
            case 0:
                holder.getSureTv().setVisibility(View.GONE);
                // 继续执行 case 6 的逻辑
            case 6:
                holder.getLeftLayout().setVisibility(View.GONE);
                holder.getRightPicLayout().setVisibility(View.GONE);
                holder.getQuestionStar().setVisibility(View.GONE);
                holder.getSelectGridView().setVisibility(View.GONE);
                holder.getSureTv().setVisibility(View.GONE);
                holder.getEvaluationTv().setVisibility(View.GONE);
                holder.getRightLayout().setVisibility(View.VISIBLE);
                // 右侧头像昵称
                holder.getRightIcon().setImageUrl(App.loadAccount(context).getIcon(), App.imageLoader);
                holder.getRightName().setText(current.getUsername());
                // Type 6 sets a plain styled Spanned with highlighted brackets. Type 0 goes
                // through HtmlImageGetter instead, and the emptiness check below reads whatever
                // text the view holds once that call returns.
                if (type == 6) {
                    String html = HtmlUtils.formatHtml(current.getReply_content());
                    // The two-argument Html.fromHtml exists from API 24, and flag 0 is
                    // FROM_HTML_MODE_LEGACY.
                    Spanned markedUp = Html.fromHtml(html, 0);
                    SpannableString ss = new SpannableString(markedUp);
                    String str = ss.toString();
                    // Colours the text from the first 【 to the last 】, inclusive, which is why end
                    // + 1 is used. For "a【b】c", start is 1, end is 3, and indices 1 to 3 are
                    // coloured. If either bracket is missing, no span is set.
                    int start = str.indexOf("【");
                    int end = str.lastIndexOf("】");
                    
                    ForegroundColorSpan span = new ForegroundColorSpan(
                            ContextCompat.getColor(context, R.color.gFE3E24)
                    );
                    if (start >= 0 && end >= start) {
                        ss.setSpan(span, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.getRightContent().setText(ss);
                    // The type-6 row hides its time header after binding the text.
                    holder.getTimeTv().setVisibility(View.GONE);
                } else {
                    try {
                        // If this throws, the stack trace is printed and binding goes on with
                        // whatever text the view already holds.
                        new HtmlImageGetter(context, holder.getRightContent(), HtmlUtils.formatHtml(current.getReply_content()), false, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Whitespace-only content counts as empty, so the bubble text is hidden rather
                // than shown blank.
                if (!holder.getRightContent().getText().toString().trim().isEmpty()) {
                    holder.getRightContent().setVisibility(View.VISIBLE);
                } else {
                    holder.getRightContent().setVisibility(View.GONE);
                }

                if (current.getReply_attachment() == null || current.getReply_attachment().isEmpty()) {
                    holder.getRightPicLayout().setVisibility(View.GONE);
                    holder.getRightList().setVisibility(View.GONE);
                    // This break sits in the outer switch, so it ends the whole type 0/6 branch
                    // and skips the attachment handling below.
                    break;
                }

                // replyState chooses what the attachment area shows. In this branch, 1 shows the
                // first picture and a count, while 0 and 2 both end up showing only the voice
                // list. Any other value leaves both views with their previous visibility.
                switch (current.replyState()) {
                    case 1:
                        holder.getRightList().setVisibility(View.GONE);
                        holder.getRightPicLayout().setVisibility(View.VISIBLE);
                        holder.getRightPicImage().setImageUrl(current.getFirstPicUrl(), App.imageLoader);
                        // String.format without a Locale is what the DefaultLocale suppression on
                        // bindItem covers. The count comes from getPicCount.
                        holder.getRightPicNum().setText(String.format("共%d张", current.getPicCount()));
                        break;

                    case 0:
                        holder.getRightPicLayout().setVisibility(View.GONE);
                        holder.getRightList().setVisibility(View.VISIBLE);
                        // A fresh sub-adapter is built on every bind and given the current
                        // playingUrl, so only the item whose URL matches can show as playing.
                        VoiceListAdapter2 adapter = new VoiceListAdapter2(context);
                        holder.getRightList().setAdapter(adapter);
                        adapter.setVoices(current.getVoiceList(), playingUrl != null ? playingUrl : "");
                        holder.getRightList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Here position is the voice index within this entry, not the row.
                                // Tapping the playing URL clears it, and tapping any other
                                // switches to it. Example: "" then tap a gives "a", and a second
                                // tap on a gives "". The full redraw that follows rebuilds every
                                // voice list, so other rows drop their highlight.
                                if (playingUrl.equals(current.getVoiceList().get(position).getUrl())) {
                                    playingUrl = "";
                                } else {
                                    playingUrl = current.getVoiceList().get(position).getUrl();
                                }
                                if (listener != null) {
                                    listener.onVoiceChanged(playingUrl);
                                }
                                notifyDataSetChanged();
                            }
                        });
                        break;

                    case 2:
                        holder.getRightList().setVisibility(View.VISIBLE);
                        holder.getRightPicLayout().setVisibility(View.VISIBLE);
                        holder.getRightPicImage().setImageUrl(current.getFirstPicUrl(), App.imageLoader);
                        holder.getRightPicNum().setText(String.format("共%d张", current.getPicCount()));
                        // 隐藏右侧图片布局
                        holder.getRightPicLayout().setVisibility(View.GONE);
                        VoiceListAdapter2 adapter2 = new VoiceListAdapter2(context);
                        holder.getRightList().setAdapter(adapter2);
                        adapter2.setVoices(current.getVoiceList(), playingUrl != null ? playingUrl : "");
                        holder.getRightList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (playingUrl.equals(current.getVoiceList().get(position).getUrl())) {
                                    playingUrl = "";
                                } else {
                                    playingUrl = current.getVoiceList().get(position).getUrl();
                                }
                                if (listener != null) {
                                    listener.onVoiceChanged(playingUrl);
                                }
                                notifyDataSetChanged();
                            }
                        });
                        break;
                }
                break;

            // getView does not choose this type. It is a right-side attachment-only row with the
            // text hidden.
            case 1:
                holder.getLeftLayout().setVisibility(View.GONE);
                holder.getQuestionStar().setVisibility(View.GONE);
                holder.getSelectGridView().setVisibility(View.GONE);
                holder.getSureTv().setVisibility(View.GONE);
                holder.getEvaluationTv().setVisibility(View.GONE);
                holder.getRightContent().setVisibility(View.GONE);
                holder.getRightLayout().setVisibility(View.VISIBLE);
                holder.getRightPicLayout().setVisibility(View.VISIBLE);
                holder.getRightIcon().setImageUrl(App.loadAccount(context).getIcon(), App.imageLoader);
                holder.getRightName().setText(current.getUsername());
                if (current.getReply_attachment() == null || current.getReply_attachment().isEmpty()) {
                    holder.getRightList().setVisibility(View.GONE);
                    break;
                }

                switch (current.replyState()) {
                    case 1:
                        holder.getRightList().setVisibility(View.GONE);
                        holder.getRightPicImage().setImageUrl(current.getFirstPicUrl(), App.imageLoader);
                        holder.getRightPicNum().setText(String.format("共%d张", current.getPicCount()));
                        break;

                    case 0:
                        // Hides the image and count inside the picture layout rather than the
                        // layout itself. Nothing in this type sets them visible again, so a
                        // recycled row keeps them hidden.
                        holder.getRightPicImage().setVisibility(View.GONE);
                        holder.getRightPicNum().setVisibility(View.GONE);
                        holder.getRightList().setVisibility(View.VISIBLE);
                        VoiceListAdapter2 adapter = new VoiceListAdapter2(context);
                        holder.getRightList().setAdapter(adapter);
                        adapter.setVoices(current.getVoiceList(), playingUrl != null ? playingUrl : "");
                        holder.getRightList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (playingUrl.equals(current.getVoiceList().get(position).getUrl())) {
                                    playingUrl = "";
                                } else {
                                    playingUrl = current.getVoiceList().get(position).getUrl();
                                }
                                if (listener != null) {
                                    listener.onVoiceChanged(playingUrl);
                                }
                                notifyDataSetChanged();
                            }
                        });
                        break;
                }

                break;

            // getView does not choose this type. It is the left-side counterpart of type 1 and
            // uses VoiceListAdapter with setData instead of VoiceListAdapter2.
            case 3:
                holder.getRightLayout().setVisibility(View.GONE);
                holder.getQuestionStar().setVisibility(View.GONE);
                holder.getSelectGridView().setVisibility(View.GONE);
                holder.getSureTv().setVisibility(View.GONE);
                holder.getEvaluationTv().setVisibility(View.GONE);
                holder.getLeftContent().setVisibility(View.GONE);
                holder.getLeftLayout().setVisibility(View.VISIBLE);
                holder.getLeftPicLayout().setVisibility(View.VISIBLE);

                // Only a default image resource is set here; no image URL is given for left-side
                // icons.
                holder.getLeftIcon().setDefaultImageResId(R.mipmap.applog);
                holder.getLeftName().setText(current.getWorkername());

                if (current.getReply_attachment() == null || current.getReply_attachment().isEmpty()) {
                    holder.getLeftList().setVisibility(View.GONE);
                    break;
                }

                switch (current.replyState()) {
                    case 1:
                        holder.getLeftList().setVisibility(View.GONE);
                        holder.getLeftPicImage().setImageUrl(current.getFirstPicUrl(), App.imageLoader);
                        holder.getLeftPicNum().setText(String.format("共%d张", current.getPicCount()));
                        break;

                    case 0:
                        holder.getLeftPicImage().setVisibility(View.GONE);
                        holder.getLeftPicNum().setVisibility(View.GONE);
                        holder.getLeftList().setVisibility(View.VISIBLE);
                        VoiceListAdapter adapter = new VoiceListAdapter(context);
                        holder.getLeftList().setAdapter(adapter);
                        adapter.setData(current.getVoiceList(), playingUrl != null ? playingUrl : "");
                        holder.getLeftList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (playingUrl.equals(current.getVoiceList().get(position).getUrl())) {
                                    playingUrl = "";
                                } else {
                                    playingUrl = current.getVoiceList().get(position).getUrl();
                                }
                                if (listener != null) {
                                    listener.onVoiceChanged(playingUrl);
                                }
                                notifyDataSetChanged();
                            }
                        });
                        break;
                }
                break;

            // Non-user entries: a left bubble with HTML content, followed by the same attachment
            // rules as the right side.
            case 2:
                holder.getRightLayout().setVisibility(View.GONE);
                holder.getQuestionStar().setVisibility(View.GONE);
                holder.getSelectGridView().setVisibility(View.GONE);
                holder.getSureTv().setVisibility(View.GONE);
                holder.getEvaluationTv().setVisibility(View.GONE);
                holder.getLeftPicLayout().setVisibility(View.GONE);
                holder.getLeftLayout().setVisibility(View.VISIBLE);

                holder.getLeftIcon().setDefaultImageResId(R.mipmap.applog);
                holder.getLeftName().setText(current.getWorkername());

                try {
                    new HtmlImageGetter(context, holder.getLeftContent(), HtmlUtils.formatHtml(current.getReply_content()), false, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!holder.getLeftContent().getText().toString().trim().isEmpty()) {
                    holder.getLeftContent().setVisibility(View.VISIBLE);
                } else {
                    holder.getLeftContent().setVisibility(View.GONE);
                }

                if (current.getReply_attachment() == null || current.getReply_attachment().isEmpty()) {
                    holder.getLeftList().setVisibility(View.GONE);
                    holder.getLeftPicLayout().setVisibility(View.GONE);
                    break;
                }

                switch (current.replyState()) {
                    case 1:
                        holder.getLeftList().setVisibility(View.GONE);
                        holder.getLeftPicLayout().setVisibility(View.VISIBLE);
                        holder.getLeftPicImage().setImageUrl(current.getFirstPicUrl(), App.imageLoader);
                        holder.getLeftPicNum().setText(String.format("共%d张", current.getPicCount()));
                        break;

                    case 0:
                        holder.getLeftPicLayout().setVisibility(View.GONE);
                        holder.getLeftList().setVisibility(View.VISIBLE);
                        VoiceListAdapter adapter = new VoiceListAdapter(context);
                        holder.getLeftList().setAdapter(adapter);
                        adapter.setData(current.getVoiceList(), playingUrl != null ? playingUrl : "");
                        holder.getLeftList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (playingUrl.equals(current.getVoiceList().get(position).getUrl())) {
                                    playingUrl = "";
                                } else {
                                    playingUrl = current.getVoiceList().get(position).getUrl();
                                }
                                if (listener != null) {
                                    listener.onVoiceChanged(playingUrl);
                                }
                                notifyDataSetChanged();
                            }
                        });
                        break;

                    case 2:
                        // Unlike the right-side type 2 handling, the left side keeps both the
                        // picture layout and the voice list visible when replyState is 2.
                        holder.getLeftList().setVisibility(View.VISIBLE);
                        holder.getLeftPicLayout().setVisibility(View.VISIBLE);
                        holder.getLeftPicImage().setImageUrl(current.getFirstPicUrl(), App.imageLoader);
                        holder.getLeftPicNum().setText(String.format("共%d张", current.getPicCount()));
                        VoiceListAdapter adapter2 = new VoiceListAdapter(context);
                        holder.getLeftList().setAdapter(adapter2);
                        adapter2.setData(current.getVoiceList(), playingUrl != null ? playingUrl : "");
                        holder.getLeftList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (playingUrl.equals(current.getVoiceList().get(position).getUrl())) {
                                    playingUrl = "";
                                } else {
                                    playingUrl = current.getVoiceList().get(position).getUrl();
                                }
                                if (listener != null) {
                                    listener.onVoiceChanged(playingUrl);
                                }
                                notifyDataSetChanged();
                            }
                        });
                        break;
                }
                break;

            // Rating row: a non-clickable star bar filled from starRank, plus a grid backed by
            // starList. The time header is forced hidden even though the earlier step showed it.
            case 4:
                holder.getRightLayout().setVisibility(View.GONE);
                holder.getLeftLayout().setVisibility(View.GONE);
                holder.getSureTv().setVisibility(View.GONE);
                holder.getEvaluationTv().setVisibility(View.VISIBLE);
                holder.getTimeTv().setVisibility(View.GONE);
                holder.getQuestionStar().setVisibility(View.VISIBLE);
                holder.getQuestionStar().setClickable(false);
                holder.getQuestionStar().setStar(current.getStarRank());
                holder.getSelectGridView().setVisibility(View.VISIBLE);
                TiWenStarAdapter2 star_adapter = new TiWenStarAdapter2(context, starList);
                holder.getSelectGridView().setAdapter(star_adapter);
                break;
            case 5:
                holder.getRightLayout().setVisibility(View.GONE);
                holder.getLeftLayout().setVisibility(View.GONE);
                holder.getQuestionStar().setVisibility(View.GONE);
                holder.getSelectGridView().setVisibility(View.GONE);
                holder.getSureTv().setVisibility(View.VISIBLE);
                holder.getEvaluationTv().setVisibility(View.GONE);
                // Only closeState 1 and 0 set the text. Any other value reaching type 5 keeps the
                // label a recycled row already had.
                if (current.getCloseState() == 1) {
                    holder.getSureTv().setText("我已确认完成此提问");
                } else if (current.getCloseState() == 0) {
                    holder.getSureTv().setText("我已关闭本次提问");
                }
                break;
            default:
                break;
        }

        // Applied after every type: sureTv visibility ends up matching evaluationTv, except that
        // type 5 marker rows always show sureTv. Only type 4 shows evaluationTv, so besides
        // markers only type 4 rows show sureTv, overriding what the switch set.
        if (type != 5 && holder.getEvaluationTv().getVisibility() == View.GONE) {
            holder.getSureTv().setVisibility(View.GONE);
        } else {
            holder.getSureTv().setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("SimpleDateFormat")
    public class ViewHolder {
        public TextView timeTv;
        public TextView sureTv;
        public MyGridView selectGridView;
        public View leftLayout;
        public View rightLayout;
        public FullRatingBar questionStar;
        public TextView evaluationTv;
        public CircleNetworkImage leftIcon;
        public TextView leftName;
        public TextView rightName;
        public CircleNetworkImage rightIcon;
        public AutoLineSpaceTextView leftContent;
        public AutoLineSpaceTextView rightContent;
        public SelectNetWorkImage rightPicImage;
        public SelectNetWorkImage leftPicImage;
        public View rightPicLayout;
        public TextView rightPicNum;
        public View leftPicLayout;
        public TextView leftPicNum;
        public MyListView rightList;
        public MyListView leftList;

        public void setLeftList(MyListView leftList) {
            this.leftList = leftList;
        }

        public void setLeftName(TextView leftName) {
            this.leftName = leftName;
        }

        public void setLeftPicImage(SelectNetWorkImage leftPicImage) {
            this.leftPicImage = leftPicImage;
        }

        public void setLeftPicLayout(View leftPicLayout) {
            this.leftPicLayout = leftPicLayout;
        }

        public void setLeftPicNum(TextView leftPicNum) {
            this.leftPicNum = leftPicNum;
        }

        public void setRightContent(AutoLineSpaceTextView rightContent) {
            this.rightContent = rightContent;
        }

        public void setRightIcon(CircleNetworkImage rightIcon) {
            this.rightIcon = rightIcon;
        }

        public void setRightLayout(View rightLayout) {
            this.rightLayout = rightLayout;
        }

        public void setRightList(MyListView rightList) {
            this.rightList = rightList;
        }

        public void setRightName(TextView rightName) {
            this.rightName = rightName;
        }

        public void setRightPicImage(SelectNetWorkImage rightPicImage) {
            this.rightPicImage = rightPicImage;
        }

        public void setRightPicLayout(View rightPicLayout) {
            this.rightPicLayout = rightPicLayout;
        }

        public void setRightPicNum(TextView rightPicNum) {
            this.rightPicNum = rightPicNum;
        }

        public TextView getEvaluationTv() {
            return evaluationTv;
        }

        public void setEvaluationTv(TextView evaluationTv) {
            this.evaluationTv = evaluationTv;
        }

        public MyGridView getSelectGridView() {
            return selectGridView;
        }

        public void setSelectGridView(MyGridView selectGridView) {
            this.selectGridView = selectGridView;
        }

        public AutoLineSpaceTextView getLeftContent() {
            return leftContent;
        }

        public void setLeftContent(AutoLineSpaceTextView leftContent) {
            this.leftContent = leftContent;
        }

        public CircleNetworkImage getLeftIcon() {
            return leftIcon;
        }

        public void setLeftIcon(CircleNetworkImage leftIcon) {
            this.leftIcon = leftIcon;
        }

        public View getLeftLayout() {
            return leftLayout;
        }

        public void setLeftLayout(View leftLayout) {
            this.leftLayout = leftLayout;
        }

        public MyListView getLeftList() {
            return leftList;
        }


        public TextView getLeftName() {
            return leftName;
        }


        public SelectNetWorkImage getLeftPicImage() {
            return leftPicImage;
        }


        public View getLeftPicLayout() {
            return leftPicLayout;
        }


        public TextView getLeftPicNum() {
            return leftPicNum;
        }


        public AutoLineSpaceTextView getRightContent() {
            return rightContent;
        }


        public CircleNetworkImage getRightIcon() {
            return rightIcon;
        }


        public View getRightLayout() {
            return rightLayout;
        }


        public MyListView getRightList() {
            return rightList;
        }


        public TextView getRightName() {
            return rightName;
        }


        public SelectNetWorkImage getRightPicImage() {
            return rightPicImage;
        }


        public View getRightPicLayout() {
            return rightPicLayout;
        }


        public TextView getRightPicNum() {
            return rightPicNum;
        }



        public FullRatingBar getQuestionStar() {
            return questionStar;
        }

        public void setQuestionStar(FullRatingBar questionStar) {
            this.questionStar = questionStar;
        }


        public TextView getSureTv() {
            return sureTv;
        }

        public void setSureTv(TextView sureTv) {
            this.sureTv = sureTv;
        }


        public TextView getTimeTv() {
            return timeTv;
        }

        public void setTimeTv(TextView timeTv) {
            this.timeTv = timeTv;
        }
    }
}
