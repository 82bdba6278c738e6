/*
 * Plays a video stream into a renderer: onCreateView creates a TextureView renderer, adds it to
 * the layout's video frame, then asks the LPPlayer to play the given video id into it.
 */
package app.tv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.talnono.R;

import com.baijia.baijiashilian.liveplayer.ViETextureViewRenderer;
import com.baijiahulian.livecore.wrapper.LPPlayer;

@SuppressLint("ValidFragment")
public class BjyVideoFragment extends Fragment {

	private View rootView;
	private FrameLayout videoFrame;
	private TextureView renderView;
	private Context context;
	private LPPlayer player;
	private String videoId;

	public BjyVideoFragment(){

	}
	public BjyVideoFragment(Context context, LPPlayer player,String videoId){
		this.context = context;
		this.player = player;
		this.videoId = videoId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_baijiayun_video,null);
		// The renderer is built from the constructor's context rather than the inflater's, so the
		// three-argument constructor must have run.
		renderView = ViETextureViewRenderer.CreateRenderer(context, true);
		videoFrame = (FrameLayout) rootView.findViewById(R.id.videoframe);
		videoFrame.addView(renderView);
		// Playback is requested only after the renderer has been added to the frame.
		player.playVideo(videoId,renderView);
		return rootView;
	}

}
