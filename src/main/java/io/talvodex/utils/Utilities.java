/*
 * Static helpers for an Android app. They describe Volley responses and the active network, read
 * the app label, version and device identifiers, and keep a persistent random identifier in
 * private shared preferences. They also walk JSON trees by a dotted path and do small conversions
 * for versions, strings and time. The methods keep no state in memory; the only shared state is
 * the preferences file and key named by the two constants, which udidFromPrefs reads and writes.
 * getNetworkType and networkTypeDescription work as a pair: the -1 returned when there is no
 * network maps to "Unknown".
 */
package io.talvodex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;

import com.android.volley.NetworkResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utilities
{
    /**
     * Preferences file and key under which udidFromPrefs persists the generated identifier;
     * changing either makes existing installs create a new one.
     */
    private static final String UTILS_PREFS_FILE = "com.nnlibs.sharedPrefs";
    private static final String UDID_KEY = "com.nnlibs.udid";

    /**
     * Builds a multi-line debug text of status, headers and body; the body bytes are decoded with
     * the platform default charset, and a null response yields a fixed message instead of
     * throwing.
     */
    public static String networkResponseDescription(NetworkResponse response)
    {
        String retval = "";
        if (response != null)
        {
            StringBuilder builder = new StringBuilder();
            builder.append("Status Code: ");
            builder.append(response.statusCode);
            builder.append("\nConfigResponse Headers: \n");
            builder.append(response.headers.toString());
            builder.append("\nData:\n");
            builder.append(new String(response.data));
            retval = builder.toString();
        }
        else
        {
            retval = "response is null";
        }

        return retval;
    }

    /**
     * A null context and a missing active network both report false.
     */
    public static boolean isNetworkConnected(Context context)
    {
        if (context == null)
        {
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null)
        {
            return false;
        }
        return networkInfo.isConnected();
    }

    /**
     * Returns the ConnectivityManager type constant of the active network, or -1 when the context,
     * the manager or the active network is missing.
     */
    public static int getNetworkType(Context context)
    {
        int retval = -1;
        if (context != null)
        {
            ConnectivityManager conMgr =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMgr != null && conMgr.getActiveNetworkInfo() != null)
            {
                NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
                retval = netInfo.getType();
            }
        }

        return retval;
    }

    /**
     * Only mobile and WiFi get names; -1 from getNetworkType and every other type yield "Unknown".
     */
    public static String networkTypeDescription(int netType)
    {
        String retval = "Unknown";
        switch (netType)
        {
            case ConnectivityManager.TYPE_MOBILE:
                retval = "Cellular";
                break;

            case ConnectivityManager.TYPE_WIFI:
                retval = "WiFi";
                break;

            default:
                break;
        }

        return retval;
    }

    /**
     * Looks up the label resource from the application info; returns null for a null context and
     * an empty string if the lookup gives null.
     */
    public static String getAppName(Context context)
    {
        if (context == null)
        {
            return null;
        }

        int appNameKeyId = context.getApplicationInfo().labelRes;
        String appName = context.getString(appNameKeyId);
        if (appName != null)
        {
            return appName;
        }
        return "";
    }

    /**
     * Any exception, such as an unknown package id or a null context, is caught and gives null.
     */
    public static String getAppVersion(Context context, String pkgId)
    {
        String appVersion = null;
        try
        {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(pkgId, 0);
            appVersion = pkgInfo.versionName;
        }
        catch (Exception e)
        {
        }

        return appVersion;
    }

    public static String getAndroidId(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String randomUdid()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns a per-install identifier, creating and persisting one on first use.
     */
    public static String udidFromPrefs(Context context)
    {
        SharedPreferences sharedPrefs = context.getSharedPreferences(UTILS_PREFS_FILE, Context.MODE_PRIVATE);
        String udid = sharedPrefs.getString(UDID_KEY, "");

        // udid can be an empty string
        //noinspection ConstantConditions
        if (udid == null || udid.length() < 32)
        {
            // Any stored value shorter than 32 characters, including the empty default, is
            // replaced; a UUID string is 36 characters, so it passes this check on later reads.
            // apply writes asynchronously, so the value is returned before it reaches disk.
            udid = randomUdid();
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(UDID_KEY, udid);
            editor.apply();
        }

        return udid;
    }

    /**
     * Follows a dot-separated path where a component may carry one [index]; e.g. "a.b[1].c" on
     * {"a":{"b":[{},{"c":5}]}} takes a, then b, then element 1, then c, returning 5. A missing
     * key, a step through a non-container, or a non-integer or out-of-range index ends the walk
     * with null; a null or empty path also returns null.
     */
    public static Object drillJSONObject(JSONObject obj, String path) throws JSONException
    {
        if (path == null)
        {
            return null;
        }

        if (path.length() == 0)
        {
            return null;
        }

        Object  jumper = obj;
        String[] components = path.split("\\.");
        for (String component : components)
        {
            // Reached when the previous step produced a plain value but more components remain.
            if (!(jumper instanceof JSONObject) && !(jumper instanceof JSONArray))
            {
                jumper = null;
                break;
            }

            int openBracketIndex = component.indexOf("[");
            if (openBracketIndex != -1)
            {
                // Obtain the key
                String key = component.substring(0, openBracketIndex);
                // When the current node is already an array, the text before the bracket is
                // ignored and the index applies to that array, so "[0]" works as a component on
                // its own.
                if (jumper instanceof JSONObject)
                {
                    JSONObject jsonObj = (JSONObject) jumper;
                    jumper = jsonObj.opt(key);
                    if (jumper == null)
                    {
                        return jumper;
                    }
                }

                // And drill down where index is
                if (!(jumper instanceof JSONArray))
                {
                    jumper = null;
                    break;
                }
                boolean validValue = false;
                // Only the first bracket pair in a component is used; "x[0][1]" indexes once, with
                // 0.
                int closeBracketIndex = component.indexOf("]", openBracketIndex);
                if (closeBracketIndex != -1)
                {
                    String bracketString = component.substring(openBracketIndex + 1, closeBracketIndex);
                    try
                    {
                        int bracketVal = Integer.valueOf(bracketString);
                        JSONArray arr = (JSONArray) jumper;
                        if (bracketVal < arr.length() && bracketVal >= 0)
                        {
                            validValue = true;
                            jumper = arr.opt(bracketVal);
                        }
                    }
                    catch (NumberFormatException e)
                    {
                    }
                }
                if (!validValue)
                {
                    jumper = null;
                }
            }
            else
            {
                // A plain key applied to an array yields null.
                jumper = (jumper instanceof JSONObject) ? ((JSONObject) jumper).opt(component) : null;
            }

            if (jumper == null)
            {
                break;
            }
        }

        return jumper;
    }

    public static File externalFile(String devKey, String appId)
    {
        return null;
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable()
    {
        // Only the mounted state counts; a read-only mount returns false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * Copies elements in order into a new list, skipping those for which opt returns null; a null
     * array gives null rather than an empty list.
     */
    public static ArrayList<Object> arrayListFromJsonArray(JSONArray jsonArray)
    {
        if (jsonArray == null)
        {
            return null;
        }

        ArrayList <Object> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++)
        {
            Object obj = jsonArray.opt(i);
            if (obj != null)
            {
                list.add(obj);
            }
        }

        return list;
    }


    /**
     * Integer division truncates: 7,199,999 ms gives 1 hour.
     */
    public static int hoursFromMilliseconds(int milliseconds)
    {
        return (milliseconds / 1000 / 3600);
    }

    /**
     * Delegates to a.equals(b) only when both are non-null; in every case with a null, including
     * two nulls, it returns false.
     */
    public static boolean checkEquility(Object a, Object b)
    {
        boolean retval = false;
        if (a == null && b == null)
        {
            retval = false;
        }
        else if (a != null && b == null)
        {
            retval = false;
        }
        else if (a == null && b != null)
        {
            retval = false;
        }
        else
        {
            retval = a.equals(b);
        }

        return retval;
    }

    public static int compareVersionStrings(String ver1, String ver2)
    {
        final int FIRST_LARGER_THAN_SECOND = 1;
        final int EQUAL =  0;
        final int SECOND_LARGER_THAN_FIRST = -1;

        if (ver1 == null && ver2 == null) {
            return EQUAL;
        }

        if (ver1 != null && ver2 == null) {
            return FIRST_LARGER_THAN_SECOND;
        }

        if (ver1 == null && ver2 != null) {
            return SECOND_LARGER_THAN_FIRST;
        }

        String[] comps1 = ver1.split("\\.");
        String[] comps2 = ver2.split("\\.");

        int retval = EQUAL;

        int minSize = Math.min(comps1.length, comps2.length);

        // split yields an empty array only for a string made of dots; that side then counts as
        // smaller and the loop below does not run.
        if (comps1.length == 0 && comps2.length != 0) {
            retval = SECOND_LARGER_THAN_FIRST;
        } else if (comps1.length != 0 && comps2.length == 0) {
            retval = FIRST_LARGER_THAN_SECOND;
        }

        for (int i = 0; i < minSize; i ++) {

            int first = Integer.parseInt(comps1[i]);
            int second = Integer.parseInt(comps2[i]);

            if (first > second) {
                retval = FIRST_LARGER_THAN_SECOND;
                break;
            }

            if (first < second) {
                retval = SECOND_LARGER_THAN_FIRST;
                break;
            }
        }

        return retval;
    }

    public static String stringRepeat(String str, int times)
    {
        // Builds a string of times NUL characters and replaces each with str, e.g. ("ab", 3) gives
        // "ababab"; zero gives "" and a negative count throws NegativeArraySizeException.
        return new String(new char[times]).replace("\0", str);
    }
}
