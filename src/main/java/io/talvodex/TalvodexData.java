package io.talvodex;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class holding user identifiers, device details, user context, etc.,
 * that are sent to the server to determine its config response.
 */
class TalvodexData extends TalvodexModel {

    private static final String UDID_KEY = "udid";
    private static final String CUSTOM_USER_ID_KEY = "customUserId";
    private static final String USER_CONTEXT_KEY = "userContext";
    /**
     * This key differs from the "deviceDetails" key that TalvodexDataController puts in requests.
     */
    private static final String DEVICE_DETAILS_KEY = "readDeviceDetails";

    /**
     * The user's identifier. This can be any value of the developer's choice.
     */
    private String mCustomUserId;

    /**
     * The device's Unique Device Identifier
     */
    private String mUdid;

    /**
     * The details of this user's current device, such as OS and version,
     * device model, etc.
     */
    private DeviceDetails mDeviceDetails;

    /**
     * The custom user context. This is a HashMap provided by the developer
     * to help decide on a config file that is specific to user segments.
     */
    private HashMap<String,Object> mUserContext = null;

    public TalvodexData() {
        super();
    }

    /**
     * Shallow copy: the device details and the user context map are shared with src.
     */
    public TalvodexData(TalvodexData src) {
        mUdid = src.mUdid;
        mCustomUserId = src.mCustomUserId;
        mDeviceDetails = src.mDeviceDetails;
        mUserContext = src.mUserContext;
    }

    public JSONObject getJsonObjectRepresentation() {
        JSONObject json = new JSONObject();

        try {
            // putOpt skips null values
            json.putOpt(UDID_KEY, mUdid);
            json.putOpt(CUSTOM_USER_ID_KEY, mCustomUserId);
            json.putOpt(USER_CONTEXT_KEY, mUserContext);
            json.putOpt(DEVICE_DETAILS_KEY, mDeviceDetails);

        } catch (JSONException e) {
            Logger.logError("TalvodexData failed to create JSON representation: " + e);
        }

        return json;
    }

    public void setCustomUserId(String userId) {
        mCustomUserId = userId;
    }

    public String getCustomUserId() {
        return mCustomUserId;
    }

    public String getUdid() {
        return mUdid;
    }

    /**
     * A udid is required. Callers that pass the result of a udid lookup throw here if it is null.
     */
    public void setUdid(String value) {
        if (value == null) {
            throw new NullPointerException("udid must not be null");
        }
        mUdid = value;
    }

    public DeviceDetails getDeviceDetails() {
        return mDeviceDetails;
    }

    public void setDeviceDetails(DeviceDetails value) {
        mDeviceDetails = value;
    }

    public void setUserContext(HashMap<String, Object> value) {
        mUserContext = value;
    }

    /**
     * Creates an empty map on first use, so this never returns null, and a request then carries an
     * empty context.
     */
    public HashMap<String, Object> getUserContext() {
        if (mUserContext == null) {
            mUserContext = new HashMap<String, Object>();
        }
        return mUserContext;
    }

    /**
     * A null key or a null value leaves the context unchanged.
     */
    public void setUserContextValue(String key, Object value) {
        if (key == null) { return; }
        if (value == null) { return; }

        if (mUserContext == null) {
            mUserContext = new HashMap<String, Object>();
        }

        if (value == null) {
            mUserContext.remove(key);
        }
        else {
            mUserContext.put(key, value);
        }
    }
}
