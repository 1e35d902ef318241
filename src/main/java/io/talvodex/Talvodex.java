package io.talvodex;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import io.talvodex.utils.MiscUtils;

/**
 * Process-wide singleton. Only init creates it, so sharedInstance returns null until init has been
 * called.
 */
public final class Talvodex {

    /**
     * The current SDK version number.
     */
    public final static String SDK_VERSION = "0.4.0";

    /**
     * Set once by the first init call that passes the null checks. Later init calls are ignored,
     * even with other keys or another listener.
     */
    private static Talvodex mInstance = null;

    /**
     * The application context, an instance of android.App.Application
     */
    private Context mContext = null;

    /**
     * Developer Key as issued by Talvodex
     */
    String mDevKey = null;

    /**
     * Application ID as issued by Talvodex
     */
    String mAppId = null;

    /**
     * Manages almost all communications & network requests to the Talvodex servers.
     */
    private ConfigFetcher mConfigFetcher = null;

    /**
     * Manages most of the device and user data that Talvodex uses to handle users correctly.
     */
    TalvodexDataController mTalvodexDataController = null;

    /**
     * The response object from the last config fetch to be deemed 'active'. When mState is
     * ConfigLoadedFromStorage, this is the config loaded from file. At other times, this is the active
     * response that was used to return config values.
     */
    ConfigResponse mActiveTalvodexConfigResponse;

    /**
     * The most recent successful response from the server.
     */
    ConfigResponse mLatestTalvodexConfigResponse;

    /**
     * Boolean indicating whether dynamic refresh is enabled,
     */
    private boolean mDynamicallyRefreshConfig = false;

    /**
     * The application-wide callback listener that receives all responses.
     */
    private TalvodexListener mListener;

    /**
     * The single call callback listener that receives only the single call's response.
     */
    private TalvodexListener mTempListener;

    /**
     * The status of Talvodex and its communication with the server.
     */
    LoadState mState;

    /**
     * A new Timer is built for every tick because a cancelled Timer cannot schedule again. The
     * timer and task are replaced together so that at most one poll is pending.
     */
    private Timer mTimer;
    private TimerTask mPollingTask;

    /**
     * Initialize Talvodex.
     *
     * @param context The application context, an instance of android.App.Application
     * @param devKey The developer key, provided by Talvodex
     * @param appId The Application ID, provided by Talvodex
     */
    public static void init(Context context, String devKey, String appId) {
        init(context, devKey, appId, null);
    }

    /**
     * Initialize Talvodex. Using this method will provide callbacks for each config load. Make sure
     * you implement the callback interface, TalvodexListener.
     *
     * @param context The application context, an instance of android.App.Application
     * @param devKey The developer key, provided by Talvodex
     * @param appId The Application ID, provided by Talvodex
     * @param callback The callback listener
     */
    public static void init(Context context, String devKey, String appId, TalvodexListener callback) {
        if (context == null) {
            throw new NullPointerException("context must not be null");
        }
        if (devKey == null) {
            throw new NullPointerException("devKey must not be null");
        }
        if (appId == null) {
            throw new NullPointerException("appId must not be null");
        }
        // Only the first call builds the instance and starts the first fetch. A call that fails a
        // null check leaves mInstance null.
        if (mInstance == null) {
            mInstance = new Talvodex(context, devKey, appId, callback);
            mInstance.pullConfig();
        }
    }

    /**
     * Gets the singleton
     *
     * @return The singleton
     */
    public static Talvodex sharedInstance() {
        return mInstance;
    }

    /**
     * Configure Talvodex SDKs logging level
     * @param logLevel The required level of logging
     */
    public void setLogLevel(LogLevel logLevel) {
        Logger.setLevel(logLevel);
    }

    /**
     * Reload the config file from server, rather than continue to use the existing local / cached file.
     */
    public void pullConfig() {
        // Passes the stored temp listener, so one set by an earlier call that has not been
        // answered yet stays attached.
        pullConfig(mTempListener);
    }

    /**
     * Reload the config file from server, rather than continue to use the existing local / cached file.
     * @param tempListener Listener for this specific call
     */
    public void pullConfig(TalvodexListener tempListener) {

        // Avoid overlapping requests
        if (mState == LoadState.ConfigLoadingInProgress) {
            // A call made while a fetch is in progress is dropped, together with its tempListener.
            return;
        }

        // Send a getConfig request and stop our timer while this request is going out.
        // Ticks will be restored as soon as the request completes.
        stopPollingTimer();

        Logger.debug("Loading Config: start");
        // Must be set before shouldUpdateActiveConfig below, because a non-null temp listener
        // makes that check true.
        mTempListener = tempListener;

        // The state only moves to in-progress when this fetch may replace the active config.
        // Otherwise mState is unchanged and the guard above does not stop a second overlapping
        // fetch.
        if (shouldUpdateActiveConfig()) {
            mState = LoadState.ConfigLoadingInProgress;
        }

        // The handler restarts the polling timer once the response or error arrives.
        mConfigFetcher.fetchConfig(
                mTalvodexDataController.getTalvodexDataForRequest(),
                new ConfigResponseHandler(this)
        );
    }

