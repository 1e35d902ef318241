/*
 * Persists the config response and the user data as Java-serialized objects in the app's files
 * directory. Each devKey and appId pair gets one file per kind. The save methods log failures and
 * return false instead of throwing. The load methods log failures and keep the result only if its
 * type matches. A config response that is missing or of the wrong type loads as null. Stream
 * handling lives in writeObjectToFile and readObjectFromFile, while getStorageFile and
 * buildFileName derive the path.
 */
package io.talvodex;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class TalvodexStorage {

    public static boolean saveConfigData(Context context, String devKey, String appId, TalvodexData data) {
        // The "data" suffix keeps this file apart from the "configResponse" file for the same
        // keys.
        File file = getStorageFile(context, devKey, appId, "data");
        boolean result = false;
        try {
            // Any exception, such as an object in the graph that cannot be serialized, is logged
            // and reported as false.
            result = writeObjectToFile(data, file);
        } catch (Exception e) {
            Logger.logError("TalvodexData save to file failed: " + e.toString());
        }
        return result;
    }

    public static TalvodexData loadConfigData(Context context, String devKey, String appId) {
        File file = getStorageFile(context, devKey, appId, "data");
        Object storedData = null;
        try {
            storedData = readObjectFromFile(file);
        } catch (Exception e) {
            Logger.logError("TalvodexData load from file failed: " + e.toString());
        }

        TalvodexData data = null;
        // instanceof is false for null, so a missing or failed read falls through to the empty
        // TalvodexData.
        if (storedData instanceof TalvodexData) {
            data = (TalvodexData) storedData;
        }
        // Never returns null: a missing, unreadable or wrongly typed file gives a new, empty
        // TalvodexData with no udid.
        return (data == null) ? new TalvodexData() : data;
    }

    public static boolean saveConfigResponse(Context context, ConfigResponse response, String devKey, String appId) {
        // The same devKey and appId that saved a response must be passed here and to the load, or
        // the file is not found.
        File file = getStorageFile(context, devKey, appId, "configResponse");
        boolean result = false;
        try {
            result = writeObjectToFile(response, file);
        } catch (Exception e) {
            Logger.logError("ConfigResponse save to file failed: " + e.toString());
        }
        return result;
    }

    public static ConfigResponse loadConfigResponse(Context context, String devKey, String appId) {
        File file = getStorageFile(context, devKey, appId, "configResponse");

        Object storedData = null;
        try {
            storedData = readObjectFromFile(file);
        } catch (Exception e) {
            Logger.logError("ConfigResponse load from file failed: " + e.toString());
        }

        ConfigResponse data = null;
        // Another type, or nothing at all, gives null, which Talvodex treats as no stored config
        // (ConfigNotAvailable).
        if (storedData instanceof ConfigResponse) {
            data = (ConfigResponse) storedData;
        }

        return data;
    }

    /**
     * Serialize/save an object to disk
     *
     * @return true if it was probably successful
     * @throws IOException
     */
    private static boolean writeObjectToFile(Object data, File file) throws IOException {

        // If no file specified, abort
        if (file == null || data == null) {
            Logger.logError("saveObject failed - file/data is null");
            return false;
        }

        // FileOutputStream truncates an existing file, so each save replaces the previous content
        // entirely.
        FileOutputStream fileOut = new FileOutputStream(file);
        try {
            ObjectOutputStream objOut = new ObjectOutputStream(fileOut);
            objOut.writeObject(data);
            objOut.flush();
            // Closing the object stream also closes fileOut. If writeObject throws, the finally
            // block still closes the file stream and the exception goes up to the caller.
            objOut.close();
        } finally {
            fileOut.close();
        }

        // True means only that no exception was thrown.
        return true;
    }

    /**
     * Deserialize/load an object from disk
     *
     * @return the object that was loaded, or null
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private static Object readObjectFromFile(File file) throws IOException, ClassNotFoundException {

        // If no file specified, abort
        if (file == null) {
            Logger.logError("loadObject failed - file is null");
            return null;
        }

        Object objIn = null;
        // A missing file is not treated as an error: null is returned and only the type check in
        // the caller notices.
        if (file.exists()) {
            FileInputStream fileIn = new FileInputStream(file);
            try {
                ObjectInputStream objIs = new ObjectInputStream(fileIn);
                // Callers check the type of the loaded object
                objIn = objIs.readObject();
                // If readObject throws, the finally block still closes the file and the exception
                // propagates to the load method, which logs it.
                objIs.close();
            } finally {
                fileIn.close();
            }
            Logger.debug("TalvodexData load from file success");
        }
        return objIn;
    }

    private static File getStorageFile(Context context, String devKey, String appId, String fileName) {
        // getFilesDir is the app's internal storage directory, so the files are removed when the
        // app is uninstalled.
        File dir = context.getFilesDir();
        return new File(dir, buildFileName(devKey, appId, fileName));
    }

    /**
     * Null parts are skipped: devKey "k", appId "a", ext "data" give "talvodex-k-a-data".
     */
    private static String buildFileName(String devKey, String appId, String ext) {
        StringBuilder result = new StringBuilder();
        result.append("talvodex");
        if (devKey != null) {
            result.append("-");
            result.append(devKey);
        }
        if (appId != null) {
            result.append("-");
            result.append(appId);
        }
        if (ext != null) {
            result.append("-");
            result.append(ext);
        }
        return result.toString();
    }

}
