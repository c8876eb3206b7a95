/*
 * Reports on the storage holding a given path. hasSufficientExternalMemory returns one of three
 * marker strings, and the two size methods turn used and usable bytes into text.
 */
package com.dravara.hls.wish.downloader.core;

import java.io.File;
import java.util.Locale;

/**
 * Space on the storage that holds the download folder.
 */
public class DeviceMemory {

    public static final String DEVICE_NOT_FOUND = "_deviceNotFound";
    public static final String INSUFFICIENT_SPACE = "_insufficientSpace";
    public static final String SUFFICIENT_SPACE = "_sufficientSpace";

    /**
     * Free space kept for a download to start or resume.
     */
    private static final long MIN_FREE_BYTES = 100L * 1024 * 1024;

    /**
     * A null, empty or non-existent path yields DEVICE_NOT_FOUND before any space check.
     * Otherwise, less than 104,857,600 usable bytes yields INSUFFICIENT_SPACE.
     */
    public static String hasSufficientExternalMemory(String path) {
        if (path == null || path.length() == 0 || !new File(path).exists()) {
            return DEVICE_NOT_FOUND;
        }
        if (new File(path).getUsableSpace() < MIN_FREE_BYTES) {
            return INSUFFICIENT_SPACE;
        }
        return SUFFICIENT_SPACE;
    }

    public static String getUsedMemorySize(String path) {
        File f = new File(path);
        // Used space is total minus usable, so space unavailable to the app counts as used.
        return formatSize(f.getTotalSpace() - f.getUsableSpace());
    }

    public static String getAvailableMemorySize(String path) {
        return formatSize(new File(path).getUsableSpace());
    }

    private static String formatSize(long bytes) {
        // From 1 GiB up, the size is shown in GB with two decimals; below that, in MB with one.
        // For example, 1,610,612,736 bytes gives "1.50 GB" and 52,428,800 bytes gives "50.0 MB".
        // Locale.US keeps the decimal point a dot.
        if (bytes >= 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2f GB", bytes / (1024f * 1024 * 1024));
        }
        return String.format(Locale.US, "%.1f MB", bytes / (1024f * 1024));
    }
}
