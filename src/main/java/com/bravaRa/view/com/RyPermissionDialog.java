/*
 * Shows a permission explanation in a non-cancelable dialog with one underlined continue button.
 * onCreate inflates the layout by name. initView then sizes the text area from the screen, and
 * initEvent wires the button, which calls the optional listener before dismissing. The text is set
 * in show, after super.show() has run onCreate, so the views already exist when it is assigned.
 */
package com.bravaRa.view.com;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;

/**
 * 权限说明
 */
public class RyPermissionDialog extends RyComDialog {

    private Context mContext;
    private RelativeLayout rlPer;
    private TextView tvText,tvSubmit;
    private String permissionText;
    private View rootView;
    private RyPermissionListener listener;



    /**
     * context must be an Activity, because initView casts it to read the window manager; listener
     * may be null.
     */
    public RyPermissionDialog(Context context,String permissionText,RyPermissionListener listener) {
        super(context);
        mContext = context;
        this.permissionText = permissionText;
        this.listener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext.getPackageName(), mContext));

        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_permission_dialog", "layout", mContext.getPackageName(), mContext), null);
        setContentView(rootView);

        initView();
        initEvent();
        setCancelable(false);
    }

    private void initView() {
        tvSubmit = rootView.findViewById(OutilTool.getIdByName("tv_continue", "id", mContext));
        tvText = rootView.findViewById(OutilTool.getIdByName("tv_text", "id", mContext));
        rlPer = rootView.findViewById(OutilTool.getIdByName("rl_permission", "id", mContext));

        WindowManager wm = ((Activity)mContext).getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        // The text area is a fifth of the screen height in portrait and h/2.5 in landscape. For
        // example, a 1080x2400 portrait screen gives 480 px, and a 2400x1080 landscape screen
        // gives 432 px.
        int layHeight = h/5;
        BaseZHwanCore.sendLog(w +"----"+h);
        if(w>h){
            layHeight = (int) (h/2.5);
        }

        // The cast assumes rl_permission sits inside a LinearLayout. The height is written into
        // the existing params object rather than set through setLayoutParams.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rlPer.getLayoutParams();
        lp.height = layHeight;
        // Lets long permission text scroll inside the fixed-height area.
        tvText.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvSubmit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    private void initEvent() {
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, so it sees the dialog still showing.
                if(listener!=null)
                    listener.onClick(view);
                dismiss();
            }
        });
    }




    @Override
    public void show() {
        super.show();
        // Reapplies on each show the text given at construction.
        tvText.setText(permissionText);
    }



    public interface RyPermissionListener{
        void onClick(View view);
    }
}
