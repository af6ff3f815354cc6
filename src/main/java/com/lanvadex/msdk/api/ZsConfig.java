package com.lanvadex.msdk.api;

/**
 * This pack's figures from the config: pack type (TestLogDatabaseHelper.PACK_TYPE_RELEASE for a
 * release pack, any other value a test pack) and pkid.
 */
public class ZsConfig {
    /**
     * The pack type starts at -1; this pkid is separate from LoginInfomayi's.
     */
    public static int packType = -1;
    public static String pkid = "";
}
