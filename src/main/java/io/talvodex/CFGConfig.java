/*
 * Holds a config JSON object and a features array. They are built either from one response object
 * that holds both under "config" and "features", or from the two parts passed separately. A
 * features array made of JSON objects is turned into an array of CFGFeature instances; any other
 * array is kept as it is.
 */
package io.talvodex;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A wrapper for the "config" and "features" keys from the config response.
 */
class CFGConfig extends BaseModel {
    private JSONObject mConfig;
    private JSONArray mFeaturesArray;

    private final String CONFIG_KEY = "config";
    private final String FEATURES_KEY = "features";

    /**
     * A null json leaves both fields null, and a missing key also yields null, because
     * parseFeaturesArray returns null for a null array.
     */
    public CFGConfig(JSONObject json) {
        if (json != null) {
            mConfig = json.optJSONObject(CONFIG_KEY);
            mFeaturesArray = parseFeaturesArray(json.optJSONArray(FEATURES_KEY));
        }
    }

    public CFGConfig(JSONObject config, JSONArray featuresArray) {
        if (config != null) {
            mConfig = config;
        }

        if (featuresArray != null) {
            mFeaturesArray = parseFeaturesArray(featuresArray);
        }
    }

    /**
     * Returns null for a null or empty array. If any element is not a JSONObject, the loop stops
     * and the input array itself is returned, so the result never mixes converted and raw entries;
     * for example, [{...}, "a"] yields the original array.
     */
    public JSONArray parseFeaturesArray(JSONArray featuresArray) {
        JSONArray retval = null;

        if (featuresArray != null && featuresArray.length() > 0) {
            retval = new JSONArray();
            for (int i = 0; i < featuresArray.length(); i++) {
                Object featureObj = featuresArray.opt(i);
                if (featureObj != null && featureObj instanceof JSONObject) {
                    CFGFeature feature = new CFGFeature((JSONObject) featureObj);
                    retval.put(feature);
                } else {
                    // Not a list of feature objects; keep the array as it is.
                    retval = featuresArray;
                    break;
                }
            }
        }

        return retval;
    }

    public JSONObject getConfig() { return mConfig; }

    public JSONArray getFeatures() { return mFeaturesArray; }
}
