/*
 * Binds a list of FreeListening entries to rows, one inflated row per entry, and reuses recycled
 * rows through a holder kept in each row's tag. Each row shows the entry's title, its watch count,
 * an optional lecturer line, and a playing marker. The isIscheck flag controls whether that marker
 * is visible and which colour the count uses. The list is held by reference, so a caller that
 * changes it must call notifyDataSetChanged.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.FreeListeningBean;
import com.prisavan.bean.FreeListeningBean.FreeListening;

import java.util.ArrayList;

public class FreeListeningAdapter extends BaseAdapter{
	
	public Context context;
    public ArrayList<FreeListening> items;
	
	public FreeListeningAdapter(Context context,ArrayList<FreeListening> items) {
		this.context=context;
		this.items=items;
	}


	@Override
	public int getCount() {
		// A null list reports zero rows, so the widget never asks getItem or getView for a
		// position.
		return items==null?0:items.size();
	}

	@Override
	public FreeListening getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	@Override
	public View getView(int position, View mView, ViewGroup arg2) {
		View ins = mView;
		FreeListeningViewHolder viewHolder;
		// Only a fresh row is inflated and searched for its child views; a recycled row brings
		// back the holder stored in its tag below.
		if (ins == null) {
			viewHolder = new FreeListeningViewHolder();
			ins = LayoutInflater.from(context)
					.inflate(R.layout.item_bjy_free_listening_play, arg2, false);
            viewHolder.titleText = ins.findViewById(R.id.item_play_title);
            viewHolder.watchCountText = ins.findViewById(R.id.item_watch_numm);
            viewHolder.teacherText = ins.findViewById(R.id.teacher_txt);
            viewHolder.playingLayout = ins.findViewById(R.id.now_play_layout);

			ins.setTag(viewHolder);
		} else {
			viewHolder = (FreeListeningViewHolder) ins.getTag();
		}

		FreeListeningBean.FreeListening instance= getItem(position);

        viewHolder.titleText.setText(instance.getTitle());
        // An empty count is replaced by "0" in the bean itself, so later reads of this entry also
        // see "0".
        if (TextUtils.isEmpty(instance.getWatchedTimes())) {
			instance.setWatchedTimes("0");
		}
		viewHolder.watchCountText.setText(instance.getWatchedTimes());
		if (!TextUtils.isEmpty(instance.getTeacherName())) {
			viewHolder.teacherText.setText("讲师："+instance.getTeacherName());
		} else {
			// The lecturer line is cleared when no name is present, so a recycled row does not
			// keep the previous entry's lecturer.
			viewHolder.teacherText.setText("");
		}

        // Both branches set visibility and colour, so a recycled row never keeps the marker state
        // of the entry it showed before.
        if (instance.isIscheck()) {
			viewHolder.playingLayout.setVisibility(View.VISIBLE);
            viewHolder.watchCountText.setTextColor(context.getResources().getColor(R.color.gff4364));
        } else {
			viewHolder.playingLayout.setVisibility(View.GONE);
            viewHolder.watchCountText.setTextColor(context.getResources().getColor(R.color.g333333));
        }

		return ins;
	}
	public class FreeListeningViewHolder {
        public TextView titleText;
        public TextView watchCountText;
        public TextView teacherText;
        public RelativeLayout playingLayout;
    }
}
