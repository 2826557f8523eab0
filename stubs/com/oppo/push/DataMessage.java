// Stand-in for the OPPO push SDK's pass-through message (not served by any registry): id, title
// and content.
package com.oppo.push;

import java.io.Serializable;

public class DataMessage implements Serializable {

    private final String messageId;
    private final String title;
    private final String content;

    public DataMessage(String messageId, String title, String content) {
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
