/*
 * Wraps one feature object, copying its "enabled" flag and "key" string at construction with
 * org.json's opt getters, so missing entries fall back to defaults rather than throwing.
 */
package io.talvodex;

import org.json.JSONObject;

class CFGFeature extends BaseModel {
    private boolean mIsEnabled;
    private String mKey;

    private final String ENABLED_KEY = "enabled";
    private final String KEY_KEY = "key";

    public CFGFeature(JSONObject json) {
        mIsEnabled = json.optBoolean(ENABLED_KEY);
        mKey = json.optString(KEY_KEY);
    }

    public boolean isEnabled() { return mIsEnabled; }
    public String getKey() { return mKey; }
}
