/*
 * Shows a waiting layout as a dialog based on RyComDialog. Its style and layout are looked up by
 * name in onCreate, and the content view is set there.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanvadex.means.OutilTool;

/**
 * Modal waiting spinner whose content fills the window.
 */
public class RyWaitProgressDialog extends RyComDialog {
    private CharSequence mMessage;
    private Context context;

    public RyWaitProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setAttributes(getWindow().getAttributes());
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_Mdialog", "style", this.context.getPackageName(), context));
        // Inflating with a null parent discards the root's own layout size, so MATCH_PARENT for
        // both width and height is passed in explicitly.
        setContentView(((LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(OutilTool.getIdByName("ry_wait_progress_dialog", "layout", this.context.getPackageName(), context), null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
