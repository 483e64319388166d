/*
 * JUnit run listener that, when a run starts, removes everything under the relative path "null" in
 * the working directory.
 */
package com.cyvivik.zbox;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;

/**
 * Each test class runs in a JVM of its own and starts as a newly installed app: the app's files
 * on the storage path (which is "null" under Robolectric, with no SD card mounted) are removed.
 */
public class FreshStorage extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        delete(new File("null"));
    }

    /**
     * Removes children before their directory, since File.delete fails on a non-empty one;
     * listFiles gives null for a plain or missing file, which ends the recursion, and failed
     * deletes are ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
