/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONObject;

/** The room's layout template: which panes (chat, Q&A, document) it has. */
public class TemplateInfo {
    private String type;
    private String name;
    private String chatView;
    private String qaView;
    private String pdfView;

    public TemplateInfo() {
    }

    public TemplateInfo(JSONObject json) {
        type = json.optString("type");
        name = json.optString("name");
        chatView = json.optString("chatView");
        qaView = json.optString("qaView");
        pdfView = json.optString("pdfView");
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getQaView() {
        return qaView;
    }

    public boolean hasChat() {
        return "1".equals(chatView);
    }

    public boolean hasQa() {
        return "1".equals(qaView);
    }

    public boolean hasDoc() {
        return "1".equals(pdfView);
    }
}
