/*
 * Keeps replay draw records in two groups: page-wide draws in a flat list and per-page draws in a
 * map keyed by page number. Callers fill it through the add methods and read a page with
 * getPageDraws or getDraws, which merge that page's draws with all page-wide ones and sort them by
 * time. Every read builds a new list, so callers may remove items from the result without touching
 * the store. clear empties both groups, and the add methods recreate whatever they need.
 */
package com.bokecc.sdk.mobile.live.replay.draw;

import android.util.SparseArray;

import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

@Deprecated
public class DrawDataStore {

    private static final String TAG = "DrawDataStore";

    private List<ReplayDrawData> allDraws;
    /**
     * Maps a page number to that page's draws; each list is a LinkedList created on the first draw
     * for its page.
     */
    private SparseArray<List<ReplayDrawData>> pageDraws = new SparseArray<>();

    public void addDraw(ReplayDrawData replayDrawData) {
        if(allDraws == null){
            allDraws = new ArrayList<>();
        }
        allDraws.add(replayDrawData);
    }

    public void addPageDraw(ReplayDrawData replayDrawData) {
        if(pageDraws == null){
            pageDraws = new SparseArray<>();
        }
        List<ReplayDrawData> pageDraw = pageDraws.get(replayDrawData.getPageNum());
        if(pageDraw == null){
            pageDraw = new LinkedList<>();
            pageDraws.put(replayDrawData.getPageNum(),pageDraw);
        }
        pageDraw.add(replayDrawData);
    }

    /**
     * Files the draw under its page number the same way addPageDraw does.
     */
    public void addPageDrawInternal(ReplayDrawData replayDrawData,boolean order) {
        if(pageDraws == null){
            pageDraws = new SparseArray<>();
        }
        List<ReplayDrawData> pageDraw = pageDraws.get(replayDrawData.getPageNum());
        if(pageDraw == null){
            pageDraw = new LinkedList<>();
            pageDraws.put(replayDrawData.getPageNum(),pageDraw);
        }
        pageDraw.add(replayDrawData);
    }

    public List<ReplayDrawData> getPageDraws(int pageNum){
        if(pageDraws == null){
            return new LinkedList<>();
        }
        List<ReplayDrawData> replayDrawData = pageDraws.get(pageNum);
        // A page with no draws of its own still gets the page-wide draws.
        if(replayDrawData == null){
            replayDrawData = new LinkedList<>();
        }
        List<ReplayDrawData> drawData = new LinkedList<>(replayDrawData);
        if(allDraws != null && allDraws.size() > 0){
            drawData.addAll(allDraws);
        }

        // Sorts ascending by time; the sort is stable, so at equal times page draws stay ahead of
        // page-wide ones. For example, page draws at 5 and 9 plus a page-wide draw at 7 come back
        // as 5, 7, 9.
        Collections.sort(drawData, new Comparator<ReplayDrawData>() {
            @Override
            public int compare(ReplayDrawData lhs, ReplayDrawData rhs) {
                return lhs.time - rhs.time;
            }
        });

        return drawData;
    }

    public void clear(){
        if(pageDraws != null){
            pageDraws.clear();
        }
        if(allDraws != null){
            allDraws.clear();
            // Dropping the list lets addDraw start a fresh one.
            allDraws = null;
        }
    }

    public List<ReplayDrawData> getDraws(int pageNum) {
        return getPageDraws(pageNum);
    }
}
