package io.talvodex;

import android.content.Context;

import io.talvodex.utils.MiscUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance is created by init and read through getInstance, which returns null before
 * init.
 */
final class TalvodexSdk {
    private Context context;
    private ConfigResponse defaultConfig;

    ConfigResponse remoteConfig;
    ReadyListener readyListener;
    ConfigFetcher fetcher = null;

    private static TalvodexSdk instance = null;

    /**
     * Singleton method, call this to get your instance.
     */
    public static TalvodexSdk getInstance() {
        return instance;
    }

    /**
     * Creates the singleton instance if it doesn't exist yet.
     * it doesn't return the Sdk instance, use getInstance for that.
     * @param context must be the app's context, or any other context you wish to use for the sdk.
     */
    public static void init(Context context) {
        // Later init calls are ignored, so the first context passed is the one kept.
        if (instance == null) {
            synchronized (TalvodexSdk.class) {
                instance = new TalvodexSdk(context);
            }
        }
    }

    private TalvodexSdk(Context context) {

        this.context = context;

        // The built-in defaults are parsed before any fetch, so get can answer before the remote
        // config arrives.
        defaultConfig = new ConfigResponse(parseFallbackConfig());

        // Create the config fetcher
        String devKey = "YOUR_DEV_KEY";
        String appId = "YOUR_APP_ID";
        // The fetcher is created with the keys once; DefaultConfigCallback nulls it after the
        // first response.
        fetcher = new ConfigFetcher(context, devKey, appId);

        // Load the remote config
        fetchRemoteConfig();
    }

    private void fetchRemoteConfig() {
        DefaultConfigCallback callback = new DefaultConfigCallback(this);
        JSONObject body = buildUdidBody();

        fetcher.fetchConfig(body, callback);
    }


    /**
     * This method returns an Object value of the key you specify.
     * Need to cast the object manually.
     * No Generics invoked with this method.
     *
     * If Exception is caught, will return null instead of an object.
     *
     * @param key is the name of the key you're trying to fetch the value for.
     *            when you specify a key like "features.FirstFeature.variables[0].value"
     *            it will return the first value inside the variable array
     *
     * @return the value object which can be interpreted into primitive type or object.
     *
     */
    public Object get(String key) {
        // Remote values win; a key missing there falls back to the defaults, for example
        // "pollingInterval.android" gives 25000 until the server supplies its own.
        Object value = null;
        try {
            if(remoteConfig != null) {
                value = MiscUtils.getByPath(remoteConfig.config, key);
            }
            // A remote value of JSON null is not Java null, so it does not fall back.
            if(value == null && defaultConfig != null) {
                value = MiscUtils.getByPath(defaultConfig.config, key);
            }
        } catch (JSONException e) {}

        return value;
    }


    /**
     * This method returns an int value of the key you specify.
     *
     * @param key is the name of the key you're trying to fetch the value for.
     *            when you specify a key like "features.FirstFeature.variables[0].value"
     *            it will return the first value inside the variable array
     *
     * @return the value that is a number. will return 0 if not found.
     *
     */
    public int getInt(String key) {

        int value = 0;
        Object result = get(key);

        if (result != null) {
            if (result instanceof Number) {
                // Fractions are truncated, so 2.9 becomes 2.
                value = ((Number) result).intValue();
            } else if (result instanceof String) {
                // A non-numeric string throws NumberFormatException to the caller; a type other
                // than Number or String gives 0.
                value = Integer.parseInt((String) result);
            }
        }

        return value;
    }

    final void checkSdkVersion() {
        try {
            // Fetch the SDK version from the remote config
            String remoteSDKVersion = (String) MiscUtils.getByPath(remoteConfig.config, "SDKVersion.android");

            // Compare the local version to the remote one
            if (remoteSDKVersion != null) {
                int compareResult = MiscUtils.compareVersions(TalvodexSdk.SG_VERSION, remoteSDKVersion);
                // compareVersions returns only -1, 0 or 1, so these cases cover every result.
                switch (compareResult) {
                    case 0:
                        Logger.logBlock("TalvodexSDK is up-to-date.");
                        break;
                    case -1:
                        Logger.logBlock("Please update the TalvodexSDK to the latest version (" + remoteSDKVersion + ")");
                        break;
                    case 1:
                        Logger.logBlock("TalvodexSDK seems to be corrupt, clean build and redownload the dependency.");
                        Logger.debug("Talvodex local version is ahead of remote?! O_o");
                        break;
                }
            }
        } catch (JSONException e) { }
    }

    /*
    creates a body with the udid
     */
    private JSONObject buildUdidBody() {
        Map<String, Object> dataMap = new HashMap<>();

        // The udid persists across launches, so every fetch from this device sends the same id.
        dataMap.put("udid", MiscUtils.getOrCreateUdid(this.context));

        return new JSONObject(dataMap);
    }

    /**
     * The fallback embeds this value, so with only the defaults loaded the version check reports
     * up-to-date.
     */
    private static final String SG_VERSION = "0.4.0";
    /**
     * Keys are unquoted; org.json's parser accepts that leniently.
     */
    private static final String SG_FALLBACK_CONFIG = "{\n" +
            "   header: {\n" +
            "      statusCode: 200,\n" +
            "      statusMessage: \"OK\",\n" +
            "      trxId: \"3e49d546-06e4-d2dc-8104-2e9820b9ff06\"\n" +
            "   },\n" +
            "   response: {\n" +
            "      config: {\n" +
            "          SDKVersion: {\n" +
            "              android: \"" + SG_VERSION + "\",\n" +
            "              ios: \"0.3.7\"\n" +
            "          },\n" +
            "          pollingInterval: {\n" +
            "              android: 25000,\n" +
            "              ios: 10\n" +
            "          }\n" +
            "      },\n" +
            "      features: [],\n" +
            "      groups: []\n" +
            "   }\n" +
            "}";

    private JSONObject parseFallbackConfig() {
        JSONObject fallbackConfig = null;

        try {
            fallbackConfig = new JSONObject(SG_FALLBACK_CONFIG);
        } catch (JSONException e) {
            // A parse failure leaves the defaults null; get then checks the remote config alone.
            Logger.debug("Parsing fallback internal config failed: " + e);
        }

        return fallbackConfig;
    }

}
