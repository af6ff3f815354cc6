package com.ipaynow.plugin.manager.cache;

/**
 * Stand-in for the IPayNow plugin's settings cache. No theme is set for the plugin's activities,
 * so the theme reads 0 (none).
 */
public class MessageCache {
    private static final MessageCache instance = new MessageCache();

    public static MessageCache getInstance() {
        return instance;
    }

    public int getInnerActivityTheme() {
        return 0;
    }
}
