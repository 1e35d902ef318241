package io.talvodex;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

import io.talvodex.utils.MiscUtils;

/**
 * Holds the persisted TalvodexData and two change flags. The flags make the next tick do a full
 * fetch and are cleared only after a successful response is saved.
 */
class TalvodexDataController {

    private static final String LOG_TAG = "TalvodexSDK.CFGDataCtrl";

    private final static String HTTP_POST_KEY_USER_CONTEXT = "userContext";
    private final static String HTTP_POST_KEY_CUSTOM_USER_ID = "customUserId";
    private final static String HTTP_POST_KEY_DEVICE_DETAILS = "deviceDetails";
    private final static String HTTP_POST_KEY_UDID = "udid";

    private boolean mCustomUserIdChanged;
    private boolean mUserContextChanged;

    /**
     * Our application context
     */
    private Context mContext;

    /**
     * The current device details object, always up-to-date.
     */
    private DeviceDetails mCurrentDeviceDetails;

    private TalvodexData mTalvodexData;

    public TalvodexDataController(Context context, String devKey, String appId) {
        mContext = context;
        // loadConfigData returns a new empty TalvodexData rather than null, so basicLoad is not
        // reached from here. Such data has no udid until saveTalvodexData sets one.
        mTalvodexData = TalvodexStorage.loadConfigData(context, devKey, appId);
        if (mTalvodexData == null) {
            basicLoad();
        }
    }

    private void basicLoad() {
        mTalvodexData = new TalvodexData();
        mTalvodexData.setUdid(MiscUtils.getAndroidId(mContext));
    }

    /**
     * Called after a successful fetch. It clears the flags and stores the device details sent with
     * that request, so detailsChanged stays false until something changes again.
     */
    public boolean saveTalvodexData(String devKey, String appId) {
        // Return to initial state
        mCustomUserIdChanged = false;
        mUserContextChanged = false;

        // Reset device details
        mTalvodexData.setDeviceDetails(mCurrentDeviceDetails);
        mTalvodexData.setUdid(getUdid());

        return TalvodexStorage.saveConfigData(mContext, devKey, appId, mTalvodexData);
    }

    /**
     * Also refreshes mCurrentDeviceDetails, which saveTalvodexData later persists. The udid comes
     * from MiscUtils, not from the stored data.
     */
    public JSONObject getTalvodexDataForRequest() {

        // Data map
        HashMap<String,Object> data = new HashMap<String, Object>();

        // Get UDID
        String udid = MiscUtils.getOrCreateUdid(mContext);

        // Always get the most up-to-date device details
        mCurrentDeviceDetails = new DeviceDetails(mContext);

        // Read basic data
        if (mTalvodexData.getCustomUserId() != null) {
            data.put(HTTP_POST_KEY_CUSTOM_USER_ID, mTalvodexData.getCustomUserId());
        }

        // User context
        if (mTalvodexData.getUserContext() != null) {
            data.put(HTTP_POST_KEY_USER_CONTEXT, mTalvodexData.getUserContext());
        }

        // Add the UDID
        data.put(HTTP_POST_KEY_UDID, udid);

        // Device details
        data.put(HTTP_POST_KEY_DEVICE_DETAILS, mCurrentDeviceDetails.toJson());

        // Return an Json
        return new JSONObject(data);
    }

    /**
     * Compares fresh details with those stored at the last successful fetch. Before any success
     * the stored value is null, so equals is false and every tick does a full fetch.
     */
    public boolean detailsChanged() {

        // Read basic data
        mCurrentDeviceDetails = new DeviceDetails(mContext);
        boolean deviceDetailsChanged = !mCurrentDeviceDetails.equals(mTalvodexData.getDeviceDetails());

        return deviceDetailsChanged || mUserContextChanged || mCustomUserIdChanged;
    }

    public boolean setCustomUserId(String value) {

        boolean result = false;
        String oldId = mTalvodexData.getCustomUserId();

        // Both null counts as no change and returns false.
        if (oldId == null && value == null) {
            return result;
        }

        if (oldId == null || !oldId.equals(value)) {
            mTalvodexData.setCustomUserId(value);
            mCustomUserIdChanged = true;
            result = true;
        }

        return result;
    }

    public HashMap<String, Object> getUserContext() {
        return mTalvodexData.getUserContext();
    }

    public boolean setUserContext(HashMap<String, Object> value) {

        boolean isDifferent = false;
        HashMap<String, Object> oldContext = mTalvodexData.getUserContext();

        if (value != null || oldContext != null) {

            if (value == null) {
                mTalvodexData.setUserContext(null);
                isDifferent = true;
            }
            else if (!value.equals(oldContext)) {
                mTalvodexData.setUserContext(value);
                isDifferent = true;
            }
        }

        if (isDifferent) {
            mUserContextChanged = true;
        }

        return isDifferent;
    }

    /**
     * Set a single value in the user context.
     */
    public boolean setUserContextValue(String key, Object value) {

        if (key == null && value == null) {
            return false;
        }

        // getUserContext creates the map if needed, so get never runs on a null map.
        Object oldValue = mTalvodexData.getUserContext().get(key);
        if (!MiscUtils.equalsSafe(value, oldValue)) {
            mTalvodexData.setUserContextValue(key, value);
            mUserContextChanged = true;
        }

        return true;
    }

    /**
     * Read through MiscUtils each time, not from mTalvodexData.
     */
    public String getUdid() {
        return MiscUtils.getOrCreateUdid(mContext);
    }

}
