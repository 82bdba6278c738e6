/*
 * Fragment that inflates the video layout and attaches its GSVideoViewEx to the live Player passed
 * in. With the no-argument constructor the player stays null, so a fragment the system recreates
 * shows an unbound view; the binding runs on each onCreateView, so every new view goes to the
 * player.
 */
package playback;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.talnono.R;
import cn.talnono.questionnew.BaseNetFragment;

import com.gensee.player.Player;
import com.gensee.view.GSVideoViewEx;

@SuppressLint("ValidFragment")
public class VideoFragment extends BaseNetFragment {

	private View rootView;
	private GSVideoViewEx videoView;
	
	private Player player;
	
	public VideoFragment(){}
	
	public VideoFragment(Player player){
		this.player = player;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_zhanshi_video, null);
		videoView = (GSVideoViewEx)rootView.findViewById(R.id.zhanshivideo);
		if(player!=null && videoView!=null){
			player.setGSVideoView(videoView);
		}
		return rootView;
	}
	
	
}
