/*
 * Shows a playback whiteboard: onCreateView inflates the layout and attaches its WhiteboardView to
 * the PBRoom given to the constructor.
 */
package app.tv;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.talnono.R;
import cn.talnono.questionnew.BaseNetFragment;

import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.ppt.WhiteboardView;
import com.baijiayun.videoplayer.IBJYVideoPlayer;

@SuppressLint("ValidFragment")
public class BjyPptFragment extends BaseNetFragment {

	/**
	 * Public so code holding the fragment can reach the whiteboard once onCreateView has run.
	 */
	public WhiteboardView whiteboard;
	private View rootView;
	private IBJYVideoPlayer videoPlayer;
	private PBRoom room;
	public BjyPptFragment(){

	}
	public BjyPptFragment(IBJYVideoPlayer videoPlayer, PBRoom room){
		this.videoPlayer=videoPlayer;
		this.room = room;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_bjy_ppt,null);
		whiteboard= (WhiteboardView) rootView.findViewById(R.id.zhanshippt);
		// room is set only by the two-argument constructor, so that constructor must have run
		// first.
		whiteboard.attachPBRoom(room);
		return rootView;
	}

}
