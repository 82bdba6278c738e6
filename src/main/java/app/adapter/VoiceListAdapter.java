/*
 * Lists voice clips, each with a duration and a play or stop icon. setData stores the caller's
 * list by reference, together with the URL of the clip to mark, and then refreshes. The row whose
 * URL equals that marker shows the stop icon, and every other row shows play.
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

import com.prisavan.bean.QuestionDetailsCopyList;

import java.util.List;

/**
 * 语音列表的适配器
 */

public class VoiceListAdapter extends BaseAdapter {
    /**
     * "-1" is the starting marker before setData is called, and each row's URL is compared against
     * it.
     */
    public String url1 = "-1";
    public List<QuestionDetailsCopyList.VoiceData> list;
    public LayoutInflater mInflater;

    public VoiceListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Passing a URL that no row has leaves every row on the play icon.
     */
    public void setData(List<QuestionDetailsCopyList.VoiceData> list, String url) {
        this.list = list;
        url1 = url;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is not reached before setData.
        return null == list ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        VoiceViewHolder voiceViewHolder;
        // Row views are inflated once and their holder kept in the tag for reuse.
        if (convertView == null) {
            voiceViewHolder = new VoiceViewHolder();
            convertView = mInflater
                    .inflate(R.layout.item_question_details_voice, null);
            voiceViewHolder.id_iv_voice = convertView
                    .findViewById(R.id.id_image_voice_play_left);
            voiceViewHolder.id_tv_voice = convertView
                    .findViewById(R.id.id_voice_time);
            convertView.setTag(voiceViewHolder);

        } else {
            voiceViewHolder = (VoiceViewHolder) convertView.getTag();
        }

        // url1 is the receiver of equals, so it must be non-null while rows are shown; a null row
        // URL simply fails the match.
        if (url1.equals(list.get(position).getUrl())) {
            voiceViewHolder.id_iv_voice.setImageResource(R.mipmap.voice_stop);
        } else {
            voiceViewHolder.id_iv_voice.setImageResource(R.mipmap.voice_play);
        }

        voiceViewHolder.id_tv_voice.setText(list.get(position).getTime());
        return convertView;
    }

    public class VoiceViewHolder {
        public ImageView id_iv_voice;
        public TextView id_tv_voice;
    }
}
