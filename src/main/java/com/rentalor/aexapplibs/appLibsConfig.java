/*
 * Holds a JSON object of properties that is loaded from and saved to the userinfo parameter
 * through a new appLibsService built from the stored context, and copied key by key into or out of
 * other JSON objects.
 */
package com.rentalor.aexapplibs;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class appLibsConfig {
    protected Context mContext = null;
    public JSONObject propertys = new JSONObject();

    public appLibsConfig(Context ctx) {
        mContext = ctx;
    }

    public void setContext(Context ctx) {
        mContext = ctx;
    }

    public boolean loadFromUserInfo() {
        boolean ret = false;
        appLibsService als = new appLibsService(mContext);
        // Reads userinfo only when both bits 0x10 and 0x20 of flag0 are set: 0x31 & 0x30 gives
        // 0x30 and passes, while 0x10 & 0x30 does not. Returns true only when the parse yields at
        // least one key; on a parse error propertys keeps its previous contents.
        if ((als.get_flag0() & 0x30) == 0x30) {
            String userinfo = als.getUserInfo();
            try {
                propertys = new JSONObject(userinfo);
                ret = propertys.length() > 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    public void mergeFrom(JSONObject obj) {
        int i = 0;
        // Copies each top-level key of obj into propertys, replacing any existing value under the
        // same key; applyTo below does the same in the other direction.
        for(i = 0; i < obj.length(); i++ ) {
            String key = obj.names().optString(i);
            Object value = obj.opt(key);
            try {
                propertys.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    public void applyTo(JSONObject obj) {
        int i = 0;
        for(i = 0; i < propertys.length(); i++ ) {
            String key = propertys.names().optString(i);
            Object value = propertys.opt(key);
            try {
                obj.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    public void loadFromServer(String url) {
        loadFromUserInfo();
    }
    public boolean saveToUserInfo() {
        boolean ret = false;
        appLibsService als = new appLibsService(mContext);
        als.setUserInfo(propertys.toString());
        ret = true;
        return ret;
    }
    public boolean saveDefaultUserInfo() {
        boolean ret = false;
        return ret;
    }
    public boolean createDefaultProperty() {
        boolean ret = false;
        return ret;
    }

}
