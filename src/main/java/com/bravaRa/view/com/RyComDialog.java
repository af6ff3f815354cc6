package com.bravaRa.view.com;

import android.content.Context;

/**
 * Base of the SDK's own dialogs: shown and closed together through RYDialog.
 */
public class RyComDialog extends RYDialog {
    public RyComDialog(Context context) {
        super(context);
    }

    /**
     * Only calls RYDialog's close; it is kept as an override point.
     */
    @Override
    protected void close() {
        super.close();
    }
}
