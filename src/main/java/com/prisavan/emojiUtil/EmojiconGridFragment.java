package com.prisavan.emojiUtil;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import app.config.AppConfigs;
import app.emoji.Emojicon;
import app.filter.EmojiAdapter;

/**
 * One page of emoji (AppConfigs.EMOJI_LIST) in a grid; a tap goes to the host activity when it
 * implements EmojiconsFragment.OnEmojiconClickListener.
 */
public class EmojiconGridFragment extends Fragment {

    private EmojiAdapter adapter;
    private boolean useSystemDefault = false;

    /**
     * Implemented by the screen whose input the emoji panel edits; told when the delete key of the
     * panel is tapped.
     */
    public interface OnEmojiconBackspaceListener {
        void onEmojiconBackspaceClicked(View v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = new GridView(getContext());
        grid.setNumColumns(7);
        adapter = new EmojiAdapter(getContext(), AppConfigs.EMOJI_LIST);
        adapter.setUseSystemDefault(useSystemDefault);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getActivity() instanceof EmojiconsFragment.OnEmojiconClickListener) {
                    ((EmojiconsFragment.OnEmojiconClickListener) getActivity())
                            .onEmojiconClicked((Emojicon) parent.getItemAtPosition(position));
                }
            }
        });
        return grid;
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        this.useSystemDefault = useSystemDefault;
        if (adapter != null) {
            adapter.setUseSystemDefault(useSystemDefault);
        }
    }
}
