package com.lanvadex.core.floatview.view;

/**
 * The floating menu shown over the game while a player is logged in.
 */
public interface FloatMenu {
    void showFloatView();

    void hideFloatView();

    void releaseFloatView();

    boolean isShowing();
}
