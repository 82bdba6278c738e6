/*
 * Holds fixed build metadata for the library as compile-time constants.
 */
package com.bokecc.common;

public final class CommonConfig {

    public static final String PACKAGE_NAME = "com.bokecc.common";

    public static final String BUILD_TYPE = "release";
    public static final String BUILD_FLAVOR = "";

    public static final int VERSION_CODE = -1;
    public static final String CHANNEL = "";
    /**
     * Code compiled against these constants copies their values, so changing one means recompiling
     * that code too.
     */
    public static final String VERSION_NAME = "1.1.6";
    public static final boolean DEBUG = false;
}
