/*
 * Backs the rows for choosing question counts by hand. Each row shows a SetQuestionNumberData
 * title and an icon that reflects its choose flag. The caller's list is held by reference, so
 * changing a flag in that list and then calling notifyDataSetChanged updates the icons.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.SetQuestionNumberData;

import java.util.List;

/**手动选题输入题目数量的Adapter
 *
 */

public class QuestionNumberAdapter2 extends BaseAdapter {
    public List<SetQuestionNumberData> questions;
    public LayoutInflater inflater;

    /**
     * A null list is allowed; getCount then reports no rows.
     */
    public QuestionNumberAdapter2(Context context, List<SetQuestionNumberData> questions) {
        this.inflater = LayoutInflater.from(context);
        this.questions = questions;
    }

    /**
     * Replaces the reference instead of copying, then redraws.
     */
    public void setQuestions(List<SetQuestionNumberData> questions) {
        this.questions = questions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return  questions==null?0:questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view=null;
        QuestionNumberHolder holder=null;
        // A holder is created only when a row is inflated. Recycled rows take it back from their
        // tag.
        if(convertView==null){
            holder=new QuestionNumberHolder();
            view=inflater.inflate(R.layout.adapter_set_question_number,null);
            holder.numberView=(TextView)view.findViewById(R.id.id_number);
            holder.chooseIcon=(ImageView)view.findViewById(R.id.id_image);
            view.setTag(holder);
        }else {
            view=convertView;
            holder=(QuestionNumberHolder)view.getTag();
        }
        holder.numberView.setText(questions.get(position).getTitle());


        // Both branches set an image, so a recycled row never keeps the previous item's icon.
        if(questions.get(position).isChoose()==true){
            holder.chooseIcon.setImageResource(R.mipmap.chenggong);
        }else{
            holder.chooseIcon.setImageResource(R.mipmap.question_choose_false);
        }

        return view;
    }
    public class QuestionNumberHolder{
        public ImageView chooseIcon;
        public TextView numberView;
    }
}
