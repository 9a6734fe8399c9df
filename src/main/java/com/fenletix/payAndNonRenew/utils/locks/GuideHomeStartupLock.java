/*
 * Process-wide flag set by lock and cleared by unlock, which MainActivity calls in every onStart.
 */
package com.fenletix.payAndNonRenew.utils.locks;

public class GuideHomeStartupLock {
    public static boolean isLocked = false;

    public static void lock()
    {
        isLocked = true;
    }

    public static void unlock()
    {
        isLocked = false;
    }
}
