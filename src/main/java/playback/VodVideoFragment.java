/*
 * Fragment that inflates the video layout and attaches its GSVideoViewEx to the replay VODPlayer
 * passed in. With the no-argument constructor the player stays null, so a fragment the system
 * recreates shows an unbound view; binding runs on each onCreateView, so every new view goes to
 * the player.
 */
package playback;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.talnono.R;
import cn.talnono.questionnew.BaseNetFragment;

import com.gensee.media.VODPlayer;
import com.gensee.view.GSVideoViewEx;

@SuppressLint("ValidFragment")
public class VodVideoFragment extends BaseNetFragment {

	private View rootView;
	private GSVideoViewEx videoView;
	
	private VODPlayer vodPlayer;
	
	public VodVideoFragment(){}
	
	public VodVideoFragment(VODPlayer vodPlayer){
		this.vodPlayer = vodPlayer;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_zhanshi_video, null);
		videoView = (GSVideoViewEx)rootView.findViewById(R.id.zhanshivideo);
		if(vodPlayer!=null && videoView!=null){
			vodPlayer.setGSVideoView(videoView);
		}
		return rootView;
	}
	
	
}
