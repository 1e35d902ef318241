/*
 * Captures a snapshot of the device and app when constructed: OS, model, locale, carrier, screen
 * size, package, version, label, network type and timezone. The values go into final fields. toMap
 * and toJson turn the snapshot, plus the SDK version, into a request payload. equals and hashCode
 * compare all twelve fields, so a fresh snapshot can be checked against a stored one. Through
 * TalvodexModel the class is serializable, which lets a saved snapshot be read back and compared
 * later.
 */
package io.talvodex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

import io.talvodex.utils.MiscUtils;

class DeviceDetails extends TalvodexModel {

    /**
     * The OS the device is running
     */
    public final String os;

    /**
     * The OS version the device is running
     */
    public final String osVersion;

    /**
     * The name of the device model
     */
    public final String deviceModel;

    /**
     * The device's default locale string.
     */
    public final String deviceLanguage;

    /**
     * Network operator name reported by TelephonyManager for the current network.
     */
    public final String carrierName;

    /**
     * Width and height in pixels of the default display, as filled in by Display.getSize.
     */
    public final Integer screenWidth;

    public final Integer screenHeight;

    public final String bundleId;

    public final String appVersion;

    public final String appName;

    public final String connectionType;

    /**
     * The user's timezone offset from UTC.
     */
    public final Integer timezoneOffset;

    /**
     * Each value is read once from system services and the Context, so a later change on the
     * device is only seen by building a new DeviceDetails.
     */
    public DeviceDetails(Context context) {
        Point dispSize;

        os = "Android";
        osVersion = Build.VERSION.RELEASE;
        deviceModel = Build.MODEL;
        deviceLanguage = Locale.getDefault().toString();
        carrierName = getCarrierName(context);
        dispSize = getDisplaySize(context);
        screenWidth = dispSize.x;
        screenHeight = dispSize.y;
        bundleId = context.getPackageName();
        // bundleId is assigned first because the version lookup needs the package name.
        appVersion = getAppVersion(context, bundleId);
        // Resolves the app label through its string resource id from ApplicationInfo.
        appName = context.getString(context.getApplicationInfo().labelRes);
        connectionType = getConnectionType(context);
        timezoneOffset = getTimezoneOffset();
    }

    public JSONObject toJson() {
        return new JSONObject(toMap());
    }

    public HashMap<String,Object> toMap() {
        HashMap<String,Object> map = new HashMap<String, Object>();
        map.put("os", os);
        map.put("osVersion", osVersion);
        map.put("deviceModel", deviceModel);
        // sdkVersion is sent but is not a field, so it plays no part in equals or hashCode.
        map.put("sdkVersion", Talvodex.SDK_VERSION);
        map.put("deviceLanguage", deviceLanguage);
        map.put("carrierName", carrierName);
        map.put("connectionType", connectionType);
        // Sent as one string instead of the two integer fields.
        map.put("screenSize", getScreenSize());
        map.put("bundleId", bundleId);
        map.put("appName", appName);
        map.put("appVersion", appVersion);
        map.put("timezoneOffset", timezoneOffset);
        return map;
    }

    public String getScreenSize() {
        // Height comes first: height 1920 and width 1080 give "1920x1080".
        return screenHeight + "x" + screenWidth;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        DeviceDetails that = (DeviceDetails) obj;

        // Fields are compared with equals called on this object's values, so each of them must be
        // non-null here.
        if (!os.equals(that.os)) return false;
        if (!osVersion.equals(that.osVersion)) return false;
        if (!deviceModel.equals(that.deviceModel)) return false;
        if (!deviceLanguage.equals(that.deviceLanguage)) return false;
        if (!carrierName.equals(that.carrierName)) return false;
        if (!screenWidth.equals(that.screenWidth)) return false;
        if (!screenHeight.equals(that.screenHeight)) return false;
        if (!bundleId.equals(that.bundleId)) return false;
        if (!appVersion.equals(that.appVersion)) return false;
        if (!appName.equals(that.appName)) return false;
        if (!connectionType.equals(that.connectionType)) return false;
        if (!timezoneOffset.equals(that.timezoneOffset)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds in the same fields that equals checks, using the usual 31 multiplier, so equal
        // objects give equal hashes.
        int result = os.hashCode();
        result = 31 * result + osVersion.hashCode();
        result = 31 * result + deviceModel.hashCode();
        result = 31 * result + deviceLanguage.hashCode();
        result = 31 * result + carrierName.hashCode();
        result = 31 * result + screenWidth.hashCode();
        result = 31 * result + screenHeight.hashCode();
        result = 31 * result + bundleId.hashCode();
        result = 31 * result + appVersion.hashCode();
        result = 31 * result + appName.hashCode();
        result = 31 * result + connectionType.hashCode();
        result = 31 * result + timezoneOffset.hashCode();
        return result;
    }

    private String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

    private Point getDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    private String getAppVersion(Context context, String bundleId) {
        String pkgVersion = "";
        try {
            // Flags 0 asks for no extra package data; only versionName is read.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(bundleId, 0);
            pkgVersion = pinfo.versionName;
        }
        catch (Exception e) {
            // Any failure leaves the version as the empty string instead of stopping construction.
            Logger.logError("Failed to retrieve package info: " + e.toString());
        }
        return pkgVersion;
    }

    private String getConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // No active network
        if (network == null) {
            // No network gives an empty string, so losing connectivity makes this snapshot differ
            // from one taken while online.
            return "";
        }
        // MiscUtils turns the ConnectivityManager type constant into a name.
        return MiscUtils.networkTypeName(network.getType());
    }

    /**
     * The raw offset leaves out daylight saving, and MiscUtils converts the milliseconds to an int
     * number of hours.
     */
    private int getTimezoneOffset() {

        // Get ms offset
        int offsetMs = TimeZone.getDefault().getRawOffset();

        // Convert to hours from UTC
        return MiscUtils.msToHours(offsetMs);
    }

}
