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
    private String description;
    private String status;

    public TemplateInfo() {
    }

    public TemplateInfo(JSONObject json) {
        type = json.optString("type");
        name = json.optString("name");
        chatView = json.optString("chatView");
        qaView = json.optString("qaView");
        pdfView = json.optString("pdfView");
        description = json.optString("desc");
        status = json.optString("status");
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

    public String getChatView() {
        return chatView;
    }

    public String getPdfView() {
        return pdfView;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChatView(String chatView) {
        this.chatView = chatView;
    }

    public void setQaView(String qaView) {
        this.qaView = qaView;
    }

    public void setPdfView(String pdfView) {
        this.pdfView = pdfView;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** One name/value of a downloaded record's template file (the names the platform's JSON uses). */
    public void parse(String name, String value) {
        switch (name) {
            case "type": type = value; break;
            case "name": this.name = value; break;
            case "chatView": chatView = value; break;
            case "qaView": qaView = value; break;
            case "pdfView": pdfView = value; break;
            case "desc": description = value; break;
            case "status": status = value; break;
            default: break;
        }
    }
}
