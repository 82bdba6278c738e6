/*
 * Parses a replay's meta JSON text into a URL prefix, a draw rule and six lists of chunks (chat,
 * qa, broadcast, page, animation, practice). Each chunk names a file plus a start and an end
 * value. Each list section is parsed on its own, and its errors are logged and swallowed, so one
 * bad section does not stop the others. The top-level text and the draw section are parsed
 * strictly and throw. The lists start empty and only grow by appending, so the getters return
 * non-null lists unless a setter stores null.
 */
package com.bokecc.sdk.mobile.live.parse.info;

import com.bokecc.sdk.mobile.live.logging.ELog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplayMetaData {

    /**
     * Tag passed to ELog with the parse failure messages below.
     */
    private static final String TAG = "c";
    private DrawRule drawRule;
    private String prefix;

    private List<ReplayChunk> chats = new ArrayList<>();

    private List<ReplayChunk> questions = new ArrayList<>();
    private List<ReplayChunk> broadcasts = new ArrayList<>();
    private List<ReplayChunk> animations = new ArrayList<>();
    private List<ReplayChunk> practices = new ArrayList<>();
    private List<ReplayChunk> pages = new ArrayList<>();

    /**
     * parseChunk fills start, end and filename. url is never assigned in this class.
     */
    public static class ReplayChunk{
        public int start, end;
        public String filename, url;
    }

    /**
     * count keeps its default of 0 when the draw section has no count key. moduleName and
     * globalName stay null when their keys are missing.
     */
    public static class DrawRule{
        public String moduleName, globalName;
        public int count = 0;
    }

    /**
     * Leaves prefix and drawRule null and all six lists empty.
     */
    public ReplayMetaData() {
    }

    public List<ReplayChunk> getBroadcasts() {
        return broadcasts;
    }

    public List<ReplayChunk> getChats() {
        return chats;
    }

    public void setBroadcasts(List<ReplayChunk> broadcasts) {
        this.broadcasts = broadcasts;
    }

    public List<ReplayChunk> getPages() {
        return pages;
    }

    public void setPages(List<ReplayChunk> pages) {
        this.pages = pages;
    }

    public void setChats(List<ReplayChunk> chats) {
        this.chats = chats;
    }

    public DrawRule getDrawRule() {
        return drawRule;
    }

    public void setPractices(List<ReplayChunk> practices) {
        this.practices = practices;
    }

    public List<ReplayChunk> getPractices() {
        return practices;
    }

    public void setQuestions(List<ReplayChunk> questions) {
        this.questions = questions;
    }

    public String getPrefix() {
        return prefix;
    }

    public List<ReplayChunk> getQuestions() {
        return questions;
    }

    /**
     * new JSONObject throws on malformed text, so no object is built. prefix stays null when its
     * key is absent.
     */
    public ReplayMetaData(String jsonStr) throws JSONException {
        JSONObject rule = new JSONObject(jsonStr);
        // prefix
        if (rule.has("prefix")) {
            prefix = rule.getString("prefix");
        }

        if(rule.has("chat")) {
            // parsedChunks stays null only when getJSONArray fails. Once the list exists, a
            // failure partway through keeps the chunks already parsed. For example, in three
            // entries where the second lacks end, only the first is appended and the error is
            // logged.
            List<ReplayChunk> parsedChunks = null;
            try {
                JSONArray jsonArray = rule.getJSONArray("chat");
                parsedChunks = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i ++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    parsedChunks.add(parseChunk(jsonObject));
                }
            } catch (JSONException e){
                ELog.e(TAG, "chats get failed:" + e.toString());
            }
            if(parsedChunks != null) chats.addAll(parsedChunks);
        }

        if(rule.has("qa")) {
            // Same pattern as chat: partial results survive a mid-array failure, and a qa value
            // that is not an array adds nothing.
            List<ReplayChunk> parsedChunks = null;
            try {
                JSONArray jsonArray = rule.getJSONArray("qa");
                parsedChunks = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i ++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    parsedChunks.add(parseChunk(jsonObject));
                }
            } catch (JSONException e){
                ELog.e(TAG, "questions get failed:" + e.toString());
            }
            if(parsedChunks != null) questions.addAll(parsedChunks);
        }

        if(rule.has("broadcast")) {
            List<ReplayChunk> parsedChunks = null;
            try {
                JSONArray jsonArray = rule.getJSONArray("broadcast");
                parsedChunks = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i ++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    parsedChunks.add(parseChunk(jsonObject));
                }
            } catch (JSONException e){
                ELog.e(TAG, "broadcasts get failed:" + e.toString());
            }
            if(parsedChunks != null) broadcasts.addAll(parsedChunks);
        }

        if(rule.has("page")) {
            // Page chunks follow the same partial-result rule and are appended to pages.
            List<ReplayChunk> parsedChunks = null;
            try {
                JSONArray jsonArray = rule.getJSONArray("page");
                parsedChunks = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i ++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    parsedChunks.add(parseChunk(jsonObject));
                }
            } catch(JSONException e){
                ELog.e(TAG, "broadcasts get failed:" + e.toString());
            }
            if(parsedChunks != null) pages.addAll(parsedChunks);
        }

        if(rule.has("animation")) {
            List<ReplayChunk> parsedChunks = null;
            try {
                JSONArray jsonArray = rule.getJSONArray("animation");
                parsedChunks = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i ++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    parsedChunks.add(parseChunk(jsonObject));
                }
            } catch (JSONException e){
                ELog.e(TAG, "animations get failed:" + e.toString());
            }
            if(parsedChunks != null) animations.addAll(parsedChunks);
        }

        // The draw section has no try block. A draw value that is not an object, or a module,
        // global or count of the wrong type, throws out of the constructor.
        if(rule.has("draw")){
            JSONObject jsonObject = rule.getJSONObject("draw");
            DrawRule drawRule = new DrawRule();
            if(jsonObject.has("module")) {
                drawRule.moduleName = jsonObject.getString("module");
            }
            if(jsonObject.has("global")){
                drawRule.globalName = jsonObject.getString("global");
            }
            if(jsonObject.has("count")){
                drawRule.count = jsonObject.getInt("count");
            }
            this.drawRule = drawRule;

        }


        if(rule.has("practice")){
            // Practice entries use the same chunk format and partial-result rule as the other
            // lists.
            List<ReplayChunk> parsedChunks = null;
            try {
                JSONArray jsonArray = rule.getJSONArray("practice");
                parsedChunks = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i ++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    parsedChunks.add(parseChunk(jsonObject));
                }
            } catch (JSONException e){
                ELog.e(TAG, "animations get failed:" + e.toString());
            }
            if(parsedChunks != null) practices.addAll(parsedChunks);
        }
    }

    public void setDrawRule(DrawRule drawRule) {
        this.drawRule = drawRule;
    }

    public List<ReplayChunk> getAnimations() {
        return animations;
    }

    public void setAnimations(List<ReplayChunk> animations) {
        this.animations = animations;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Reads start, end and filename with strict getters, so a missing key throws JSONException to
     * the caller; the list sections catch it there.
     */
    public static ReplayChunk parseChunk(JSONObject jsonObject) throws JSONException {
        ReplayChunk chunk = new ReplayChunk();
        chunk.start = jsonObject.getInt("start");
        chunk.end = jsonObject.getInt("end");
        chunk.filename = jsonObject.getString("filename");
        return chunk;
    }

    @Override
    public String toString() {
        // Prints only the prefix, the list sizes and the draw count. A null list shows as 0 and a
        // missing draw rule as null.
        return "CCRePlayMetaDataRule{" +
                "\nprefix='" + prefix + '\'' +
                "\nchats=" + (chats == null ? "0" : chats.size()) +
                "questions=" + (questions == null ? "0" : questions.size()) +
                "\nbroadcasts=" + (broadcasts == null ? "0" : broadcasts.size()) +
                "\nanimations=" + (animations == null ? "0" : animations.size()) +
                "\npractices=" + (practices == null ? "0" : practices.size()) +
                "\npages=" + (pages == null ? "0" : pages.size()) +
                "\ndraws=" + (drawRule == null ? "null" : drawRule.count) +
                "\n" + '}';
    }
}
