package com.lanvadex.msdk.api;

import android.text.TextUtils;

/**
 * The backend domains (config key "domains", comma-separated host[:port]) that the host check and
 * the web pages fall back to.
 */
public enum DomainConfig {
    INSTANCE;

    private String[] domains;

    public void setDomains(String value) {
        // Spaces around commas are dropped, so " a.com , b.com:8080" gives {"a.com",
        // "b.com:8080"}. An empty or null value gives null, which callers must check for.
        domains = TextUtils.isEmpty(value) ? null : value.trim().split("\\s*,\\s*");
    }

    public String[] getDomains() {
        return domains;
    }
}
