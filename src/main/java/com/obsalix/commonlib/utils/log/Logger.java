/*
 * Writes each message to logcat through Log.println. Once init has run and StoragePaths.isDebug is
 * set, it also appends a timestamped line to one shared StringBuilder. write flushes when the
 * buffer reaches BUFFER_LIMIT, and flush takes the text out under the buffer's lock, then appends
 * it to StoragePaths.logFilePath outside the lock. The many public entry points only pick a
 * priority and, for a Throwable, turn its stack trace into text.
 */
package com.obsalix.commonlib.utils.log;

import android.util.Log;

import com.obsalix.commonlib.StoragePaths;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App log: every line goes to android.util.Log and, while StoragePaths.isDebug (log to SD) is on,
 * is also appended to StoragePaths.logFilePath. File lines are buffered and written out when the
 * buffer fills or on flush().
 */
public class Logger {

    /**
     * 8 * 1024 = 8192 characters; the line that brings the buffer to 8192 or more triggers a
     * flush, so one flush can write somewhat more than this.
     */
    private static final int BUFFER_LIMIT = 8 * 1024;
    private static final StringBuilder buffer = new StringBuilder();
    /**
     * SimpleDateFormat is not thread-safe; here it is used only inside synchronized (buffer) in
     * write.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
    /**
     * Lines logged before init go to logcat only and are never buffered for later.
     */
    private static boolean initialized = false;

    /**
     * Lines are written to the file only after init.
     */
    public static void init() {
        initialized = true;
    }

    /**
     * Creates the log folder off the main thread.
     */
    public static void initInBackground() {
        // Creates the directory only while file logging is on; flush also creates the parent
        // directory, so a folder missing at this point does not stop later writes.
        if (StoragePaths.isDebug) {
            new File(StoragePaths.logDir).mkdirs();
        }
    }

    public static void onAppInitialized() {
        info("Logger", "app initialized, log to file:" + StoragePaths.isDebug);
        // Flushes right away so the startup line reaches the file without waiting for the buffer
        // to fill.
        flush();
    }

    public static void log(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void log(String tag, Throwable e) {
        write(Log.WARN, tag, stackTrace(e));
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void e(String tag, Throwable e) {
        write(Log.ERROR, tag, stackTrace(e));
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void error(String tag, Throwable e) {
        write(Log.ERROR, tag, stackTrace(e));
    }

    public static void exception(String tag, Throwable e) {
        write(Log.ERROR, tag, stackTrace(e));
    }

    public static void logError(String tag, Throwable e) {
        write(Log.ERROR, tag, stackTrace(e));
    }

    public static void logException(String tag, Throwable e) {
        write(Log.ERROR, tag, stackTrace(e));
    }

    /**
     * Writes the buffered lines to the log file.
     */
    public static void flush() {
        String text;
        synchronized (buffer) {
            // An empty buffer returns without opening the file, so callers can flush as often as
            // they like.
            if (buffer.length() == 0) {
                return;
            }
            text = buffer.toString();
            // Clearing the buffer while still holding the lock means that lines added during the
            // file write go into the next flush, neither lost nor written twice.
            buffer.setLength(0);
        }
        File file = new File(StoragePaths.logFilePath);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(text);
        } catch (IOException e) {
            Log.e("Logger", "write log file failed", e);
        }
    }

    private static void write(int priority, String tag, String msg) {
        // String.valueOf turns a null msg into "null" for logcat, and the buffer append does the
        // same.
        Log.println(priority, tag, String.valueOf(msg));
        if (!initialized || !StoragePaths.isDebug) {
            return;
        }
        boolean full;
        synchronized (buffer) {
            buffer.append(timeFormat.format(new Date())).append(' ').append(tag).append(": ")
                    .append(msg).append('\n');
            full = buffer.length() >= BUFFER_LIMIT;
        }
        if (full) {
            flush();
        }
    }

    private static String stackTrace(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
