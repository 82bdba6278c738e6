/*
 * Checks how ReplayDrawDataCache hands stored strokes to a DrawCallback as a record's play time
 * and page change. Before each test the cache is reset, the record's strokes for the range 0 to
 * 3600 are fetched into it through ReplayDrawRangeRequest, and the fetch is marked finished; each
 * test then calls showDocDraw with a run of times and pages and compares the stroke ids the board
 * received, one list per board call, empty lists included.
 */
package com.bokecc.sdk.mobile.live.replay.draw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bokecc.sdk.mobile.live.api.request.RequestCallback;
import com.bokecc.sdk.mobile.live.doc.DrawCallback;
import com.bokecc.sdk.mobile.live.replay.request.ReplayDrawRangeRequest;
import com.bokecc.sdk.mobile.live.replay.request.ReplayRequestsTest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * A record's strokes fetched from the live platform's stand-in (draw range) and handed to the document board as the
 * record plays: only strokes of the page shown and due by the play time, each once; a seek back on the page, or a
 * return to a page, hands its due strokes over again.
 */
@RunWith(ReplayRequestsTest.PlatformRunner.class)
@Config(application = Application.class)
public class ReplayDrawTest {
    /**
     * Record id sent in the fetch parameters and in every showDocDraw call.
     */
    private static final String RECORD = "CCREC030101";

    /**
     * A Boolean rather than a boolean, so null means the fetch has not answered yet.
     */
    private Boolean fetched;
    private final List<List<String>> drawn = new ArrayList<>();
    /**
     * Keeps only the id of each stroke in the JSON array it is given; a parse error becomes an
     * AssertionError so bad board input fails the test.
     */
    private final DrawCallback board = (scene, drawArray) -> {
        List<String> ids = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(drawArray);
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getJSONObject(i).getString("id"));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        drawn.add(ids);
    };

    @Before
    public void fetchTheRecordsStrokes() throws Exception {
        // Cleared first so strokes or shown state left by an earlier test do not change what this
        // one sees.
        ReplayDrawDataCache.getInstance().reset();
        Map<String, String> params = new HashMap<>();
        params.put("userid", "CCACCOUNT01");
        params.put("roomid", "CC0A1B2C3D4E5F60");
        params.put("recordid", RECORD);
        new ReplayDrawRangeRequest(params, 0, 3600, new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean ok) {
                fetched = ok;
            }

            @Override
            public void onFailure(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        for (int i = 0; i < 250 && fetched == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Boolean.TRUE, fetched);
        // Marked finished only after the fetch's success is asserted, the state every test below
        // calls showDocDraw in.
        ReplayDrawDataCache.getInstance().markDrawRequestFinished();
    }

    @Test
    public void strokesOfThePageShownComeOnceWhenDue() {
        ReplayDrawDataCache cache = ReplayDrawDataCache.getInstance();
        // At 100 on page 1 the board gets w1 and w2; at 150 on the same page nothing new is due,
        // so it gets an empty list; page 2 at 350 gives w3 and at 420 only the newly due w4.
        cache.showDocDraw(board, "DOC0301", RECORD, 100, 1);
        cache.showDocDraw(board, "DOC0301", RECORD, 150, 1);
        cache.showDocDraw(board, "DOC0301", RECORD, 350, 2);
        cache.showDocDraw(board, "DOC0301", RECORD, 420, 2);

        assertEquals(List.of(List.of("w1", "w2"), List.of(), List.of("w3"), List.of("w4")), drawn);
    }

    @Test
    public void aSeekBackOrAReturnToAPageDrawsItsDueStrokesAgain() {
        ReplayDrawDataCache cache = ReplayDrawDataCache.getInstance();
        cache.showDocDraw(board, "DOC0301", RECORD, 100, 1);
        // Seeking back to 30 on page 1 redraws only w1, the one stroke due by then; the return to
        // page 1 at 360 redraws both w1 and w2.
        cache.showDocDraw(board, "DOC0301", RECORD, 30, 1);
        cache.showDocDraw(board, "DOC0301", RECORD, 350, 2);
        cache.showDocDraw(board, "DOC0301", RECORD, 360, 1);

        assertEquals(List.of(List.of("w1", "w2"), List.of("w1"), List.of("w3"), List.of("w1", "w2")), drawn);
    }

    @Test
    public void aPageWithoutStrokesOfItsOwnGetsThePageWideOnes() throws Exception {
        ReplayDrawDataCache cache = ReplayDrawDataCache.getInstance();
        // Adds a stroke g1 for the document with no page number of its own; page 3 has no strokes,
        // so at 250 the board gets g1 alone.
        cache.parseDrawArray(new JSONArray("[{\"id\":\"g1\",\"docId\":\"DOC0301\",\"time\":200,"
                + "\"data\":\"{\\\"type\\\":8}\"}]"));
        cache.showDocDraw(board, "DOC0301", RECORD, 250, 3);

        assertEquals(List.of(List.of("g1")), drawn);
    }
}
