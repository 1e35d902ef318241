/*
 * Holds the SDK's remote configuration as a process-wide singleton. init creates it once. The
 * constructor seeds a ConfigValueFetcher with a built-in fallback configuration and posts a single
 * config pull to the calling thread's Handler. When the pull succeeds, the fetcher's current
 * values move to its fallback slot and the new values replace them; the local SDK version is then
 * compared with the remote one, and the listener is told. All value getters read through the
 * fetcher, so they return fallback values until a pull succeeds.
 */
package io.talvodex;

import android.content.Context;
import android.os.Handler;

import io.talvodex.utils.Utilities;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class PrivateConfiguration {

    static private PrivateConfiguration instance = null;
    private NetworkController restClient = null;
    private ConfigResponse fallbackResponse;
    /**
     * Stays null until a pull succeeds, and alertSdkVersion runs only after it is set.
     */
    private ConfigResponse configResponse;
    private ConfigValueFetcher mValueFetcher;
    private PrivateConfigurationListener listener;
    private Context context;

    public static PrivateConfiguration sharedInstance() {
        return instance;
    }

    public static void init(Context context) {
        // Only the first call creates the instance; later calls keep it and ignore their context.
        if (instance == null) {
            synchronized (PrivateConfiguration.class) {
                instance = new PrivateConfiguration(context);
            }
        }
    }

    private PrivateConfiguration(Context context) {
        this.context = context;
        
        fallbackResponse = new ConfigResponse(fallbackResponseJSON());
        mValueFetcher = new ConfigValueFetcher(fallbackResponse.getConfigObj());
        mValueFetcher.useFallbackConfig = true;

        String devKey = "YOUR_TALVODEX_DEV_KEY";
        String appId = "YOUR_TALVODEX_APP_ID";
        restClient = new NetworkController(context, devKey, appId);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                pullConfig();
            }
        };

        // new Handler() binds to the calling thread's Looper, so init must run on a thread that
        // has one. Even with zero delay, the pull runs only after init returns, so a listener set
        // right after init sees the first update.
        Handler taskHandler = new Handler();
        taskHandler.postDelayed(task, 0);
    }

    public void setPrivateConfigListener(PrivateConfigurationListener listener) {
        this.listener = listener;
    }

    private void pullConfig() {
        restClient.getConfig(sdkRequestData(), new NetworkController.ConfigResponseListener() {
            @Override
            public void onConfigResponse(ConfigResponse confResp, NetworkError error) {
                // getConfig can pass a ConfigResponse together with an error, so all three checks
                // are needed. On any failure the fetcher keeps its current values.
                if (error == null && confResp != null && !confResp.containsError()) {
                    configResponse = confResp;
                    mValueFetcher.fallbackConfig = mValueFetcher.config;
                    mValueFetcher.config = configResponse.getConfigObj();

                    alertSdkVersion();

                    if (listener != null) {
                        listener.onConfigurationUpdate();
                    }
                }
                // Cleared after the first response, whether it succeeded or failed. pullConfig is
                // scheduled only from the constructor, so each instance pulls once.
                restClient = null;
            }
        });
    }

    public String getString(String keypath) {
        String retval = null;
        Object configVal = getConfigValue(keypath, null);
        // A value of any other type, such as a number, gives null.
        if (configVal != null && configVal instanceof String) {
            retval = (String)configVal;
        }

        return retval;
    }

    public int getInteger(String keypath) {
        int retval = 0;

        Object configVal = getConfigValue(keypath, null);

        // A number is truncated by intValue, so 2.9 gives 2. A string such as "25000" is parsed,
        // but a non-numeric string makes parseInt throw NumberFormatException. A missing value
        // gives 0.
        if (configVal != null) {
            if (configVal instanceof Number) {
                retval = ((Number) configVal).intValue();
            }
            else if (configVal instanceof String) {
                retval = Integer.parseInt((String) configVal);
            }
        }

        return retval;
    }

    public Object getConfigValue(String keyPath, Object fallbackValue) {
        return mValueFetcher.getConfigValue(keyPath, fallbackValue);
    }

    /**
     * @see ConfigValueFetcher#getFeatureFlag(String, boolean)
     * @param keyPath
     * @param fallbackFlag
     * @return
     */
    public boolean getFeatureFlag(String keyPath, boolean fallbackFlag) {
        return mValueFetcher.getFeatureFlag(keyPath, fallbackFlag);
    }

    private void alertSdkVersion() {
        try {
            // A JSONException from this lookup is swallowed below, so it only skips the version
            // notice.
            String remoteVersion = (String) Utilities.drillJSONObject(configResponse.getConfigJsonObject(), "SDKVersion.android");
            if (remoteVersion != null) {
                String currentVersion = "0.5.1";
                // Any result other than 0, -1 or 1 logs nothing.
                switch (Utilities.compareVersionStrings(currentVersion, remoteVersion)) {
                    case 0:
                        // Up-to-date
                        Logger.log(LogLevel.VERBOSE, "TalvodexSDK is up-to-date.");
                        break;

                    case -1:
                        // Local version is behind remote
                        Logger.log(LogLevel.WARNING, "Please update the TalvodexSDK to the latest version (" + remoteVersion + ")");
                        break;

                    case 1:
                        // Local version is ahead of remote?!
                        Logger.log(LogLevel.ERROR, "TalvodexSDK version is unknown, clean build and redownload the dependency.");
                        Logger.debug("Talvodex local version is ahead of remote?! O_o");
                        break;
                }
            }
        }
        catch (JSONException e) {

        }
    }

    /**
     * Builds a body shaped like {udid, userContext: {applicationName, applicationId = package
     * name, sdkVersion}}; the nested map becomes a nested JSON object.
     */
    private JSONObject sdkRequestData() {
        HashMap<String, Object> userContext = new HashMap<>();
        userContext.put("applicationName", Utilities.getAppName(context));
        userContext.put("applicationId", context.getPackageName());
        userContext.put("sdkVersion", "0.5.1");

        HashMap<String, Object> data = new HashMap<>();
        data.put("udid", Utilities.udidFromPrefs(context));
        data.put("userContext", userContext);

        return new JSONObject(data);
    }

    private JSONObject fallbackResponseJSON() {
        JSONObject retval = null;
        // org.json accepts the unquoted keys used here.
        String jsonStr = "{" +
                "   header: {" +
                "      statusCode: 200," +
                "      statusMessage: \"OK\"," +
                "      trxId: \"3e49d546-06e4-d2dc-8104-2e9820b9ff06\"" +
                "   }," +
                "   response: {" +
                "      config: {" +
                "          SDKVersion: {" +
                "              android: \"0.5.1\"," +
                "              ios: \"0.4.4\"" +
                "          }," +
                "          pollingInterval: {" +
                "              android: 25000," +
                "              ios: 10" +
                "          }" +
                "      }," +
                "      features: [ " +
                "          { " +
                "               \"key\": \"GET-CONFIG-V2\"," +
                "               \"enabled\": true}" +
                "       ]," +
                "      groups: []" +
                "   }" +
                "}";

        try {
            retval = new JSONObject(jsonStr);
        }
        catch (JSONException e) {
            // On a parse failure this returns null and logs only a debug line.
            Logger.debug("Parsing fallback internal config failed: " + e);
        }

        return retval;
    }



    /**
     * Called from the pull callback once the new config is in place, so the getters already return
     * the new values.
     */
    public interface PrivateConfigurationListener {
        void onConfigurationUpdate();
    }
}
