/*
 * Lists voice clips with their duration and a play or stop icon. setVoices replaces both the list
 * and the URL of the clip now playing, then refreshes. getView shows the stop icon on the row
 * whose clip URL equals that playing URL and the play icon on every other row.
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
 * 右侧语音列表.
 */

public class VoiceListAdapter2 extends BaseAdapter {
    public LayoutInflater inflater;
    public List<QuestionDetailsCopyList.VoiceData> voices;
    /**
     * Starts as -1, so before setVoices runs a row is marked playing only if its URL equals -1.
     */
    public String playingUrl = "-1";

    public void setVoices(List<QuestionDetailsCopyList.VoiceData> data, String unique) {
        voices = data;
        playingUrl = unique;
        notifyDataSetChanged();
    }

    public VoiceListAdapter2(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is not asked for rows before setVoices supplies
        // data.
        return voices == null ? 0 : voices.size();
    }

    @Override
    public Object getItem(int position) {
        return voices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        VoiceViewHolder holder;

        if (convertView == null) {
            holder = new VoiceViewHolder();
            convertView = inflater.inflate(R.layout.item_question_details_voice_right, null);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.id_image_voice_play_left);
            holder.timeView = (TextView) convertView.findViewById(R.id.id_voice_time);
            convertView.setTag(holder);
        } else
            holder = (VoiceViewHolder) convertView.getTag();
            // 判断当前音频是否在播放中
        if (playingUrl.equals(voices.get(position).getUrl())) {
            // Both icons are set explicitly because a recycled row may still show the other one.
            holder.playIcon.setImageResource(R.mipmap.voice_stop);
        } else {
            holder.playIcon.setImageResource(R.mipmap.voice_play);
        }
        holder.timeView.setText(voices.get(position).getTime());
        return convertView;

    }

    public class VoiceViewHolder {
        public TextView timeView;
        public ImageView playIcon;
    }

}
