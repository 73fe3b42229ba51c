/*
 * Keeps one notice as four string fields behind getters and setters that store and return values
 * unchanged.
 */
package com.garvelor.patient.bean;

/**
 * A system notice (系统通知).
 */
public class TzItem {

    private String content;
    private String coverImage;
    /**
     * msgTime is plain text, and no date parsing or formatting happens here.
     */
    private String msgTime;
    private String title;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
