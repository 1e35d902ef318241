/*
 * Persists a TalvodexData and a ConfigResponse as Java-serialized files in the app's internal
 * files directory, one file per devKey, appId and kind. Saves go through saveObject and turn any
 * exception into a false result. Loads go through loadObjectAndHandleExceptions, which deletes a
 * file that cannot be read or deserialized so that the next save starts fresh. A missing file
 * loads as nothing.
 */
package io.talvodex;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class FileController {

    /**
     * Returns true only when the object was fully written. A null object, a null file or any I/O
     * error gives false, and the error is logged.
     */
    public static boolean saveTalvodexData(Context context, String devKey, String appId, TalvodexData data) {
        File file = getTalvodexDataFile(context, devKey, appId, "data");

        boolean retval = false;
        try {
            retval = saveObject(data, file);
        }
        catch (Exception e) {
            Logger.logError("TalvodexData save to file failed: " + e.toString());
        }
        return retval;
    }

    public static TalvodexData loadTalvodexData(Context context, String devKey, String appId) {
        File file = getTalvodexDataFile(context, devKey, appId, "data");

        TalvodexData retval = null;
        try {
            Object loadedObj = loadObjectAndHandleExceptions(file);
            // A null result (no file) fails the instanceof test, and so does an object of another
            // class; either way retval stays null.
            if (loadedObj instanceof TalvodexData) retval = (TalvodexData)loadedObj;
        }
        catch (FileCompatibilityException e) {
            Logger.logError("TalvodexData load from file failed, file deleted.");
        }

        // Never returns null: a missing, unreadable or wrong-typed file yields an empty
        // TalvodexData.
        return (retval != null) ? retval : new TalvodexData();
    }

    /**
     * Uses its own configResponse file, so it never overwrites the TalvodexData file for the same
     * devKey and appId.
     */
    public static boolean saveResponse(Context context, ConfigResponse configResponse, String devKey, String appId) {
        File file = getTalvodexDataFile(context, devKey, appId, "configResponse");

        boolean retval = false;
        try {
            retval = saveObject(configResponse, file);
        }
        catch (Exception e) {
            Logger.logError("ConfigResponse save to file failed: " + e.toString());
        }
        return retval;
    }

    public static ConfigResponse loadResponse(Context context, String devKey, String appId) {
        File file = getTalvodexDataFile(context, devKey, appId, "configResponse");

        ConfigResponse retval = null;
        try {
            Object loadedObj = loadObjectAndHandleExceptions(file);
            if (loadedObj instanceof ConfigResponse) retval = (ConfigResponse)loadedObj;
        }
        catch (FileCompatibilityException e) {
            Logger.logError("ConfigResponse load from file failed, file deleted.");
        }

        // Unlike loadTalvodexData, this returns null when nothing usable is stored.
        return retval;
    }

    /**
     * Only IOException and ClassNotFoundException lead to deletion. For example, a file written
     * from an incompatible class version raises InvalidClassException, which is an IOException, so
     * the file is removed and the caller gets FileCompatibilityException.
     */
    private static Object loadObjectAndHandleExceptions(File file) throws FileCompatibilityException {
        Object retval = null;
        try {
            retval = loadObject(file);
        }
        catch (IOException | ClassNotFoundException e) {
            // The result of delete is not checked, so the exception is thrown even if the file
            // remains.
            file.delete();
            throw new FileCompatibilityException("File was deleted");
        }
        return retval;
    }

    private static boolean saveObject(Object obj, File file) throws IOException {
        if (file == null || obj == null) {
            Logger.logError("saveObject failed - file/data is null");
            return false;
        }

        FileOutputStream stream = new FileOutputStream(file);
        try {
            ObjectOutputStream objectStream = new ObjectOutputStream(stream);
            objectStream.writeObject(obj);
            objectStream.flush();
            // Closing the object stream also closes the file stream. The finally block still
            // closes the file stream when the ObjectOutputStream constructor or writeObject
            // throws.
            objectStream.close();
        } finally {
            stream.close();
        }
        return true;
    }

    private static Object loadObject(File file) throws IOException, ClassNotFoundException {
        Object retval = null;

        if (file == null) {
            Logger.logError("loadObject failed - file is null");
            return null;
        }

        // A file that does not exist yet returns null without an exception, so nothing is deleted.
        if (file.exists()) {
            FileInputStream inputStream = new FileInputStream(file);
            try {
                ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
                retval = objectInputStream.readObject();
                objectInputStream.close();
            } finally {
                inputStream.close();
            }
            Logger.debug("TalvodexData load from file success");
        }
        return retval;
    }

    private static File getTalvodexDataFile(Context context, String devKey, String appId, String suffix) {
        // getFilesDir is the app's private internal storage.
        File dir = context.getFilesDir();
        return new File(dir, getTalvodexDataFileName(devKey, appId, suffix));
    }

    /**
     * Null parts are skipped with their dash. For example, devKey "k", appId "a" and suffix "data"
     * give "talvodex-k-a-data", and a null devKey gives "talvodex-a-data".
     */
    private static String getTalvodexDataFileName(String devKey, String appId, String suffix) {
        StringBuilder builder = new StringBuilder();
        builder.append("talvodex");
        if (devKey != null) {
            builder.append("-");
            builder.append(devKey);
        }
        if (appId != null) {
            builder.append("-");
            builder.append(appId);
        }
        if (suffix != null) {
            builder.append("-");
            builder.append(suffix);
        }

        return builder.toString();
    }
}
