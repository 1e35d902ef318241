package io.talvodex;

import io.talvodex.utils.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up config values and feature flags in the primary config. It consults fallbackConfig only
 * when useFallbackConfig is set.
 */
class ConfigValueFetcher {
    public boolean useFallbackConfig = false;

    /**
     * The primary config object.
     */
    public CFGConfig config = null;

    /**
     * The fallback config object.
     */
    public CFGConfig fallbackConfig = null;

    public ConfigValueFetcher() {
    }

    public ConfigValueFetcher(CFGConfig config) {
        this.config = config;
    }

    /**
     * Retrieve a config value for a specific key path within the talvodex data.
     *
     * @param keyPath A string of keys delimited by periods that make up a path into the config dictionary.
     * @param fallbackValue The fallback value to return incase nothing can be found.
     * @return The value for the config key path.
     */
    public Object getConfigValue(String keyPath, Object fallbackValue) {
        // With no primary config, or one lacking a "config" object, this returns null rather than
        // fallbackValue. The fallback config is not consulted in either case.
        if (config == null) {
            return null;
        }

        JSONObject configObj = config.getConfig();
        Object retval = null;

        if (configObj != null) {
            try {
                retval = Utilities.drillJSONObject(configObj, keyPath);

                // The fallback config is read only when the primary lookup gave null and
                // useFallbackConfig is true.
                boolean attemptFallback = retval == null && useFallbackConfig;
                if (attemptFallback && fallbackConfig != null && fallbackConfig.getConfig() != null) {
                    retval = Utilities.drillJSONObject(fallbackConfig.getConfig(), keyPath);
                }
            } catch (JSONException e) {
                // After a JSONException, retval keeps whatever was found before the throw, so
                // fallbackValue applies if nothing was.
                Logger.logError("Failed to fetch value for \"" + keyPath + "\"");
            }

            if (retval== null) {
                retval = fallbackValue;
            }
        }

        return retval;
    }

    /**
     * Retrieve the flag of a feature within the feature list.
     *
     * @param key The key of the feature.
     * @param fallbackFlag The fallback value to return incase nothing can be found.
     * @return The flag for the feature key.
     */
    public boolean getFeatureFlag(String key, boolean fallbackFlag) {
        if (key == null) {
            return fallbackFlag;
        }

        // The primary config wins whenever it contains the key. A feature found there but disabled
        // does not fall through to the fallback config.
        FeatureLookupResult result = getFeatureFlag(config, key, fallbackFlag);
        if (!result.found && useFallbackConfig) {
            result =  getFeatureFlag(fallbackConfig, key, fallbackFlag);
        }

        return result.flag;
    }

    private FeatureLookupResult getFeatureFlag(CFGConfig config, String key, boolean fallback) {
        FeatureLookupResult retval = new FeatureLookupResult(false, fallback);
        if (config == null) {
            return retval;
        }

        JSONArray features = config.getFeatures();

        if (features != null) {
            // The first matching entry decides. A bare String key means enabled, while a
            // CFGFeature supplies its own enabled flag.
            for(int i = 0; i < features.length(); i++) {
                Object obj = features.opt(i);
                if (obj != null) {
                    // The array may contain either a list of feature
                    // keys or it maybe the CFGFeature object.
                    // We support both features look-up versions.
                    if (obj instanceof String && obj.equals(key)) {
                        retval.flag = true;
                        retval.found = true;
                        break;
                    } else if (obj instanceof CFGFeature && ((CFGFeature) obj).getKey().equals(key)) {
                        retval.flag = ((CFGFeature) obj).isEnabled();
                        retval.found = true;
                        break;
                    }
                }
            }
        }

        return retval;

    }

    /**
     * found tells "key absent" apart from "key present but disabled", since flag alone holds the
     * fallback value in both cases.
     */
    private class FeatureLookupResult {
        public boolean found = false;
        public boolean flag;

        public FeatureLookupResult(boolean found, boolean flag) {
            this.found = found;
            this.flag = flag;
        }
    }
}
