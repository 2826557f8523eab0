// Stand-in for the vivo push SDK's notification message (not served by any registry): id, title,
// content and the custom key-values.
package com.vivo.push;

import java.io.Serializable;
import java.util.HashMap;

public class NotificationMessage implements Serializable {

    private final String msgId;
    private final String title;
    private final String content;
    private final HashMap<String, String> params;

    public NotificationMessage(String msgId, String title, String content, HashMap<String, String> params) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.params = params;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public HashMap<String, String> getParams() {
        return params;
    }
}
