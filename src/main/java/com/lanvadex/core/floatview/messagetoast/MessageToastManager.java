package com.lanvadex.core.floatview.messagetoast;

/**
 * Keeps whether a message notice floats over the game; the user centre closes it on opening.
 * This build shows no such notice of its own, so dismissing only clears the flag.
 */
public class MessageToastManager {
    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final MessageToastManager instance = new MessageToastManager();

    /**
     * A public field that anyone may set. dismissFloatToast only resets it.
     */
    public boolean isMessageToastShowing;

    public static MessageToastManager getInstance() {
        return instance;
    }

    public void dismissFloatToast() {
        isMessageToastShowing = false;
    }
}
