/*
 * Fragment that inflates the slide layout and, when built with a VODPlayer for replays, gives that
 * player its document view with touch disabled. The no-argument constructor leaves the player
 * null, so a fragment the system recreates shows the layout without binding; docView is public so
 * the host can reach it.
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
import com.gensee.view.GSDocViewGx;

@SuppressLint("ValidFragment")
public class VodPptFragment extends BaseNetFragment {

	private View rootView;
	public GSDocViewGx docView;
	
	private VODPlayer vodPlayer;
	
	public VodPptFragment(){}
	
	public VodPptFragment(VODPlayer vodPlayer){
		this.vodPlayer = vodPlayer;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_zhanshi_ppt, null);
		
		docView = (GSDocViewGx)rootView.findViewById(R.id.zhanshippt);
		if(docView!=null && vodPlayer!=null){
			docView.setTouchforbidden(true);
			vodPlayer.setGSDocViewGx(docView);
		}
		
		return rootView;  
	}
	
	
}
