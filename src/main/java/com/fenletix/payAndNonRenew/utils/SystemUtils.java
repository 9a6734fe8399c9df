/*
 * Reads the free and total bytes of the data partition through StatFs and formats them with one
 * decimal in US locale: in GB from one gibibyte up, in MB below that.
 */
package com.fenletix.payAndNonRenew.utils;

import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

/**
 * The device's internal storage, as text for reports.
 */
public class SystemUtils {

    public static String getAvailableInternalMemorySize() {
        return formatSize(new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes());
    }

    public static String getTotalInternalMemorySize() {
        return formatSize(new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes());
    }

    private static String formatSize(long bytes) {
        // Example: 1610612736 bytes is 1.5 times 2^30 and gives "1.5 GB", while 536870912 bytes is
        // under 2^30 and gives "512.0 MB".
        return bytes >= 1L << 30 ? String.format(Locale.US, "%.1f GB", bytes / (double) (1L << 30))
                : String.format(Locale.US, "%.1f MB", bytes / (double) (1L << 20));
    }
}
