/*
 * Stand-in for a class of the Baidu ad SDK, which cannot be reached here and is not rebuilt; only
 * the members that the app's copy of the SDK (src/main/java/com/baidu/appx) calls. Reads the
 * fields of the ad's JSON object.
 */
package com.baidu.appx.ad2;

import org.json.JSONObject;

public class JsonEntity {

    public JSONObject json;
    public int validMark;

    public JsonEntity(JSONObject json) {
        this.json = json;
    }

    public String getString(String key) {
        return json.optString(key, "");
    }

    public int getInt(String key) {
        return json.optInt(key);
    }

    public long getLong(String key) {
        return json.optLong(key);
    }

    public boolean getBoolean(String key) {
        return json.optBoolean(key);
    }
}
