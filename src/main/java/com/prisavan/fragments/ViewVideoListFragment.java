/*
 * Shows a course's video list at one of three depths, chosen by the "gradle" argument, with a
 * plain list for depth 1 and an expandable list for depths 2 and 3. onCreateView reads the
 * arguments first, because setupLists needs them to pick the list and build its adapter. A tap
 * stores the chosen video, cover, id and title in the host ViewVideoAct and asks it to request the
 * video URL. The selected and marked positions are static fields on ViewVideoAct, shared with that
 * activity. The restore methods find the video matching kpid, or the history title if kpid is
 * empty, and fall back to the first available video. The mark methods clear every check flag at
 * one level and then set the flag on the selected bean.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.talnono.R;

import app.adapter.FirstLevelAdapter;
import app.adapter.SecondLevelAdapter;
import app.adapter.VideoChapterAdapter;

import com.prisavan.activities.MainActivity;
import com.prisavan.activities.ViewVideoAct;
import com.prisavan.bean.VideolistOne;
import com.prisavan.bean.VideolistThree;
import com.prisavan.bean.VideolistTwo;

import java.util.ArrayList;

public class ViewVideoListFragment extends BaseFragmentNew implements ExpandableListView.OnGroupExpandListener, ExpandableListView.OnChildClickListener {
	public String kpid;
	public boolean isExpand = false;
	/**
	 * Static, so it is shared by every instance and holds the value read most recently.
	 */
	public static boolean isPushPage = false;
	/**
	 * Only 1, 2 and 3 are handled by setupLists, and 2 is used when the argument is missing.
	 */
	public int listLevel = 2;
	/**
	 * Comes from the "beanlist" argument and may be null, which the restore methods check for.
	 */
	public ArrayList<VideolistOne> videoList;
    public VideoChapterAdapter thirdLevelAdapter;
    public String historyTitle;//播放记录的标题，用于定位
	public ListView firstListView;
	public FirstLevelAdapter firstLevelAdapter;
	public ExpandableListView secondLevelListView;
    public ExpandableListView thirdLevelListView;
	public SecondLevelAdapter secondLevelAdapter;
	public String isShare;
	public ViewVideoAct videoAct;
    public String courseId;
    public String module;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_video_list_fragment_layout, container, false);
		context = getActivity();
		// The host must be a ViewVideoAct, otherwise this cast throws.
		videoAct = (ViewVideoAct) getActivity();
		Bundle bundle = getArguments();
		// With no arguments, nothing is read and no list or adapter is set up, so the list and
		// adapter fields stay null.
		if (null == bundle) {
			return view;
		}
		readArguments(bundle);
		setupLists(view);
		return view;
	}


	public final void readArguments(Bundle bundle) {
		kpid = bundle.getString("kpid");
		isExpand = bundle.getBoolean("isExpand", false);
		isPushPage = bundle.getBoolean("isPushPage", false);
        //获取视频播放历史标题
        historyTitle = bundle.getString("videohistoryTitle");
		listLevel = bundle.getInt("gradle", 2);
		isShare = bundle.getString("isshare");
		videoList = (ArrayList<VideolistOne>) bundle.getSerializable("beanlist");
        courseId = bundle.getString("courseId");
        module = bundle.getString("module");
	}

	/**
	 * 设置课程列表的层级
	 *
	 * @param view
	 */
	public final void setupLists(View view) {
		//一级列表
		firstListView = (ListView) view.findViewById(R.id.first_listview);
		secondLevelListView = (ExpandableListView) view.findViewById(R.id.second_level_exlistview);
		//三级列表
        thirdLevelListView = (ExpandableListView) view.findViewById(R.id.three_level_exlistview);
		// Any listLevel other than 1, 2 or 3 leaves the layout's lists with no adapter or
		// listener.
		switch (listLevel) {
			case 1: {
				firstListView.setVisibility(View.VISIBLE);
				secondLevelListView.setVisibility(View.GONE);
                thirdLevelListView.setVisibility(View.GONE);
				// The relayout_live view is shown in place of the list while the adapter has no
				// rows; the other two depths use it the same way.
				firstListView.setEmptyView(view.findViewById(R.id.relayout_live));
				firstLevelAdapter = new FirstLevelAdapter(context, videoList);
				firstListView.setAdapter(firstLevelAdapter);
				firstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						MainActivity.autoSelectedVideo = false;
						// The tapped row position is used directly as an index into videoList.
						getVideoActOf(ViewVideoListFragment.this).currentVideoOne=(VideolistOne) getVideoListOf(ViewVideoListFragment.this).get(position);
						ViewVideoAct.selectedFirst= position;
                        getVideoActOf(ViewVideoListFragment.this).cover = getVideoActOf(ViewVideoListFragment.this).currentVideoOne.getCover();
						getVideoActOf(ViewVideoListFragment.this).videoId = getVideoActOf(ViewVideoListFragment.this).currentVideoOne.getVid();
                        getVideoActOf(ViewVideoListFragment.this).videoHistoryTitle = getVideoActOf(ViewVideoListFragment.this).currentVideoOne.getTitle();
						getVideoActOf(ViewVideoListFragment.this).requestVideoUrl(getVideoActOf(ViewVideoListFragment.this).courseId,getVideoActOf(ViewVideoListFragment.this).module, getVideoActOf(ViewVideoListFragment.this).videoId, true);
					}
				});
				// Called after the adapter is attached, because it calls notifyDataSetChanged on
				// that adapter.
				restoreFirstLevelSelection();
				break;
			}
			case 2: {
				firstListView.setVisibility(View.GONE);
				secondLevelListView.setVisibility(View.VISIBLE);
                thirdLevelListView.setVisibility(View.GONE);
				//设置点击展开列表时没有向右箭头
				secondLevelListView.setGroupIndicator(null);
				//设置分割线
				secondLevelListView.setDividerHeight(0);
				secondLevelListView.setChildDivider(null);

				secondLevelListView.setEmptyView(view.findViewById(R.id.relayout_live));

				secondLevelAdapter = new SecondLevelAdapter(context, videoList,isShare);
				secondLevelListView.setAdapter(secondLevelAdapter);

				secondLevelListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long bid) {
						MainActivity.autoSelectedVideo = false;
						//二级视频
						getVideoActOf(ViewVideoListFragment.this).currentVideoTwo=((VideolistOne) getVideoListOf(ViewVideoListFragment.this).get(groupPosition)).getOnelist().get(childPosition);
						ViewVideoAct.selectedFirst=groupPosition;
						ViewVideoAct.selectedSecond=childPosition;
                        getVideoActOf(ViewVideoListFragment.this).cover = getVideoActOf(ViewVideoListFragment.this).currentVideoTwo.getCover();
						getVideoActOf(ViewVideoListFragment.this).videoId = getVideoActOf(ViewVideoListFragment.this).currentVideoTwo.getVid();
                        getVideoActOf(ViewVideoListFragment.this).videoHistoryTitle = getVideoActOf(ViewVideoListFragment.this).currentVideoTwo.getTitle();
						getVideoActOf(ViewVideoListFragment.this).requestVideoUrl(getVideoActOf(ViewVideoListFragment.this).courseId,getVideoActOf(ViewVideoListFragment.this).module, getVideoActOf(ViewVideoListFragment.this).videoId, true);
						// Returning true tells the ExpandableListView that the click was handled.
						return true;
					}
				});
				restoreSecondLevelSelection();
				break;
			}
            case 3: {
				firstListView.setVisibility(View.GONE);
				secondLevelListView.setVisibility(View.GONE);
                thirdLevelListView.setVisibility(View.VISIBLE);
				thirdLevelListView.setGroupIndicator(null);

                thirdLevelListView.setEmptyView(view.findViewById(R.id.relayout_live));

                thirdLevelAdapter = new VideoChapterAdapter(context, videoList, isShare);
                thirdLevelListView.setAdapter(thirdLevelAdapter);
				// The fragment's own onChildClick returns false, so third-level video taps arrive
				// through the adapter's ChapterClickListener instead.
				thirdLevelListView.setOnGroupExpandListener(this);
				thirdLevelListView.setOnChildClickListener(this);
				thirdLevelAdapter.setClickListener(new VideoChapterAdapter.ChapterClickListener() {
					@Override
					public void onChapterClick(int groupPos, int onePos, int twoPos) {
						//三级视频
						getVideoActOf(ViewVideoListFragment.this).currentVideoThree=((VideolistOne) getVideoListOf(ViewVideoListFragment.this).get(groupPos)).getOnelist().get(onePos).getTwolist().get(twoPos);
						getVideoActOf(ViewVideoListFragment.this).cover = getVideoActOf(ViewVideoListFragment.this).currentVideoThree.getCover();
						getVideoActOf(ViewVideoListFragment.this).videoId = getVideoActOf(ViewVideoListFragment.this).currentVideoThree.getVid();
                        getVideoActOf(ViewVideoListFragment.this).videoHistoryTitle = getVideoActOf(ViewVideoListFragment.this).currentVideoThree.getTitle();
						getVideoActOf(ViewVideoListFragment.this).requestVideoUrl(getVideoActOf(ViewVideoListFragment.this).courseId,getVideoActOf(ViewVideoListFragment.this).module, getVideoActOf(ViewVideoListFragment.this).videoId, true);
					}
				});
                thirdLevelListView.setGroupIndicator(null);
                thirdLevelListView.setDividerHeight(0);
                thirdLevelListView.setChildDivider(null);
                // Expanding group 0 runs onGroupExpand, which collapses the other groups. Later,
                // restoreThirdLevelSelection expands the selected group; for example, with
                // selectedFirst 2, only group 2 is left open.
                thirdLevelListView.expandGroup(0);
				thirdLevelListView.setDrawSelectorOnTop(true);
                restoreThirdLevelSelection();
				break;
			}

		}
	}

	//----------------------------------------------------------------------------------------
	// 恢复刚才打开的状态
	//----------------------------------------------------------------------------------------

	public final void restoreFirstLevelSelection() {
		// The adapter is refreshed before the null check, so it needs to exist even when videoList
		// is null.
		firstLevelAdapter.notifyDataSetChanged();

		if (videoList == null) {
			return;
		}
		// The loop never breaks, so the last match wins; if entries 1 and 4 have the same title,
		// selectedFirst becomes 4. With no match, selectedFirst keeps its earlier static value.
		for (int i = 0; i < this.videoList.size(); i++) {
			VideolistOne firstlevel = videoList.get(i);
			//有kpid时按kpid定位
			if (!TextUtils.isEmpty(this.kpid)) {
				if (TextUtils.equals(this.kpid, firstlevel.getVid())) {
					ViewVideoAct.selectedFirst=i;
				}
			} else {
				//否则按播放记录的标题定位
				if (!TextUtils.isEmpty(historyTitle)) {
					if (TextUtils.equals(firstlevel.getTitle(), historyTitle)) {
						ViewVideoAct.selectedFirst=i;
					}
				}
			}
		}
		if (videoList.size() > 0) {
			// A leftover index from an earlier list can be out of range. For example,
			// selectedFirst 5 with 3 entries throws here and is reset to 0.
			try {
				//获取选中的视频
				videoAct.currentVideoOne = videoList.get(ViewVideoAct.selectedFirst);
			}catch (IndexOutOfBoundsException e){
				ViewVideoAct.selectedFirst=0;
				videoAct.currentVideoOne = videoList.get(ViewVideoAct.selectedFirst);
			}

			videoAct.videoId  = videoAct.currentVideoOne.getVid();
			// This sets the flag on the selected entry only; flags on other entries are left as
			// they were.
			videoList.get(ViewVideoAct.selectedFirst).setIscheck(true);
		}

	}

	/**
     * 恢复之前打开的状态
     */
    public final void restoreSecondLevelSelection() {

        secondLevelAdapter.notifyDataSetChanged();
        if (videoList == null) {
            return;
        }
        // The search works like the first-level one, but matches on second-level beans and stores
        // both indexes; the last match wins.
        for (int i = 0; i < videoList.size(); i++) {
            // Groups with a null child list are skipped during the search and in the fallback
            // below.
            if (videoList.get(i).getOnelist() != null) {
                for (int j = 0; j < videoList.get(i).getOnelist().size(); j++) {
                    if (!TextUtils.isEmpty(this.kpid)) {
                        if (TextUtils.equals(this.kpid, videoList.get(i).getOnelist().get(j).getVid())) {
							ViewVideoAct.selectedFirst=i;
							ViewVideoAct.selectedSecond=j;
                        }
                    } else {
                        //否则按播放记录的标题定位
                        if (!TextUtils.isEmpty(historyTitle)) {
                            if (TextUtils.equals(videoList.get(i).getOnelist().get(j).getTitle(), historyTitle)) {
								ViewVideoAct.selectedFirst=i;
								ViewVideoAct.selectedSecond=j;
                            }
                        }
                    }
                }
            }
        }
		//刷新小节和视频的选中状态
        if (videoList.size() > 0) {
            // A null getOnelist() throws NullPointerException and an out-of-range index throws
            // IndexOutOfBoundsException; both lead to the fallback.
            try {
                //获取选中的视频
                videoAct.currentVideoTwo = videoList.get(ViewVideoAct.selectedFirst).getOnelist().get(ViewVideoAct.selectedSecond);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
               ViewVideoAct.selectedFirst=0;
				ViewVideoAct.selectedSecond=0;

                VideolistTwo fallback = null;
                // Picks child 0 of the first group that has children. For groups [null, empty, [a,
                // b]], selectedFirst becomes 2, selectedSecond 0, and the video is a.
                for (int i = 0; i < videoList.size() && fallback == null; i++) {
                    if (videoList.get(i).getOnelist() != null && videoList.get(i).getOnelist().size() > 0) {
                        ViewVideoAct.selectedFirst = i;
                        fallback = videoList.get(i).getOnelist().get(0);
                    }
                }
                // No group has any children, so videoId is left unchanged and no group is
                // expanded.
                if (fallback == null) {
                    return;
                }
                videoAct.currentVideoTwo = fallback;
            }

            videoAct.videoId = videoAct.currentVideoTwo.getVid();
			videoList.get(ViewVideoAct.selectedFirst).getOnelist().get(ViewVideoAct.selectedSecond).setIscheck(true);
            // Opens the group that holds the restored video so it can be seen.
            secondLevelListView.expandGroup(ViewVideoAct.selectedFirst);
        }
    }

    public final void restoreThirdLevelSelection() {
        thirdLevelAdapter.notifyDataSetChanged();
        if (videoList == null) {
            return;
        }
		//定位第三层选中的视频
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getOnelist() != null) {
                for (int j = 0; j < videoList.get(i).getOnelist().size(); j++) {
					if (videoList.get(i).getOnelist().get(j).getTwolist() != null) {
						for (int k = 0; k < videoList.get(i).getOnelist().get(j).getTwolist().size(); k++) {
							if (!TextUtils.isEmpty(this.kpid)) {
								if (TextUtils.equals(this.kpid, videoList.get(i).getOnelist().get(j).getTwolist().get(k).getVid())) {
									ViewVideoAct.selectedFirst = i;
									ViewVideoAct.selectedSecond = j;
									ViewVideoAct.selectedThird = k;
								}
							} else {
								//否则按播放记录的标题定位
								if (!TextUtils.isEmpty(historyTitle)) {
									if (TextUtils.equals(videoList.get(i).getOnelist().get(j).getTwolist().get(k).getTitle(), historyTitle)) {
										ViewVideoAct.selectedFirst = i;
										ViewVideoAct.selectedSecond = j;
										ViewVideoAct.selectedThird = k;
									}
								}
							}
						}
					}
                }
            }
        }
        if (videoList.size() > 0) {
            try {
                //获取选中的视频
                videoAct.currentVideoThree = videoList.get(ViewVideoAct.selectedFirst).getOnelist().get(ViewVideoAct.selectedSecond).getTwolist().get(ViewVideoAct.selectedThird);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
               ViewVideoAct.selectedFirst=0;
				ViewVideoAct.selectedSecond=0;
				ViewVideoAct.selectedThird=0;
                VideolistThree fallback = null;
                // Picks item 0 of the first second-level entry, across all groups, whose
                // getTwolist() is non-empty, and records its group and entry indexes.
                for (int i = 0; i < videoList.size() && fallback == null; i++) {
                    if (videoList.get(i).getOnelist() == null) {
                        continue;
                    }
                    for (int j = 0; j < videoList.get(i).getOnelist().size() && fallback == null; j++) {
                        if (videoList.get(i).getOnelist().get(j).getTwolist() != null
                                && videoList.get(i).getOnelist().get(j).getTwolist().size() > 0) {
                            ViewVideoAct.selectedFirst = i;
                            ViewVideoAct.selectedSecond = j;
                            fallback = videoList.get(i).getOnelist().get(j).getTwolist().get(0);
                        }
                    }
                }
                // When there is no third-level item anywhere, the method returns without setting
                // videoId or expanding a group.
                if (fallback == null) {
                    return;
                }
                videoAct.currentVideoThree = fallback;
            }

			videoAct.videoId = videoAct.currentVideoThree.getVid();
			// currentVideoThree is taken from videoList, so setting the flag here marks the list
			// entry itself.
			videoAct.currentVideoThree.setIscheck(true);
			// Expanding the top-level group runs onGroupExpand, which collapses every other group.
			thirdLevelListView.expandGroup(ViewVideoAct.selectedFirst);
        }
    }

	/**
	 * 标记一级列表选中状态
	 */
	public void markFirstLevelChecked() {
		if (videoList == null||videoList.size()==0) {
			return;
		}
		for (int i = 0; i < videoList.size(); i++) {
			videoList.get(i).setIscheck(false);
		}
		// firstIndex records the position that has just been marked, copied from selectedFirst.
		ViewVideoAct.firstIndex=ViewVideoAct.selectedFirst;
		videoList.get(ViewVideoAct.selectedFirst).setIscheck(true);
		firstLevelAdapter.notifyDataSetChanged();
	}

	/**
	 * 手动标记二级列表选中状态
	 *
	 */
	public void markSecondLevelChecked() {
		if (videoList == null||videoList.size()==0) {
			return;
		}
		// Flags are cleared in every group, so at most one second-level entry stays checked across
		// the whole list.
		for (int i = 0; i < videoList.size(); i++) {
			if (videoList.get(i).getOnelist() != null) {
				for (int j = 0; j < videoList.get(i).getOnelist().size(); j++) {
					videoList.get(i).getOnelist().get(j).setIscheck(false);
				}
			}
		}
		ViewVideoAct.firstIndex=ViewVideoAct.selectedFirst;
		ViewVideoAct.secondIndex=ViewVideoAct.selectedSecond;
		// selectedFirst and selectedSecond must point at an existing entry here, because nothing
		// is checked before indexing.
		videoList.get(ViewVideoAct.selectedFirst).getOnelist().get(ViewVideoAct.selectedSecond).setIscheck(true);

		secondLevelListView.expandGroup(ViewVideoAct.selectedFirst);
		secondLevelAdapter.notifyDataSetChanged();
	}
    public void markThirdLevelChecked() {
        if (videoList == null||videoList.size()==0) {
            return;
        }
        // All third-level flags in every group and section are cleared before the selected one is
        // set.
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getOnelist() != null) {
                for (int j = 0; j < videoList.get(i).getOnelist().size(); j++) {
					if (videoList.get(i).getOnelist().get(j).getTwolist() != null) {
						for (int k = 0; k < videoList.get(i).getOnelist().get(j).getTwolist().size(); k++) {
							videoList.get(i).getOnelist().get(j).getTwolist().get(k).setIscheck(false);
						}
					}
                }
            }
        }

		ViewVideoAct.firstIndex=ViewVideoAct.selectedFirst;
		ViewVideoAct.secondIndex=ViewVideoAct.selectedSecond;
		ViewVideoAct.thirdIndex=ViewVideoAct.selectedThird;
        // This uses the three static indexes without bounds checks, so they must already be valid.
        videoList.get(ViewVideoAct.selectedFirst).getOnelist().get(ViewVideoAct.selectedSecond).getTwolist().get(ViewVideoAct.selectedThird).setIscheck(true);

        thirdLevelAdapter.notifyDataSetChanged();
    }

	@Override
	public void onGroupExpand(int i) {
		//收起除展开项和选中项以外的分组
		for (int j = 0; j < videoList.size(); j++) {
			// Group j stays open only if it is the group just expanded or the selected group. For
			// example, expanding 3 while selectedFirst is 1 collapses every group except 1 and 3.
			if (i != j && j!=ViewVideoAct.selectedFirst) {
				thirdLevelListView.collapseGroup(j);
			}
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
		// Returning false leaves child clicks to the list's default handling.
		return false;
	}

	/**
	 * Static accessors that the anonymous listeners use to reach the fragment's activity and list.
	 */
	public static ViewVideoAct getVideoActOf(ViewVideoListFragment f) {
	    return f.videoAct;
    }
	public static ArrayList getVideoListOf(ViewVideoListFragment f) {
	    return f.videoList;
    }

}
