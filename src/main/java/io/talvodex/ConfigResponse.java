package io.talvodex;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import io.talvodex.utils.JsonUtils;
import io.talvodex.utils.MiscUtils;

/**
 * Parsed from server JSON. Only header, configMap and features survive serialization, because
 * config is transient.
 */
class ConfigResponse extends TalvodexModel {

    /**
     * Header of the response.
     */
    public ResponseHeader header = null;

    /**
     * The config as a map
     */
    public HashMap<String,Object> configMap = null;

    /**
     * The config object of the response
     */
    public transient JSONObject config = null;

    /**
     * Contains list of features
     */
    public ArrayList<String> features = null;

    /**
     * Constructor
     */
    public ConfigResponse(JSONObject data) {

        // Quit if we have no data
        if (data == null) {
            // A null payload leaves every field null.
            return;
        }

        // Populate header
        if (data.isNull("header")) {
            header = null;
        }
        else {
            header = new ResponseHeader(data.optJSONObject("header"));
        }

        if (!data.isNull("response")) {

            // Populate config
            JSONObject response = data.optJSONObject("response");
            // optJSONObject gives null when "config" is missing or not an object; configMap then
            // stays null.
            config = response.optJSONObject("config");

            // Populate features list
            JSONArray featuresArray = response.optJSONArray("features");
            if (featuresArray != null) {
                features = MiscUtils.toStringList(featuresArray);
            }

            // Populate configMap
            if (config != null) {
                try {
                    // A conversion failure is only logged. config is set while configMap stays
                    // null.
                    configMap = (HashMap<String, Object>) JsonUtils.toMap(config);
                } catch (Exception e) {
                    Logger.logError("Failed to convert config to HashMap: " + e.toString());
                }
            }
        }
    }

    public boolean isValid() {
        return header != null && header.getInternalError() == null;
    }

}
