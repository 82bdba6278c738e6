/*
 * Renders a question-and-answer conversation in a ListView. Each QuestionDetailsList row appears
 * as a user message on the right, a reply on the left, a star rating or a closing notice. Incoming
 * lists pass through prepareList, which sorts them by addtime, drops a fixed reply text when it
 * directly precedes another reply, and inserts an image-carrying copy after every row with an
 * attachment. getView picks a display type from the row's closeState, starRank, workerid and reply
 * content, and bindItem shows or hides the holder's views for that type. The add and insert
 * methods change the same questionList and then call notifyDataSetInvalidated.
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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.QuestionDetailsList;
import com.prisavan.bean.TiWenStar;
import com.prisavan.tools.myGridView.MyGridView;
import cn.talnono.view.AutoLineSpaceTextView;
import com.prisavan.view.CircleNetworkImage;
import cn.talnono.view.FullRatingBar;
import com.prisavan.view.SelectNetWorkImage;

import app.util.AppUtils;
import app.util.DensityUtil2;
import app.util.HtmlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import androidx.core.content.ContextCompat;

public class QuestionDetailsAdapter extends BaseAdapter {

    /**
     * A text row gets its own time header when its gap from the row before exceeds this: 180 *
     * 1000 = 180000 ms.
     */
    public final long replyTimeoutMillis = 180 * 1000;

    /**
     * prepareList removes a reply row with exactly this content when the row after it is also a
     * reply, that is, when neither row has workerid "-1".
     */
    public final String receivedHintText = "您的问题已经收到，会尽快为您解答，请您耐心等待，谢谢！";
    /**
     * Rows in display order. updateItems stores the very list the caller passed, after prepareList
     * has sorted and edited it in place, so the caller's list and this field are one object.
     */
    public ArrayList<QuestionDetailsList> questionList;
    public Context context;
    /**
     * Receives taps on the left and right picture views. bindItem attaches those click handlers
     * only while this is non-null.
     */
    public ItemActionListener listener;
    /**
     * Star entries given to a new TiWenStarAdapter on every type-4 row. Set by updateItems and
     * addRatingItem.
     */
    public List<TiWenStar> starList;


    @Override
    public QuestionDetailsList getItem(int i) {
        // Returns null only when no list is set. An index outside the list still throws, so
        // callers stay below getCount.
        return questionList != null ? questionList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return questionList == null ? 0 : questionList.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DetailViewHolder holder;
        if (view == null) {
            // The parent's context is kept for bindItem, which uses it for dp conversion, colors,
            // the account icon and the star grid adapter.
            context = parent.getContext();
            holder = new DetailViewHolder();
            // With a null root, the layout_* attributes of the row's root view are not applied.
            // The child views are looked up once and kept in the holder stored as the view tag.
            view = LayoutInflater.from(context).inflate(R.layout.item_my_question_details, null);

            holder.setTimeView(view.findViewById(R.id.time_tv));
            holder.setSureView(view.findViewById(R.id.sure_tv));
            holder.setGridView(view.findViewById(R.id.select_grid_view));
            holder.setStarBar(view.findViewById(R.id.question_star));

            holder.setLeftLayout(view.findViewById(R.id.layout_left));
            holder.setLeftIcon(view.findViewById(R.id.left_icon));
            holder.setLeftNameView(view.findViewById(R.id.left_name_tv));
            holder.setLeftContentView(view.findViewById(R.id.left_content_tv));

            holder.setRightLayout(view.findViewById(R.id.layout_right));
            holder.setRightIcon(view.findViewById(R.id.right_icon));
            holder.setRightNameView(view.findViewById(R.id.right_name_tv));
            holder.setRightContentView(view.findViewById(R.id.right_content_tv));

            holder.setRightPicLayout(view.findViewById(R.id.right_pic_layout));
            holder.setRightPicIv(view.findViewById(R.id.right_pic_iv));
            holder.setRightPicNumView(view.findViewById(R.id.right_pic_num_tv));

            holder.setLeftPicLayout(view.findViewById(R.id.left_pic_layout));
            holder.setLeftPicIv(view.findViewById(R.id.left_pic_iv));
            holder.setLeftPicNumView(view.findViewById(R.id.left_pic_num_tv));

            view.setTag(holder);
        } else {
            // A recycled row reuses the holder from its tag. bindItem must therefore set each
            // view's visibility again, because the type last shown in this row is unknown.
            holder = (DetailViewHolder) view.getTag();
        }

        // Types are chosen in this order. A closeState above -1 gives type 6 when it is 2 and type
        // 5 otherwise. Next, a starRank above 0 gives type 4. Next, workerid "-1" marks the user's
        // row: type 1 for empty reply content, else type 0. Any other workerid is a reply: type 3
        // for empty content, else type 2. Example: closeState -1, starRank 0, workerid "8" and
        // text content gives type 2.
        QuestionDetailsList entity = getItem(position);
        if (entity.getCloseState() > -1) {//有关闭状态表示关闭项
            if (entity.getCloseState() == 2) {//已经关闭
                bindItem(6, holder, position, entity);
            } else {//正常关闭状态 0是主动关闭 1是确认完成
                bindItem(5, holder, position, entity);
            }
        } else if (entity.getStarRank() > 0) {//有评星表示评星项
            bindItem(4, holder, position, entity);
        } else if (TextUtils.equals("-1", entity.getWorkerid())) {//问题项
            if (entity.isEmptyReplyContent()) {
                bindItem(1, holder, position, entity);
            } else {
                bindItem(0, holder, position, entity);
            }
        } else {
            if (entity.isEmptyReplyContent()) {
                bindItem(3, holder, position, entity);//图片回复
            } else {
                bindItem(2, holder, position, entity);//文字回复
            }
        }
        return view;
    }


    /**
     * The picture-count labels call String.format without a Locale, and this annotation silences
     * lint's warning about that.
     */
    @SuppressLint("DefaultLocale")
    public final void bindItem(int type, DetailViewHolder holder, int position, QuestionDetailsList entity) {
        // A row that fails any of these checks keeps whatever the recycled view showed before.
        if (type > -1 && holder != null && position < questionList.size() && entity != null) {

            // The time header always shows on the first row and on type 4 and 6 rows, and never on
            // types 5, 1 and 3. For other rows it shows only when the gap from the previous row
            // exceeds replyTimeoutMillis. Example: if durationMillis returns 200000, then 200000 >
            // 180000 and the header shows; 120000 hides it.
            if (position == 0 || type == 4 || type == 6) {
                holder.getTimeView().setText(entity.getTime());
                holder.getTimeView().setVisibility(View.VISIBLE);
            } else if (type == 5 || type == 1 || type == 3) {
                holder.getTimeView().setVisibility(View.GONE);
            } else {
                // position - 1 is at least 0 here, because position 0 took the first branch.
                QuestionDetailsList lastEntity = getItem(position - 1);
                long duration = AppUtils.durationMillis(lastEntity.getAddtime(), entity.getAddtime());
                if (duration > replyTimeoutMillis) {
                    holder.getTimeView().setText(entity.getTime());
                    holder.getTimeView().setVisibility(View.VISIBLE);
                } else {
                    holder.getTimeView().setVisibility(View.GONE);
                }
            }

            if (listener != null) {
                // Each handler captures this bind's entity, so a tap reports the row most recently
                // bound to this view.
                holder.getLeftPicIv().setOnClickListener(view -> onLeftPicClick(entity, view));
                holder.getRightPicIv().setOnClickListener(view -> onRightPicClick(entity, view));
            }

            // With the time header hidden, the left bubble gets margins of 12dp start and 60dp
            // end, and the right bubble 60dp start and 12dp end. Both get 14dp on top, converted
            // with DensityUtil2.dpToPx.
            if (holder.getTimeView().getVisibility() == View.GONE) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(DensityUtil2.dpToPx(context, 12), DensityUtil2.dpToPx(context, 14), DensityUtil2.dpToPx(context, 60), 0);

                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.setMargins(DensityUtil2.dpToPx(context, 60), DensityUtil2.dpToPx(context, 14), DensityUtil2.dpToPx(context, 12), 0);
                holder.getLeftLayout().setLayoutParams(params);
                holder.getRightLayout().setLayoutParams(params2);


            }

            // The name is replaced on the entity itself, so the new value stays in questionList
            // and is seen by later binds and by the listener.
            if ("帮考网_老师".equals(entity.getWorkername())) {
                entity.setWorkername("答疑老师");
            }
            switch (type) {
                // Types 0 and 6 show the right bubble with the current account's icon from
                // App.loadAccount and the row's username. The content is HTML passed through
                // HtmlUtils.formatHtml and rendered by Html.fromHtml in legacy mode.
                case 0://问题
                case 6:
                    holder.getLeftLayout().setVisibility(View.GONE);
                    holder.getRightPicLayout().setVisibility(View.GONE);
                    holder.getStarBar().setVisibility(View.GONE);
                    holder.getGridView().setVisibility(View.GONE);
                    holder.getSureView().setVisibility(View.GONE);
                    //---------右侧
                    holder.getRightLayout().setVisibility(View.VISIBLE);
                    holder.getRightContentView().setVisibility(View.VISIBLE);
                    //-----内容
                    holder.getRightIcon().setImageUrl(App.loadAccount(context).getIcon(), App.imageLoader);
                    holder.getRightNameView().setText(entity.getUsername());
                    Spanned spanned = Html.fromHtml(HtmlUtils.formatHtml(entity.getReply_content()), Html.FROM_HTML_MODE_LEGACY);

                    // Closed-item text is colored from the first '【' to the last '】', inclusive.
                    // If either bracket is missing, or they are out of order, no color is applied.
                    if (type == 6) {
                        SpannableString ss = new SpannableString(spanned);
                        String answerText = ss.toString();
                        // Example: for "a【b】c】" startIndex is 1 and lastIndex is 5, so characters
                        // 1 through 5 are colored with R.color.gFE3E24, including the middle 】.
                        int startIndex = answerText.indexOf("【");
                        int lastIndex = answerText.lastIndexOf("】");
                        if (startIndex > -1 && lastIndex >= startIndex) {
                            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gFE3E24)), startIndex, lastIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        holder.getRightContentView().setText(ss);
                    } else {
                        holder.getRightContentView().setText(spanned);
                    }
                    break;
                // Type 1 replaces the right-side text with the picture block. The first picture
                // URL fills the thumbnail and getPicCount fills the count label.
                case 1://图片问题
                    holder.getLeftLayout().setVisibility(View.GONE);
                    holder.getStarBar().setVisibility(View.GONE);
                    holder.getSureView().setVisibility(View.GONE);
                    holder.getGridView().setVisibility(View.GONE);
                    //---------右侧
                    holder.getRightContentView().setVisibility(View.GONE);
                    holder.getRightLayout().setVisibility(View.VISIBLE);
                    holder.getRightPicLayout().setVisibility(View.VISIBLE);
                    //-----内容
                    holder.getRightIcon().setImageUrl(App.loadAccount(context).getIcon(), App.imageLoader);
                    holder.getRightNameView().setText(entity.getUsername());
                    holder.getRightPicIv().setImageUrl(entity.getFirstPicUrl(), App.imageLoader);

                    holder.getRightPicNumView().setText(String.format("共%d张", entity.getPicCount()));
                    break;
                // Type 2 shows the left bubble with the worker name and HTML content rendered as
                // in type 0. No avatar URL is set, so the left icon shows only the default app
                // image.
                case 2://讲师文字回复
                    holder.getRightLayout().setVisibility(View.GONE);
                    holder.getStarBar().setVisibility(View.GONE);
                    holder.getSureView().setVisibility(View.GONE);
                    holder.getGridView().setVisibility(View.GONE);
                    //-----左侧
                    holder.getLeftPicLayout().setVisibility(View.GONE);
                    holder.getLeftLayout().setVisibility(View.VISIBLE);
                    holder.getLeftContentView().setVisibility(View.VISIBLE);
                    //-----内容
                    holder.getLeftIcon().setDefaultImageResId(R.mipmap.applog);
                    holder.getLeftNameView().setText(entity.getWorkername());
                    Spanned replySpanned = Html.fromHtml(HtmlUtils.formatHtml(entity.getReply_content()), Html.FROM_HTML_MODE_LEGACY);
                    holder.getLeftContentView().setText(replySpanned);
                    break;
                // Type 3 is type 1 on the left side: avatar and worker name as in type 2, with the
                // first picture and the picture count instead of text.
                case 3://图片回复
                    holder.getRightLayout().setVisibility(View.GONE);
                    holder.getStarBar().setVisibility(View.GONE);
                    holder.getSureView().setVisibility(View.GONE);
                    holder.getGridView().setVisibility(View.GONE);
                    //-----左侧
                    holder.getLeftContentView().setVisibility(View.GONE);
                    holder.getLeftLayout().setVisibility(View.VISIBLE);
                    holder.getLeftPicLayout().setVisibility(View.VISIBLE);
                    //----内容
                    holder.getLeftIcon().setDefaultImageResId(R.mipmap.applog);
                    holder.getLeftNameView().setText(entity.getWorkername());
                    holder.getLeftPicIv().setImageUrl(entity.getFirstPicUrl(), App.imageLoader);

                    holder.getLeftPicNumView().setText(String.format("共%d张", entity.getPicCount()));
                    break;
                // Type 4 hides both bubbles and shows a star bar set to starRank that cannot be
                // clicked, plus a grid of starList entries. A new TiWenStarAdapter is built on
                // every bind.
                case 4://评星
                    holder.getRightLayout().setVisibility(View.GONE);
                    holder.getLeftLayout().setVisibility(View.GONE);
                    holder.getSureView().setVisibility(View.GONE);
                    holder.getStarBar().setVisibility(View.VISIBLE);
                    holder.getStarBar().setClickable(false);
                    holder.getStarBar().setStar(entity.getStarRank());

                    holder.getGridView().setVisibility(View.VISIBLE);
                    holder.getGridView().setAdapter(new TiWenStarAdapter(context, starList));
                    break;
                // Type 5 shows only the notice line. getView sends closeState 2 to type 6, so here
                // only values 1 and 0 set text; any other value keeps the recycled text.
                case 5://关闭
                    holder.getRightLayout().setVisibility(View.GONE);
                    holder.getLeftLayout().setVisibility(View.GONE);
                    holder.getStarBar().setVisibility(View.GONE);
                    holder.getGridView().setVisibility(View.GONE);
                    holder.getSureView().setVisibility(View.VISIBLE);
                    if (entity.getCloseState() == 1) {//确认完成
                        holder.getSureView().setText("我已确认完成此提问");
                    } else if (entity.getCloseState() == 0) {
                        holder.getSureView().setText("我已关闭本次提问");
                    }
                    break;
            }

        }

    }

    /**
     * Both picture handlers pass the listener the tapped image view and the row's entity.
     */
    private void onLeftPicClick(QuestionDetailsList entity, View view) {
        listener.onItemAction(view, entity);
    }

    private void onRightPicClick(QuestionDetailsList entity, View view) {
        listener.onItemAction(view, entity);
    }

    /**
     * Replaces the rows with no extra item and no star list. starList becomes null through
     * updateItems.
     */
    public void setItems(ArrayList<QuestionDetailsList> items, boolean showClosedItem) {
        updateItems(items, showClosedItem, null, null);
    }

    //添加评分
    public void addRatingItem(int star, List<TiWenStar> list, String time) {
        if (questionList == null) {
            return;
        }

        QuestionDetailsList item = new QuestionDetailsList();
        item.setStarRank(star);
        item.setAddtime(time);

        questionList.add(questionList.size() - 1, item);
        this.starList = list;
        notifyDataSetInvalidated();
    }

    //添加关闭状态
    public void insertClosedItem(QuestionDetailsList item) {
        if (questionList == null || item == null) {
            return;
        }
        item.setCloseState(2);
        questionList.add(questionList.size() - 1, item);
        notifyDataSetInvalidated();
    }

    //确认完成
    public void addConfirmedNotice() {
        QuestionDetailsList item = new QuestionDetailsList();
        item.setCloseState(1);
        questionList.add(item);
        notifyDataSetInvalidated();
    }

    //关闭状态
    public void addClosedNotice() {
        QuestionDetailsList item = new QuestionDetailsList();
        item.setCloseState(0);
        questionList.add(item);
        notifyDataSetInvalidated();
    }

    //追问新回复
    public void addQuestion(QuestionDetailsList q, QuestionDetailsList r) {
        if (questionList == null) {
            questionList = new ArrayList<>();
        }
        questionList.add(q);
        if (!q.isEmptyReplyAttachment()) {
            QuestionDetailsList s = new QuestionDetailsList();
            s.setWorkerid(q.getWorkerid());
            s.setReply_attachment(q.getReply_attachment());
            s.setUsername(q.getUsername());
            s.setUserid(q.getUserid());
            s.setWorkername(q.getWorkername());
            questionList.add(s);
        }
        if (r != null) {
            questionList.add(r);
        }
        notifyDataSetInvalidated();
    }

    /**
     * prepareList sorts and edits items in place. addItem is then appended, followed by a
     * closeState 1 notice row when showClosedItem is true, and the list is invalidated once.
     */
    public void updateItems(ArrayList<QuestionDetailsList> items, boolean showClosedItem, QuestionDetailsList addItem, List<TiWenStar> list) {
        questionList = prepareList(items);
        starList = list;
        if (questionList == null) {
            return;
        }
        if (addItem != null) {
            // An addItem without a time takes the last prepared row's addtime. bindItem then sees
            // no gap from the previous row and, for a text row, hides the time header.
            if (addItem.isEmptyTime() && getCount() > 0) {
                // On an empty list it keeps its own time.
                addItem.setAddtime(getItem(getCount() - 1).getAddtime());
            }
            questionList.add(addItem);
        }
        if (showClosedItem) {
            QuestionDetailsList entity = new QuestionDetailsList();
            entity.setCloseState(1);
            questionList.add(entity);
        }
        notifyDataSetInvalidated();
    }

    /**
     * Sorts items in place by addtime. Each row with an attachment gets a copy inserted right
     * after it to carry the image, and i skips over that copy. The auto-reply removal checks every
     * row but the first.
     */
    public final ArrayList<QuestionDetailsList> prepareList(ArrayList<QuestionDetailsList> items) {
        Collections.sort(items, (a, b) -> compareByAddtime(a, b));
        for (int i = 0; i < items.size(); i++) {
            if (i != 0) {
                // The check needs both this row and the previous one to have a workerid other than
                // "-1", and the previous row's content to equal receivedHintText. Example: for
                // [question "-1", hint reply "7", reply "7"], at i = 2 the hint row is removed and
                // the list becomes [question, reply].
                if (!"-1".equals(items.get(i).getWorkerid()) && !"-1".equals(items.get(i - 1).getWorkerid())) {
                    if (receivedHintText.equals(items.get(i - 1).getReply_content())) {
                        // Removing i - 1 shifts the current row to index i - 1, so i steps
                        // back to keep pointing at it.
                        items.remove(i - 1);
                        i--;
                    }
                }
            }
            // The copy gets only workerid, attachment, username, userid and workername. On the
            // next pass it is row i - 1 for the removal check against the row after it.
            if (!items.get(i).isEmptyReplyAttachment()) {
                QuestionDetailsList entity = new QuestionDetailsList();
                entity.setWorkerid(items.get(i).getWorkerid());
                entity.setReply_attachment(items.get(i).getReply_attachment());
                entity.setUsername(items.get(i).getUsername());
                entity.setUserid(items.get(i).getUserid());
                entity.setWorkername(items.get(i).getWorkername());
                items.add(i + 1, entity);
                i++;
            }
        }
        return items;
    }


    public void setListener(ItemActionListener l) {
        listener = l;
    }

    public interface ItemActionListener {
        void onItemAction(View view, QuestionDetailsList item);
    }

    /**
     * a.讲师文字回复：一条双方对话，左侧包括头像，文字内容
     * b.讲师图片回复：一条双方对话，左侧包括头像，缩略图，图片数量
     * c.评星：只有评星数量，没有中间的文本内容
     * d.关闭：一条系统内容，文字“我已确认完成此提问”或者“我已关闭本次提问”
     */

    public class DetailViewHolder {
        /**
         * Filled once per inflated row in getView through the setters below, then reused from the
         * view tag. bindItem reads every field through the getters.
         */
        public TextView timeView;
        public FullRatingBar starBar;
        public TextView sureView;
        public MyGridView gridView;


        public View leftLayout;
        public CircleNetworkImage leftIcon;
        public TextView leftNameView;
        public AutoLineSpaceTextView leftContentView;


        public View rightLayout;
        public CircleNetworkImage rightIcon;
        public TextView rightNameView;
        public AutoLineSpaceTextView rightContentView;

        public View leftPicLayout;
        public SelectNetWorkImage leftPicIv;
        public TextView leftPicNumView;

        public View rightPicLayout;
        public SelectNetWorkImage rightPicIv;
        public TextView rightPicNumView;


        TextView getTimeView() {
            return timeView;
        }

        FullRatingBar getStarBar() {
            return starBar;
        }

        TextView getSureView() {
            return sureView;
        }

        View getLeftLayout() {
            return leftLayout;
        }

        CircleNetworkImage getLeftIcon() {
            return leftIcon;
        }

        TextView getLeftNameView() {
            return leftNameView;
        }

        AutoLineSpaceTextView getLeftContentView() {
            return leftContentView;
        }

        View getRightLayout() {
            return rightLayout;
        }

        CircleNetworkImage getRightIcon() {
            return rightIcon;
        }

        TextView getRightNameView() {
            return rightNameView;
        }

        AutoLineSpaceTextView getRightContentView() {
            return rightContentView;
        }

        View getLeftPicLayout() {
            return leftPicLayout;
        }

        SelectNetWorkImage getLeftPicIv() {
            return leftPicIv;
        }

        TextView getLeftPicNumView() {
            return leftPicNumView;
        }

        View getRightPicLayout() {
            return rightPicLayout;
        }

        SelectNetWorkImage getRightPicIv() {
            return rightPicIv;
        }

        TextView getRightPicNumView() {
            return rightPicNumView;
        }

        MyGridView getGridView() {
            return gridView;
        }

        void setTimeView(TextView timeView) {
            this.timeView = timeView;
        }

        void setStarBar(FullRatingBar starBar) {
            this.starBar = starBar;
        }

        void setSureView(TextView sureView) {
            this.sureView = sureView;
        }

        void setLeftLayout(View leftLayout) {
            this.leftLayout = leftLayout;
        }

        void setLeftIcon(CircleNetworkImage leftIcon) {
            this.leftIcon = leftIcon;
        }

        void setLeftNameView(TextView leftNameView) {
            this.leftNameView = leftNameView;
        }

        void setLeftContentView(AutoLineSpaceTextView leftContentView) {
            this.leftContentView = leftContentView;
        }

        void setRightLayout(View rightLayout) {
            this.rightLayout = rightLayout;
        }

        void setRightIcon(CircleNetworkImage rightIcon) {
            this.rightIcon = rightIcon;
        }

        void setRightNameView(TextView rightNameView) {
            this.rightNameView = rightNameView;
        }

        void setRightContentView(AutoLineSpaceTextView rightContentView) {
            this.rightContentView = rightContentView;
        }

        void setLeftPicLayout(View leftPicLayout) {
            this.leftPicLayout = leftPicLayout;
        }

        void setLeftPicIv(SelectNetWorkImage leftPicIv) {
            this.leftPicIv = leftPicIv;
        }

        void setLeftPicNumView(TextView leftPicNumView) {
            this.leftPicNumView = leftPicNumView;
        }

        void setRightPicLayout(View rightPicLayout) {
            this.rightPicLayout = rightPicLayout;
        }

        void setRightPicIv(SelectNetWorkImage rightPicIv) {
            this.rightPicIv = rightPicIv;
        }

        void setRightPicNumView(TextView rightPicNumView) {
            this.rightPicNumView = rightPicNumView;
        }

        void setGridView(MyGridView gridView) {
            this.gridView = gridView;
        }
    }


    /**
     * Compares addtime strings lexically, so they must share one zero-padded format. Empty or
     * null values sort first and are equal to each other.
     */
    public static int compareByAddtime(QuestionDetailsList a, QuestionDetailsList b) {
        boolean aEmpty = TextUtils.isEmpty(a.getAddtime());
        boolean bEmpty = TextUtils.isEmpty(b.getAddtime());
        if (aEmpty || bEmpty) {
            return aEmpty == bEmpty ? 0 : (aEmpty ? -1 : 1);
        }
        // Example: "9" against "10" returns a positive value, because '9' sorts after '1', so "10"
        // comes first.
        return a.getAddtime().compareTo(b.getAddtime());
    }
}
