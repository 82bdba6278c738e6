/*
 * Shows a list of knowledge points. Each row gives the point's title and, when analysis data is
 * present, a block with the answered count, the total and the accuracy. getView recycles rows
 * through KnowPointViewHolder and calls bind with the adapter's showDetails flag. bind picks one
 * of two arrangements for each row. One hides the stats block and zeroes the counters, and the
 * other shows the block. Each arrangement also sets its own divider height and title top margin.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.KnowPoint;
import com.prisavan.bean.ShuatiAnalysisData;

import java.util.ArrayList;

public class KnowPointAdapter2 extends BaseAdapter {
    public ShuatiAnalysisData analysisData;
    public Context context;
    /**
     * Must be non-null, since getCount reads its size directly.
     */
    public ArrayList<KnowPoint> knowPoints;
    public boolean showDetails;

    public KnowPointAdapter2(Context context, ArrayList<KnowPoint> knowPoints, boolean showDetails, ShuatiAnalysisData analysisData) {
        this.context = context;
        this.knowPoints = knowPoints;
        this.showDetails = showDetails;
        this.analysisData = analysisData;
    }

    @Override
    public int getCount() {
        return this.knowPoints.size();
    }

    @Override
    public Object getItem(int position) {
        return this.knowPoints.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Ids are just positions, which shift when the list changes, so they are reported as not
     * stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KnowPointViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the root's layout attributes from the XML are not
            // applied. The holder cached in the tag lets a recycled row skip the view lookups.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.com_child_child_item, null);
            holder = new KnowPointViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (KnowPointViewHolder) convertView.getTag();
        }
        holder.bind(this.knowPoints.get(position), this.showDetails);
        return convertView;
    }

    public class KnowPointViewHolder {
        public TextView accuracyText;
        public TextView allText;
        public View bottomLineView;
        public TextView finishedText;
        public View lineView;
        public ImageView parentIcon;
        public TextView titleText;
        public LinearLayout titleNameLayout;
        public LinearLayout topLayout;

        public KnowPointViewHolder(View itemView) {
            this.titleText = (TextView) itemView.findViewById(R.id.childChildTV);
            this.topLayout = (LinearLayout) itemView.findViewById(R.id.id_ll_one);
            this.titleNameLayout = (LinearLayout) itemView.findViewById(R.id.title_name_ll);
            this.accuracyText = (TextView) itemView.findViewById(R.id.correctness_rate_tv);
            this.parentIcon = (ImageView) itemView.findViewById(R.id.parenticon_iv);
            this.finishedText = (TextView) itemView.findViewById(R.id.finsh_tv);
            this.allText = (TextView) itemView.findViewById(R.id.all_tv);
            this.lineView = itemView.findViewById(R.id.line_v);
            this.bottomLineView = itemView.findViewById(R.id.line_b);
        }

        public void bind(KnowPoint point, boolean showDetails) {
            this.titleText.setText(point.getTitle());
            // The no-stats arrangement is chosen in two cases: the whole adapter has no analysis
            // data, or this point has zero questions.
            if (KnowPointAdapter2.this.analysisData == null || point.getKnowPointQuestionNum() == 0) {
                this.topLayout.setVisibility(View.GONE);
                // The casts require lineView and titleNameLayout to sit directly inside a
                // RelativeLayout, and setting the params back makes the new values take effect.
                // Both branches set the height and the margin, so a recycled row never keeps the
                // other branch's values.
                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) this.lineView.getLayoutParams();
                // Height and margin here are raw pixel values, not dp.
                linearParams.height = 84;
                this.lineView.setLayoutParams(linearParams);
                RelativeLayout.LayoutParams linearParamsTitle = (RelativeLayout.LayoutParams) this.titleNameLayout.getLayoutParams();
                linearParamsTitle.topMargin = 64;
                this.titleNameLayout.setLayoutParams(linearParamsTitle);
                this.finishedText.setText("0");
                this.allText.setText("0");
                this.accuracyText.setText("0");
            } else {
                this.topLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) this.lineView.getLayoutParams();
                linearParams.height = 50;
                this.lineView.setLayoutParams(linearParams);
                RelativeLayout.LayoutParams linearParamsTitle = (RelativeLayout.LayoutParams) this.titleNameLayout.getLayoutParams();
                linearParamsTitle.topMargin = 30;
                this.titleNameLayout.setLayoutParams(linearParamsTitle);
                // The finished count is capped at the total. An answerNum of 12 with 10 questions
                // shows 10 of 10, while 7 answered of 10 shows 7 of 10.
                if (point.getAnswerNum() > point.getKnowPointQuestionNum()) {
                    this.finishedText.setText(String.valueOf(point.getKnowPointQuestionNum()));
                    this.allText.setText(String.valueOf(point.getKnowPointQuestionNum()));
                } else {
                    this.finishedText.setText(String.valueOf(point.getAnswerNum()));
                    this.allText.setText(String.valueOf(point.getKnowPointQuestionNum()));
                }
                this.accuracyText.setText(point.getAccuracy() + "%");
            }
            // showDetails is the adapter-wide flag passed from getView, so every row gets the same
            // choice.
            if (showDetails) {
                this.bottomLineView.setVisibility(View.GONE);
            }
        }
    }
}
