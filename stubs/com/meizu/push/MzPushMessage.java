// Stand-in for the Meizu push SDK's notification message (not served by any registry): title,
// content and the custom key-values as JSON text.
package com.meizu.push;

import java.io.Serializable;

public class MzPushMessage implements Serializable {

    private final String title;
    private final String content;
    private final String selfDefineContentString;

    public MzPushMessage(String title, String content, String selfDefineContentString) {
        this.title = title;
        this.content = content;
        this.selfDefineContentString = selfDefineContentString;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSelfDefineContentString() {
        return selfDefineContentString;
    }
}