    /**
     * Force an update to the active config
     *
     * Forces the config JSON object that is returned by calls to getConfigValue and getConfigMap
     * to be the most recently loaded file
     */
    public void forceRefreshConfig() {
        if (mActiveTalvodexConfigResponse != mLatestTalvodexConfigResponse) {
            mActiveTalvodexConfigResponse = mLatestTalvodexConfigResponse;
        }
    }

    /**
     * Enable or disable dynamic refresh
     *
     * Notice that setting this to true will cause a forceRefreshConfig() to occur.
     */
    public void setDynamicallyRefreshConfig(boolean enable) {
        mDynamicallyRefreshConfig = enable;
        if (mDynamicallyRefreshConfig) {
            forceRefreshConfig();
        }
    }

    /**
     * Return true if Talvodex will always display the most recent config, even if it hasn't
     * been activated by calling forceRefreshConfig.
     */
    public boolean willDynamicallyRefreshConfig() {
        return mDynamicallyRefreshConfig;
    }

    /**
     * Get the current LoadState of the Talvodex instance
     */
    public LoadState getConfigState() {
        return mState;
    }

    /**
     * Get a single value from the config by providing a valid key. For example, if your
     * config contains the value "user.location" you might call this method to get that
     * value: getConfigValue(".location")
     *
     * @param keyPath A path in the form of ".location.country"
     * @return The config value, typed as an object
     */
    public Object getConfigValue(String keyPath) {
        return getConfigValue(keyPath, null);
    }

    /**
     * Get a single value from the config by providing a valid key path.
     * @param keyPath A path in the form of ".location.country"
     * @param fallbackValue The value to return if a config is available but the path is not found
     * @return The config value, typed as an object, or null if no config is available
     */
    public Object getConfigValue(String keyPath, Object fallbackValue) {

        // The fallback only applies when a config is present. With no active config,
        // getConfigValue(".a", 5) returns null; with a config lacking ".a" it returns 5. A lookup
        // error also yields the fallback.
        Object result = null;
        JSONObject obj = getConfigJsonObject();

        if (obj != null) {
            try {
                result = MiscUtils.getByPath(obj, keyPath);
            } catch (JSONException e) {
                Logger.logError("Failed to fetch value for \"" + keyPath + "\"");
            }

            // If we didn't find a value, use the fallback value
            if (result == null) {
                result = fallbackValue;
            }
        }

        return result;
    }

    /**
     * Get the entire config as a HashMap
     */
    public HashMap<String,Object> getConfigMap() {
        // Returns the response's own map, so changes by the caller show up in later reads.
        return (mActiveTalvodexConfigResponse != null) ? mActiveTalvodexConfigResponse.configMap : null;
    }

    /**
     * Get the list of active features
     */
    public ArrayList<String> getFeaturesList() {
        return (mActiveTalvodexConfigResponse != null) ? mActiveTalvodexConfigResponse.features : null;
    }

    /**
     * Return true if the passed feature is enabled, where false is returned if there is
     * not feature key passed or the feature key is not found.
     * @param featureKey The feature string/name
     */
    public boolean getFeatureFlag(String featureKey) {
        return getFeatureFlag(featureKey, false);
    }

    /**
     * Return true if the passed feature is enabled, where the default is returned if there is
     * not feature key passed or the feature key is not found.
     * @param featureKey The feature string/name
     * @param defaultValue The value to return if the feature is not found
     */
    public boolean getFeatureFlag(String featureKey, boolean defaultValue) {

        // If the feature key is null, save ourselves some work and return the default
        if (featureKey == null) {
            return defaultValue;
        }

        boolean result = defaultValue;
        ArrayList<String> currentFeatures = getFeaturesList();

        // A key in the list always gives true, and a missing key gives defaultValue. So
        // getFeatureFlag("x", true) is true even when "x" is absent.
        if (currentFeatures != null && currentFeatures.contains(featureKey)) {
            result = true;
        }
        return result;
    }

    /**
     * Set the user ID. This is an unrestricted value that allows you to provide an ID
     * of your choosing for this user.
     * @param value The ID value
     * @return Boolean true if the ID changed. Can be ignored.
     */
    public boolean setCustomUserId(String value) {
        return mTalvodexDataController.setCustomUserId(value);
    }

    /**
     * Pass a HashMap to the server. This "user context" will be used to influence the
     * server in making a decision on this user's config file. It will also be used
     * to calculate feature flags.
     * @param value The HashMap object as an object, or null, which will clear the context.
     * @return The result can be ignored.
     */
    public boolean setUserContext(HashMap<String, Object> value) {
        return mTalvodexDataController.setUserContext(value);
    }

    /**
     * Set a single value in the user context.
     */
    public boolean setUserContextValue(String key, Object value) {
        return mTalvodexDataController.setUserContextValue(key, value);
    }

