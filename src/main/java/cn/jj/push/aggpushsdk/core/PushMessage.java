/*
 * Holds one push message's fields and writes them out as JSON. The constructor sets type to "0"
 * and the other text fields to empty strings. Extra key-value data comes in either as a JSON
 * string (parseSelfDefineKv) or as a map (fromMap), and both also read EnterByPush from it.
 */
package cn.jj.push.aggpushsdk.core;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {
    public PushMessage() {
        type = "0";
        id="";
        title="";
        content="";
        selfDefineContent="";
        selfDefineKv="";
    }
    /**
     * Returns null until parseSelfDefineKv or fromMap has run.
     */
    public String getEnterByPush() {
        return enterByPush;
    }

    public void setType(String type) {
        this.type=type;
    }
    public void setId(String id) {
        this.id=id;
    }
    public void setTitle(String title) {
        this.title=title;
    }
    public void setContent(String content) {
        this.content=content;
    }
    public void setSelfDefineContent(String selfDefineContent) {
        this.selfDefineContent=selfDefineContent;
    }

    /**
     * The raw string is kept even when it is not valid JSON, and then enterByPush keeps its old
     * value. Valid JSON without EnterByPush sets it to an empty string.
     */
    public void parseSelfDefineKv(String selfDefineKV) {
        if(null==selfDefineKV) {
            return;
        }
        this.selfDefineKv=selfDefineKV;
        JSONObject jSonObj;
        try {
            jSonObj = new JSONObject(selfDefineKV);

            enterByPush = jSonObj.optString("EnterByPush", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void fromMap(Map<String,String> kvs)
    {
        if(kvs==null)
            return;
        // Unlike parseSelfDefineKv, a missing key gives null here. Example: the map
        // {EnterByPush=1} sets enterByPush to "1" and is stored as {"EnterByPush":"1"}.
        enterByPush = kvs.get("EnterByPush");

        JSONObject jSonObj = new JSONObject(kvs);
        selfDefineKv=jSonObj.toString();
    }
    /**
     * enterByPush is not in the output; it is only available through getEnterByPush.
     */
    @Override
    public String toString() {
        JSONObject jSonObj = new JSONObject();
        try {
            jSonObj.put("type",type);
            jSonObj.put("id",id);
            jSonObj.put("title",title);
            jSonObj.put("content",content);
            jSonObj.put("selfDefineContent",selfDefineContent);
            jSonObj.put("selfDefineKV",selfDefineKv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSonObj.toString();
    }

    private String type;
    private String id;
    private String title;
    private String content;
    private String selfDefineContent;
    private String selfDefineKv;
    private String enterByPush;
}
