/*
 * Binds each high-frequency question bank to one row holding a title, a validity line, a buy label
 * and an embedded list that is sized to show all of its items. The bank's state picks the row
 * kind. State 1 lists knowledge points through KnowPointAdapter and buys under module "20". State
 * 2 lists through QuestionBankAdapter and buys under module "21". Within each kind, the matching
 * purchase flag on the shared HighQuestion selects renewal, owned or unbought handling: owned rows
 * start an ExamPaperLoader when an item is tapped, and the others route to SelectServicesActivity.
 * All rows share the question, courseId and purchasable fields.
 */
package app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.HighFrequencyQuestionBankActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.bean.HighFrequencyListContentData;
import com.prisavan.bean.HighFrequencyQuestionBankData;
import com.prisavan.bean.HighQuestion;
import com.prisavan.view.ChildListView;

import java.util.ArrayList;
import java.util.List;

import app.util.ExamPaperLoader;
import app.util.TryLoginDialog;
import app.dialog.CustomDialog;

/**
 * Per-row data comes only from questionBanks (state, title, buy text). Purchase flags, validity
 * dates and the knowledge point list come from the single HighQuestion passed in, whatever the
 * row.
 */
public class HighFrequencyQuestionBankAdapter extends BaseAdapter {
    /**
     * Read on every bind and click. Its purchase flag getters must return non-null strings, since
     * equals is called on them directly.
     */
    public HighQuestion question;
    /**
     * Sent unchanged in purchase intents. When it is null, loaders fall back to the first course
     * of App.loadSelectedCategory().
     */
    public String courseId;
    public List<HighFrequencyQuestionBankData> questionBanks;
    public HighFrequencyQuestionBankActivity activity;
    public List<HighFrequencyListContentData> contentList;
    /**
     * Starts true and is only ever set to false. Once any renewal or owned row has been bound,
     * every later purchase intent from any row sends highBuy false.
     */
    public boolean purchasable = true;
    public LayoutInflater mInflater;
    /**
     * Replaced by a new ExamPaperLoader on each tap in an owned list, so it holds only the most
     * recent one.
     */
    public ExamPaperLoader loader;