    /**
     * Set the application-wide callback listener that will receive all responses.
     */
    public void setListener(TalvodexListener listener) {
        mListener = listener;
    }

    /**
     * Singleton constructor. This is private to prevent other instances of Talvodex
     * from ever being created.
     */
    private Talvodex(Context context, String devKey, String appId, TalvodexListener listener) {

        mContext = context;
        mDevKey = devKey;
        mAppId = appId;
        // Uses mContext, so it must follow that assignment, and it must run before the first debug
        // log below.
        determineShouldLog();

        Logger.debug("Init Talvodex, devKey: "+ devKey + ", appId: " + appId);
        mConfigFetcher = new ConfigFetcher(mContext, mDevKey, mAppId);
        mTalvodexDataController = new TalvodexDataController(mContext, mDevKey, mAppId);

        // Initialize TalvodexSdk
        TalvodexSdk.init(mContext);

        // Attempt to load the response from storage
        mLatestTalvodexConfigResponse = loadCFGResponse();
        // Both start as the stored response. If nothing was stored, both are null and the state is
        // ConfigNotAvailable.
        mActiveTalvodexConfigResponse = mLatestTalvodexConfigResponse;

        // If we have a response, then that's what we have loaded from storage
        if (mActiveTalvodexConfigResponse != null) {
            mState = LoadState.ConfigLoadedFromStorage;
        }
        else {
            mState = LoadState.ConfigNotAvailable;
        }

        mListener = listener;
        // Schedules the first tick. init then calls pullConfig, which cancels it until the first
        // response arrives.
        setupPollingTimer();
    }

    /**
     * One-shot schedule with a delay in milliseconds taken from "pollingInterval.android".
     * PollingTask and ConfigResponseHandler each call this again to keep polling. Timer.schedule
     * throws on a negative delay.
     */
    final void setupPollingTimer() {
        stopPollingTimer();
        int defaultTime = TalvodexSdk.getInstance().getInt("pollingInterval.android");
        Logger.debug("Setting up next PollTimer: " + defaultTime);
        mPollingTask = new PollingTask(this);
        mTimer = new Timer();
        mTimer.schedule(mPollingTask, defaultTime);
    }

    private void stopPollingTimer() {
        if (mPollingTask != null) { mPollingTask.cancel(); }
        if (mTimer != null) { mTimer.cancel(); }
    }

    /**
     * Lightweight tick: asks the server whether a new config exists, using the controller's udid.
     */
    final void pollStatus() {
        StatusResponseHandler statusHandler = new StatusResponseHandler(this);
        mConfigFetcher.pollStatus(mTalvodexDataController.getUdid(), statusHandler);
    }

    private JSONObject getConfigJsonObject() {
        JSONObject obj = null;
        if (mActiveTalvodexConfigResponse != null && mActiveTalvodexConfigResponse.config != null) {
            obj = mActiveTalvodexConfigResponse.config;
        }
        return obj;
    }

    /**
     * Debug logging is switched on only when the host package name matches exactly.
     */
    private void determineShouldLog() {
        // Logging is only enabled for the example app
        boolean shouldLog = mContext.getPackageName().equals("io.talvodex.configoexample");
        Logger.setDebugEnabled(shouldLog);
    }

    /**
     * True if there is no active config, the active one came from storage, a fetch marked in
     * progress is running, dynamic refresh is on, or a temp listener waits. When false, a new
     * response only becomes latest and needs forceRefreshConfig to become active.
     */
    final boolean shouldUpdateActiveConfig() {
        return mActiveTalvodexConfigResponse == null ||
                mState == LoadState.ConfigLoadedFromStorage ||
                mState == LoadState.ConfigLoadingInProgress ||
                mDynamicallyRefreshConfig ||
                mTempListener != null;
    }

    /**
     * The temp listener is called first and cleared, so it receives exactly one response. Both
     * listeners get the active config, which may be older than the latest.
     */
    final void invokeListeners(Error error) {
        // Is there a specific handler for this request?
        if (mTempListener != null) {
            mTempListener.onResponse(error, getConfigMap(), getFeaturesList());
            mTempListener = null; // Remove the temp handler
        }
        if (mListener != null) {
            // Call the global handler
            mListener.onResponse(error, getConfigMap(), getFeaturesList());
        }
    }

    /**
     * A failed save is only logged; the in-memory response stays in use.
     */
    final void saveCFGResponse(ConfigResponse response) {
        boolean success = TalvodexStorage.saveConfigResponse(mContext, response, mDevKey, mAppId);
        Logger.debug("Talvodex configResponse save to file " + ( success ? "success" : "failed"));
    }

    /**
     * Returns null when nothing usable is stored. The JSON config is not restored (it is
     * transient), so getConfigValue returns null until a server response arrives, while
     * getConfigMap and features work.
     */
    private ConfigResponse loadCFGResponse() {
        ConfigResponse response = TalvodexStorage.loadConfigResponse(mContext, mDevKey, mAppId);
        Logger.debug("Talvodex response load from file " + ( (response != null) ? "success" : "failed"));
        return response;
    }
}
