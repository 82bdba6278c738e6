/*
 * Fragment that inflates the slide layout and, when built with a live Player, gives that Player
 * its document view with touch disabled. The no-argument constructor leaves the player null, so a
 * fragment the system recreates shows the layout without binding it; docView is public so the host
 * can reach it.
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
import com.gensee.view.GSDocViewGx;

@SuppressLint("ValidFragment")
public class PptFragment extends BaseNetFragment {

	private View rootView;
	public GSDocViewGx docView;
	
	private Player player;
	
	public PptFragment(){}
	
	public PptFragment(Player player){
		this.player = player;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_zhanshi_ppt, null);
		
		docView = (GSDocViewGx)rootView.findViewById(R.id.zhanshippt);
		if(docView!=null && player!=null){
			docView.setTouchforbidden(true);
			player.setGSDocViewGx(docView);
		}
		
		return rootView;  
	}
	
	
}