    /**
     * Keeps the given list reference and takes the inflater from the activity, which also serves
     * as the Context for dialogs and intents.
     */
    public HighFrequencyQuestionBankAdapter(HighFrequencyQuestionBankActivity activity, HighQuestion question, List<HighFrequencyQuestionBankData> questionBanks, String id) {
        this.courseId = id;
        this.question = question;
        this.activity = activity;
        this.questionBanks = questionBanks;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // A null bank list counts as empty, so no rows are requested.
        if (questionBanks == null) {
            return 0;
        } else {
            return questionBanks.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Valid only for positions 0 to getCount() - 1. A null list gives getCount() 0, so no
        // position is valid then.
        return questionBanks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row inflates the layout and caches its four child views in the tag. A recycled row
        // reuses the cached holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_question_bank_title, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.id_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.id_time);
            holder.buyView = (TextView) convertView.findViewById(R.id.id_buy);
            holder.listView = (ChildListView) convertView.findViewById(R.id.id_list_question_bank);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both labels are made visible again on every bind, because some branches below hide one
        // of them and the view may be reused.
        holder.buyView.setVisibility(View.VISIBLE);
        holder.timeView.setVisibility(View.VISIBLE);
        // State 1 is the knowledge point bank.
        if (questionBanks.get(position).getState() == 1) {
            holder.titleView.setText(questionBanks.get(position).getTitle());
            // A fresh adapter is set on every bind. The adapter must be set before
            // adjustListHeight runs, because that method measures through it.
            holder.listView.setAdapter(new KnowPointAdapter(question, activity));
            adjustListHeight(holder.listView);

            // Flag "-1" selects renewal: the fixed renewal text and the validity date are shown,
            // and item taps still lead to purchase.
            if (question.getIsbuyKnowPointList().equals("-1")) {
                holder.buyView.setText("续费");
                holder.timeView.setText("(有效期至：" + question.getKnowPointListValidity() + ")");
                purchasable = false;
                // Tapping any item in the list opens the purchase dialog, whichever item is
                // tapped.
                holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // When App.isDebugBuild is set, the try-login dialog is shown instead of
                        // the purchase dialog.
                        if (!App.isDebugBuild) {
                            View dView = View.inflate(activity, R.layout.dialog_need_buy, null);
                            TextView sureView = (TextView) dView.findViewById(R.id.id_message);
                            sureView.setText(R.string.needBuy);
                            // The dialog is built from dialog_need_buy with the needBuy message.
                            // Its cancel and commit buttons are wired only after show().
                            final CustomDialog dialog = new CustomDialog(activity, 0, 0, dView, R.style.MyDialogStyle);
                            dialog.show();
                            dialog.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            // Commit opens SelectServicesActivity for module "20" with fromid 3,
                            // then closes the dialog.
                            dialog.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(activity, SelectServicesActivity.class);
                                    intent.putExtra("module", "20");
                                    intent.putExtra("fromid", 3);
                                    intent.putExtra("highBuy", purchasable);
                                    intent.putExtra("courseId", courseId);
                                    // Only when more than one bank is listed, isBuyOther reports
                                    // whether the error list flag equals "1". With a single bank
                                    // the extra is left out.
                                    if (questionBanks.size() > 1) {
                                        intent.putExtra("isBuyOther", question.getIsbuyErrList().equals("1"));
                                    }
                                    activity.startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            TryLoginDialog.showTryLoginDialog(activity);
                        }
                    }
                });
            } else if (question.getIsbuyKnowPointList().equals("1")) {
                // Owned rows hide the buy label. It is set back to VISIBLE at the start of every
                // bind, so a view reused for the buy branch shows it again.
                holder.buyView.setVisibility(View.GONE);
                // Owned rows still show when the knowledge point list's access runs until.
                holder.timeView.setText("(有效期至：" + question.getKnowPointListValidity() + ")");
                purchasable = false;
                // In an owned list, each item tap starts a new loader for module 20.
                holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        // A null courseId is resolved at tap time, not at bind time.
                        loader = new ExamPaperLoader(activity, 20, "高频题库", courseId == null ? App.loadSelectedCategory().firstCourse.getId() : courseId);
                        loader.setIsAnalysisMode(activity.selectedType);
                        // The tapped position indexes the knowledge point list, and that entry's
                        // type picks the paper to load.
                        loader.loadLastPaper(question.getKnowPointList().get(pos).getKnowPointType());
                    }
                });
            } else {
                // Unbought rows take the button text from the bank data. They hide the validity
                // line, which is made visible again at the start of every bind.
                holder.buyView.setText(questionBanks.get(position).getBuy());
                holder.timeView.setVisibility(View.GONE);
                // Unbought rows use the same tap-to-purchase dialog as renewal rows.
                holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (!App.isDebugBuild) {
                            View dView = View.inflate(activity, R.layout.dialog_need_buy, null);
                            TextView sureView = (TextView) dView.findViewById(R.id.id_message);
                            sureView.setText(R.string.needBuy);
                            final CustomDialog dialog = new CustomDialog(activity, 0, 0, dView, R.style.MyDialogStyle);
                            dialog.show();
                            dialog.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(activity, SelectServicesActivity.class);
                                    intent.putExtra("module", "20");
                                    intent.putExtra("fromid", 3);
                                    intent.putExtra("highBuy", purchasable);
                                    intent.putExtra("courseId", courseId);
                                    if (questionBanks.size() > 1) {
                                        intent.putExtra("isBuyOther", question.getIsbuyErrList().equals("1"));
                                    }
                                    activity.startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            TryLoginDialog.showTryLoginDialog(activity);
                        }
                    }
                });
            }

            // The buy label skips the dialog and opens SelectServicesActivity directly. It is
            // wired in all three branches, even where the label is hidden.
            holder.buyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!App.isDebugBuild) {
                        Intent intent = new Intent(activity, SelectServicesActivity.class);
                        intent.putExtra("module", "20");
                        intent.putExtra("fromid", 3);
                        intent.putExtra("highBuy", purchasable);
                        intent.putExtra("courseId", courseId);
                        if (questionBanks.size() > 1) {
                            intent.putExtra("isBuyOther", question.getIsbuyErrList().equals("1"));
                        }
                        activity.startActivity(intent);
                    } else {
                        TryLoginDialog.showTryLoginDialog(activity);
                    }
                }
            });
        }

        // This is a separate if, not an else. A state other than 1 or 2 sets none of title,
        // adapter or listeners, so a recycled view keeps its old content apart from the two
        // visibility resets.
        if (questionBanks.get(position).getState() == 2) {
            // State 2 is the error list bank. It binds in the same order as state 1: adapter
            // first, then height.
            holder.listView.setAdapter(new QuestionBankAdapter(question, activity));
            adjustListHeight(holder.listView);
            holder.titleView.setText(questionBanks.get(position).getTitle());

            // Flag "-1" on the error list selects renewal, with the error list's validity date.
            if (question.getIsbuyErrList().equals("-1")) {
                holder.buyView.setText("续费");
                holder.timeView.setText("(有效期至：" + question.getErrListValidity() + ")");
                purchasable = false;
                holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (!App.isDebugBuild) {
                            View dView = View.inflate(activity, R.layout.dialog_need_buy, null);
                            TextView sureView = (TextView) dView.findViewById(R.id.id_message);
                            sureView.setText(R.string.needBuy);
                            final CustomDialog dialog = new CustomDialog(activity, 0, 0, dView, R.style.MyDialogStyle);
                            dialog.show();
                            dialog.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(activity, SelectServicesActivity.class);
                                    // The error list bank buys under module "21".
                                    intent.putExtra("module", "21");
                                    intent.putExtra("fromid", 3);
                                    intent.putExtra("highBuy", purchasable);
                                    intent.putExtra("courseId", courseId);
                                    if (questionBanks.size() > 1) {
                                        // Mirrors state 1: isBuyOther here reports whether the
                                        // knowledge point list flag equals "1".
                                        intent.putExtra("isBuyOther", question.getIsbuyKnowPointList().equals("1"));
                                    }
                                    activity.startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            TryLoginDialog.showTryLoginDialog(activity);
                        }
                    }
                });
            } else if (question.getIsbuyErrList().equals("1")) {
                // The error list is owned, so the buy label is hidden.
                holder.buyView.setVisibility(View.GONE);
                holder.timeView.setText("(有效期至：" + question.getErrListValidity() + ")");
                purchasable = false;
                holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        // Owned error lists load module 21. A null courseId falls back in the same
                        // way as in state 1.
                        loader = new ExamPaperLoader(activity, 21, "高频易错", courseId == null ? App.loadSelectedCategory().firstCourse.getId() : courseId);
                        loader.setIsAnalysisMode(activity.selectedType);
                        loader.loadLastPaper(question.getKnowPointList().get(pos).getKnowPointType());
                    }
                });
            } else {
                // An unbought error list shows the bank's buy text and hides the validity line.
                holder.buyView.setText(questionBanks.get(position).getBuy());
                holder.timeView.setVisibility(View.GONE);
                holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (!App.isDebugBuild) {
                            View dView = View.inflate(activity, R.layout.dialog_need_buy, null);
                            TextView sureView = (TextView) dView.findViewById(R.id.id_message);
                            sureView.setText(R.string.needBuy);
                            final CustomDialog dialog = new CustomDialog(activity, 0, 0, dView, R.style.MyDialogStyle);
                            dialog.show();
                            dialog.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(activity, SelectServicesActivity.class);
                                    intent.putExtra("module", "21");
                                    intent.putExtra("fromid", 3);
                                    intent.putExtra("highBuy", purchasable);
                                    intent.putExtra("courseId", courseId);
                                    if (questionBanks.size() > 1) {
                                        intent.putExtra("isBuyOther", question.getIsbuyKnowPointList().equals("1"));
                                    }
                                    activity.startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            TryLoginDialog.showTryLoginDialog(activity);
                        }
                    }
                });
            }

            // The direct buy click for the error list, using module "21".
            holder.buyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!App.isDebugBuild) {
                        Intent intent = new Intent(activity, SelectServicesActivity.class);
                        intent.putExtra("module", "21");
                        intent.putExtra("fromid", 3);
                        intent.putExtra("highBuy", purchasable);
                        intent.putExtra("courseId", courseId);
                        if (questionBanks.size() > 1) {
                            intent.putExtra("isBuyOther", question.getIsbuyKnowPointList().equals("1"));
                        }
                        activity.startActivity(intent);
                    } else {
                        TryLoginDialog.showTryLoginDialog(activity);
                    }
                }
            });
        }


        // Runs for every row, so contentList is rebuilt on each bind.
        fillContents(position);
        return convertView;
    }


    // Sets the list's height to the sum of its item heights so it shows fully inside a scrolling parent.
    public void adjustListHeight(ListView listView) {
        // The list's adapter must be a BaseAdapter, or this cast throws.
        BaseAdapter baseAdapter = (BaseAdapter) listView.getAdapter();
        // Without an adapter the height is left unchanged.
        if (baseAdapter == null) {
            return;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int totalHeight = 0;
        // Items are measured no wider than the default display width.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(activity.getWindowManager().getDefaultDisplay().getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < baseAdapter.getCount(); i++) {
            // Each item is built without a recycled view purely to read its height. These views
            // are not kept.
            View listItem = baseAdapter.getView(i, null, listView);
            // A height spec of 0 equals MeasureSpec.UNSPECIFIED, so each item reports its natural
            // height.
            listItem.measure(widthSpec, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        int divider = listView.getDividerHeight();
        // Dividers are counted as items + 1. For example, 3 items of 100 px with a 2 px divider
        // give 300 + 2 × 4 = 308 px.
        params.height = totalHeight + (divider * (baseAdapter.getCount() + 1));
        listView.setLayoutParams(params);
    }

    // Refills the content list with fixed placeholder entries.
    public final void fillContents(int position) {
        // The list is created on first use, then cleared, so it holds exactly four entries after
        // every call.
        if (contentList == null) {
            contentList = new ArrayList<>();
        }
        contentList.clear();
        contentList.add(new HighFrequencyListContentData("高频易错", 45, "45/100", true));
        contentList.add(new HighFrequencyListContentData("高频易错", 45, "45/100", true));
        contentList.add(new HighFrequencyListContentData("高频易错", 45, "45/100", true));
        contentList.add(new HighFrequencyListContentData("高频易错", 45, "45/100", false));
    }

    /**
     * Caches a row's three labels and its embedded list so that rebinding avoids findViewById.
     */
    public class ViewHolder {
        public TextView titleView, timeView, buyView;
        public ChildListView listView;
    }
}
