// Stand-in for the Xiaomi push SDK's message (not served by any registry): what the vendor cloud
// sends, read by the app's receiver.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;

public class MiPushMessage implements Serializable {

    private final String messageId;
    private final String title;
    private final String description;
    private final String content;
    private final HashMap<String, String> extra;

    public MiPushMessage(String messageId, String title, String description, String content, HashMap<String, String> extra) {
        this.messageId = messageId;
        this.title = title;
        this.description = description;
        this.content = content;
        this.extra = extra;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public HashMap<String, String> getExtra() {
        return extra;
    }
}
