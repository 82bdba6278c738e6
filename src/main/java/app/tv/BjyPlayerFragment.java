/*
 * Shows a video player surface: onCreateView inflates the layout, sets its BJYPlayerView to fill
 * its parent, binds it to the player passed in and sets render type 0.
 */
package app.tv;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.talnono.R;
import cn.talnono.questionnew.BaseNetFragment;

import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.render.AspectRatio;
import com.baijiayun.videoplayer.widget.BJYPlayerView;

@SuppressLint("ValidFragment")
public class BjyPlayerFragment extends BaseNetFragment {

	private BJYPlayerView playerView;
	private View rootView;
	private IBJYVideoPlayer videoPlayer;
	public BjyPlayerFragment(){

	}
	/**
	 * Only this constructor sets videoPlayer, which onCreateView dereferences, so the fragment
	 * must be built with it before its view is created.
	 */
	public BjyPlayerFragment(IBJYVideoPlayer videoPlayer){
		this.videoPlayer=videoPlayer;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_bjy_video,null);
		playerView= (BJYPlayerView) rootView.findViewById(R.id.playerView);
		playerView.setAspectRatio(AspectRatio.AspectRatio_MATCH_PARENT);
		videoPlayer.bindPlayerView(playerView);
		playerView.setRenderType(0);
		return rootView;
	}

}
