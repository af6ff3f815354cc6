package com.bravaRa.view.com.adapter;

/**
 * One entry of the user-info grid: its action tag, label and icon drawable name.
 */
public class Ban {
    private final int tag;
    private final String text;
    private final String icon;

    /**
     * Values are kept as passed, with no checks, and never change afterwards.
     */
    public Ban(int tag, String text, String icon) {
        this.tag = tag;
        this.text = text;
        this.icon = icon;
    }

    public int getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }

    public String getIcon() {
        return icon;
    }
}
