package device.ids;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import app.tracking.core.PrefsHelper;

/**
 * Keeps a value in the tracking preferences and, when a file is named, a copy in that file under
 * the data dir of internal storage and, where it exists, of external storage. A value lost from the
 * preferences is read back from the copies.
 */
public class StorageHelper {

    /**
     * "" when external storage is not mounted.
     */
    public static String getExternalPath() {
        // An unmounted card gives "", which getPref and putPref still join with the file name.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getInternalPath(Context context) {
        // getAbsolutePath has no trailing separator, so a file name given to getPref or putPref
        // must start with one.
        return context.getFilesDir().getAbsolutePath();
    }

    public static void ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // The result of mkdirs is not checked. A directory that can't be made only shows up as
            // a failed write, and writeFile ignores that.
            dir.mkdirs();
        }
    }

    /**
     * The preference under key, else the internal copy, else the external copy, else "".
     */
    public static String getPref(Context context, String key, String file) {
        String value = PrefsHelper.getString(context, key, "");
        // A stored "" counts as missing, so storing "" lets an older copy come back on the next
        // read.
        if (TextUtils.isEmpty(value) && !TextUtils.isEmpty(file)) {
            value = readFile(getInternalPath(context) + file);
            if (TextUtils.isEmpty(value)) {
                value = readFile(getExternalPath() + file);
            }
        }
        return value;
    }

    /**
     * Stores value under key, and in the copies when file is not empty. A copy whose directory is
     * missing is skipped.
     */
    public static void putPref(Context context, String value, String key, String file) {
        // The preference is written first, so it is kept even when both file writes fail.
        PrefsHelper.putString(context, key, value);
        if (!TextUtils.isEmpty(file)) {
            writeFile(getInternalPath(context) + file, value);
            writeFile(getExternalPath() + file, value);
        }
    }

    /**
     * Only the first line is kept, so a value holding a newline comes back cut at it. A missing or
     * unreadable file gives "".
     */
    public static String readFile(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line = reader.readLine();
            return line == null ? "" : line;
        } catch (Exception e) {
            return "";
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public static void writeFile(String path, String value) {
        try {
            // false truncates, so a shorter value leaves no tail of an older one. A null value
            // fails in write, and that failure is ignored like any other.
            FileWriter writer = new FileWriter(path, false);
            try {
                writer.write(value);
            } finally {
                writer.close();
            }
        } catch (Exception e) {
        }
    }
}
