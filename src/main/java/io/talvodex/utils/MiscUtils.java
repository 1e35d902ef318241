/*
 * Static helpers for the SDK: a text form of network responses for logs, a persistent device udid,
 * dotted-path lookup in JSON config, version comparison and small conversions. getByPath backs
 * every config read and compareVersions backs the SDK version check.
 */
package io.talvodex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.android.volley.NetworkResponse;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiscUtils {

    /**
     * For a null response this returns "response is null"; otherwise status code, headers and body
     * appear on separate labelled lines.
     */
    public static String describeResponse(NetworkResponse response) {
        String errorDescription = "";
        if (response != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Status Code: ").append(response.statusCode).append("\n");
            sb.append("ConfigResponse Headers: \n").append(response.headers.toString()).append("\n");
            // The body bytes are decoded with the platform default charset.
            sb.append("Data:\n").append(new String(response.data));
            errorDescription = sb.toString();
        } else {
            errorDescription = "response is null";
        }

        return errorDescription;
    }

    /**
     * Any type other than mobile or WiFi gives "Unknown".
     */
    public static String networkTypeName(int networkType) {
        String name = "Unknown";
        switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
                name = "Cellular";
                break;
            case ConnectivityManager.TYPE_WIFI:
                name = "WiFi";
                break;

        }

        return name;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Reads the udid from private shared preferences, creating and storing a random UUID when none
     * exists. Once stored, the same value is returned on later calls.
     */
    public static String getOrCreateUdid(Context context) {

        SharedPreferences sp = context.getSharedPreferences("com.nnlibs.sharedPrefs", Context.MODE_PRIVATE);
        String udid = sp.getString("com.nnlibs.udid", "");

        // Any stored value shorter than 32 characters, including the empty default, is replaced. A
        // new UUID string is 36 characters, so it passes on later reads.
        if (udid == null || udid.length() < 32) {
            udid = randomUuid();
            SharedPreferences.Editor spe = sp.edit();
            spe.putString("com.nnlibs.udid", udid);
            // apply writes in the background; the new value is returned at once either way.
            spe.apply();
        }

        return udid;
    }

    /**
     * Walks the path one segment at a time and returns null as soon as a step cannot be followed.
     * For example, with config {"a":{"b":[10,{"c":5}]}} and path "a.b[1].c", "a" gives the inner
     * object, "b[1]" takes the array under b and then element 1, and "c" yields 5.
     */
    public static Object getByPath(JSONObject config, String keyPath) throws JSONException {
        if (keyPath == null) {
            return null;
        }

        // An empty path returns null, not the whole config.
        if (keyPath.length() == 0) {
            return null;
        }

        // An example path is "a.b[2].c": it splits into "a", "b[2]" and "c". The documented form
        // ".a.b[2].c" reads the same.
        String[] separatedKeys = keyPath.replaceFirst("^\\.", "").split("\\.");

        Object retVal = config;
        for (String key : separatedKeys) {

            // A primitive reached before the last segment ends the walk with null, because nothing
            // further can be indexed.
            if (!(retVal instanceof JSONObject) && !(retVal instanceof JSONArray)) {
                retVal = null;
                break;
            }

            int arrStartIndex = key.indexOf("[");
            if (arrStartIndex != -1) {

                // When the current value is already an array, subKey is ignored and only the index
                // is applied. Only the first bracket pair in a segment is read, so "b[0][1]" reads
                // just index 0.
                String subKey = key.substring(0, arrStartIndex);

                if (retVal instanceof JSONObject) {
                    retVal = ((JSONObject) retVal).opt(subKey);
                    if (retVal == null) {
                        //if the object none existent
                        return retVal;
                    }
                }

                if (!(retVal instanceof JSONArray)) {
                    return null;
                }

                boolean validIndex = false;
                int arrEndIndex = key.indexOf("]", arrStartIndex);
                if (arrEndIndex != -1) {
                    String indexStr = key.substring(arrStartIndex + 1, arrEndIndex);

                    try {
                        // A non-numeric index such as "b[x]" throws NumberFormatException, which
                        // is caught, leaving validIndex false and the result null.
                        int arrayIndex = Integer.valueOf(indexStr);
                        JSONArray jsArr = (JSONArray) retVal;
                        // Out-of-range indexes, negative or at least the length, also give null.
                        if (arrayIndex < jsArr.length() && arrayIndex >= 0) {
                            validIndex = true;
                            retVal = jsArr.opt(arrayIndex);
                        }
                    } catch (NumberFormatException nfe) { }
                }

                if (!validIndex) {
                    retVal = null;
                }
            } else {
                // A plain key applied to an array gives null.
                retVal = (retVal instanceof JSONObject) ? ((JSONObject) retVal).opt(key) : null;
            }

            // A JSON null comes back from opt as JSONObject.NULL, not Java null, so it can be the
            // final result.
            if (retVal == null) {
                break;
            }
        }


        return retVal;
    }

    /**
     * A null array gives null; otherwise every non-null element is cast to String, and a
     * non-string element throws ClassCastException.
     */
    public static ArrayList<String> toStringList(JSONArray array) {
        if (array == null) {
            return null;
        }

        ArrayList<String> strings = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            Object obj = array.opt(i);
            if (obj != null) {
                strings.add((String) obj);
            }
        }

        return strings;
    }

    /**
     * Integer division truncates at each step; for example, 5,400,000 ms gives 5,400 s and then 1
     * hour.
     */
    public static int msToHours(int ms) {
        return ((ms / 1000) / 3600);
    }

    /**
     * Either or both arguments being null gives false, so two nulls do not count as equal;
     * otherwise a.equals(b) decides.
     */
    public static boolean equalsSafe(Object a, Object b) {
        boolean equals = false;
        if (a == null && b == null) {
            equals = false;
        } else if ((a != null && b == null)) {
            equals = false;
        } else if (a == null && b != null) {
            equals = false;
        } else {
            equals = a.equals(b);
        }

        return equals;
    }

    /**
     * This function compares two version strings and determines if one is greater, equal or smaller,
     * considering each number on the "." dissection.
     * examples: 1.3.8 or 0.7.1 or 105.523.151.12
     * @param local a string that represents the local version.
     * @param remote a string that represents the remote version.
     * @return 0 if no difference was found in the compared parts,
     *         1 if local version is newer or larger,
     *         -1 if remote version is newer or larger.
     *
     */
    public static int compareVersions(String local, String remote) {
        // For example, "0.4.0" against "0.4.1" compares 0=0, then 4=4, then 0<1, and returns -1.
        int compareResult = 0;

        if (local == null && remote == null) {
            //both nulls, both equal
            compareResult = 0;
        } else if ((local != null && remote == null)) {
            //local is 1 null is smaller
            compareResult = 1;
        } else if (local == null && remote != null) {
            //remote is 1 null is smaller
            compareResult = -1;
        } else {
            //no nulls, handle
            String[] localVersions = local.split("\\.");
            // split drops trailing empty strings, so an array has length 0 only when the version
            // consists solely of dots; the empty string splits to one empty part.
            String[] remoteVersions = remote.split("\\.");
            // Only the common prefix is compared, so "1.2" against "1.2.5" returns 0.
            int loopLength = Math.min(localVersions.length, remoteVersions.length);

            // These results stand because loopLength is 0 in both cases, so the loop never
            // overwrites them.
            if (localVersions.length == 0 && remoteVersions.length != 0) {
                compareResult = -1;
            } else if (localVersions.length != 0 && remoteVersions.length == 0) {
                compareResult = 1;
            }


            for (int i = 0; i < loopLength; i++) {
                // A non-numeric part throws NumberFormatException out of this method.
                int l = Integer.parseInt(localVersions[i]);
                int r = Integer.parseInt(remoteVersions[i]);
                if (l > r) {
                    compareResult = 1;
                    break;

                } else if (l < r) {
                    compareResult = -1;
                    break;
                }
            }
        }

        return compareResult;
    }

    /**
     * Builds a string of numOfRepetitions NUL characters and replaces each with stringToRepeat;
     * for example, ("*", 3) gives "***". A negative count throws NegativeArraySizeException.
     */
    public static String repeat(String stringToRepeat, int numOfRepetitions) {
        return new String(new char[numOfRepetitions]).replace("\0", stringToRepeat);
    }
}
