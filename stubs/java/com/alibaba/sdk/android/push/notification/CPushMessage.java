/*
 * Stand-in for the push SDK: a pass-through message (push type 2).
 */
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {
    private final String messageId;
    private final String title;
    private final String content;

    CPushMessage(String messageId, String title, String content) {
        this.messageId = messageId;
        this.title = title;
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
