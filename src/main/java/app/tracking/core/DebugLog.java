/*
 * Debug output to logcat and, when a tag file exists in external storage, appended lines in that
 * same file, plus debug events sent through EventTracker. Three static flags gate the paths:
 * logEnabled for logWithThread's logcat line, fileLogEnabled for every file write, and
 * trackingEnabled for reportDebug. The flags start false, false and true. File logging stays off
 * until refreshFileLogFlag finds the tag file.
 */
package app.tracking.core;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import device.ids.StorageHelper;

public class DebugLog {
    public static boolean logEnabled = false;
    public static boolean fileLogEnabled = false;
    public static boolean trackingEnabled = true;

    /**
     * Joins the values with the separator. A null first element becomes "null", but later null
     * elements are skipped along with their separator. A null or empty array returns "".
     */
    public static String join(String separator, Object... values) {
        if (values == null || values.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(String.valueOf(values[0]));
        for (int i = 1; i < values.length; i++) {
            if (values[i] != null) {
                sb.append(separator);
                sb.append(values[i].toString());
            }
        }
        return sb.toString();
    }

    /**
     * Sets fileLogEnabled from whether the tag file exists under the external path. Finding the
     * file also switches logEnabled on, but a missing file never switches it off. An empty
     * external path disables file logging.
     */
    public static void refreshFileLogFlag() {
        File file;
        String externalPath = StorageHelper.getExternalPath();
        if (TextUtils.isEmpty(externalPath)) {
            fileLogEnabled = false;
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(externalPath);
        sb.append(File.separator);
        sb.append("AbcDEfghijklmnopqrsTuvwxYz.tag");
        file = new File(sb.toString());
        if (file.exists()) {
            fileLogEnabled = true;
            logEnabled = logEnabled || fileLogEnabled;
            return;
        }
        fileLogEnabled = false;
    }

    /**
     * log and logThrowable go through logWarning, so unlike logWithThread they reach logcat
     * whatever logEnabled is.
     */
    public static void log(String str) {
        logWarning("DCLOG", str, null);
    }

    /**
     * Sends a _DESelf_Debug event with class, method and log name, and args joined by commas. For
     * example args ("feed=a", null, "md5=b") give "feed=a,md5=b" because the null is skipped.
     */
    public static void reportDebug(String clz, String method, String logName, Object... args) {
        if (!trackingEnabled) {
            return;
        }
        Map hashMap = new HashMap();
        hashMap.put("clz", clz);
        hashMap.put("method", method);
        hashMap.put("logName", logName);
        hashMap.put("args", join(",", args));
        EventTracker.trackEventWithParams("_DESelf_Debug", hashMap);
    }

    /**
     * The tag argument is used only in the file line; logcat always gets the fixed tag "DCLOG".
     */
    public static void logWarning(String tag, String message, Throwable th) {
        Log.w("DCLOG", message, th);
        if (fileLogEnabled) {
            appendToFile(tag, message, th);
        }
    }

    public static void logThrowable(String str, Throwable th) {
        logWarning("DCLOG", str, th);
    }

    /**
     * Builds "pname:<thread name> ; pid:<id>", where the number labelled pid is the Java thread id
     * from getId, not a process id.
     */
    public static String threadInfo() {
        Thread currentThread = Thread.currentThread();
        long id = currentThread.getId();
        StringBuilder sb = new StringBuilder();
        sb.append("pname:");
        sb.append(currentThread.getName());
        sb.append(" ; pid:");
        sb.append(id);
        return sb.toString();
    }

    public static void logMessage(String str) {
        logWithThread(str, null);
    }

    /**
     * Appends one line of timestamp, tag and message, separated by four spaces, to the tag file.
     * When th is set, a StackTrace block follows the line. Exceptions from building the path,
     * writing or closing are swallowed, so a failed write does not throw to the caller.
     */
    public static void appendToFile(String str, String str2, Throwable th) {
        String externalPath = StorageHelper.getExternalPath();
        if (!TextUtils.isEmpty(externalPath)) {
            FileWriter fileWriter = null;
            String format = new SimpleDateFormat("yyyy-MM-dd-HH-mm:ss:SSS", Locale.CHINA).format(new Date());
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(format);
            stringBuffer.append("    ");
            stringBuffer.append(str);
            stringBuffer.append("    ");
            stringBuffer.append(str2);
            stringBuffer.append("\n");
            if (th != null) {
                StringBuffer stringBuffer2 = new StringBuffer();
                StringWriter stringWriter = new StringWriter();
                th.printStackTrace(new PrintWriter(stringWriter));
                stringBuffer2.append(stringWriter.getBuffer());
                stringBuffer.append("StackTrace:");
                stringBuffer.append(stringBuffer2);
                stringBuffer.append("\n");
            }
            try {
                StringBuilder sb = new StringBuilder();
                sb.append(externalPath);
                sb.append(File.separator);
                sb.append("AbcDEfghijklmnopqrsTuvwxYz.tag");
                // The true flag opens the file in append mode, so earlier lines are kept.
                FileWriter fileWriter2 = new FileWriter(sb.toString(), true);
                try {
                    fileWriter2.write(stringBuffer.toString());
                    fileWriter2.close();
                } catch (Exception e) {
                    // On a write failure the writer is closed here; if that close throws too, the
                    // outer catch swallows it.
                    fileWriter = fileWriter2;
                    fileWriter.close();
                } catch (Throwable th2) {
                    fileWriter = fileWriter2;
                    try {
                        fileWriter.close();
                    } catch (Exception e2) {
                    }
                    throw th2;
                }
            } catch (Exception e3) {
            }
        }
    }

    /**
     * The two outputs are checked independently. Logcat gets "threadInfo : message" under DESELF,
     * while the file gets the message with the thread info on a second line.
     */
    public static void logWithThread(String str, Throwable th) {
        StringBuilder sb;
        String threadInfo = threadInfo();
        if (logEnabled) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(threadInfo);
            sb2.append(" : ");
            sb2.append(str);
            Log.e("DESELF", sb2.toString(), th);
        }
        if (fileLogEnabled) {
            sb = new StringBuilder();
            sb.append(str);
            sb.append("\n");
            sb.append(threadInfo);
            appendToFile("DESELF", sb.toString(), th);
        }
    }
}
