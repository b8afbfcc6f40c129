/*
 * Reports whether an su binary exists in any of five system directories. The answer is cached in a
 * static field, so later calls return it without checking files again.
 */
package com.lantetix.systeminfo;

import java.io.File;

/**
 * Root检测
 */
public final class RootChecker {

    private static final int UNKNOWN = -1;
    private static final int NOT_ROOTED = 0;
    private static final int ROOTED = 1;
    /**
     * UNKNOWN until the first call sets it to ROOTED or NOT_ROOTED.
     */
    private static int rootStatus = UNKNOWN;

    public static boolean isRooted() {
        if (rootStatus == ROOTED) {
            return true;
        } else if (rootStatus == NOT_ROOTED) {
            return false;
        } else {
            String[] paths = {"/system/bin/", "/system/xbin/", "/system/sbin/",
                    "/sbin/", "/vendor/bin/"};
            try {
                for (String path : paths) {
                    File su = new File(path + "su");
                    if (su.exists()) {
                        rootStatus = ROOTED;
                        return true;
                    }
                }
            } catch (Exception e) {
            }
            // An exception during the checks is treated the same as finding no binary.
            rootStatus = NOT_ROOTED;
            return false;
        }
    }
}
