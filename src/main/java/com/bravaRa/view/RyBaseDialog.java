/*
 * Base for dialogs paired with a presenter: onCreate gets the presenter from the subclass and
 * attaches this dialog as its view, and dismiss detaches it. show() applies immersive full-screen
 * flags unless the config disables them. loginType is static, so setting it on any dialog changes
 * it for all of them.
 */
package com.bravaRa.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.bravaRa.view.com.RYDialog;
import com.bravaRa.view.presenter.RyBasePresenter;

public abstract class RyBaseDialog<V, T extends RyBasePresenter<V>> extends RYDialog {

    protected T presenter;
    private Context context;
    protected static int loginType=1;

    public RyBaseDialog(Context context){
        super(context);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createPresenter must not depend on views, because it runs before the subclass inflates
        // its layout in its own onCreate.
        presenter = createPresenter();
        presenter.attachView((V) this);

    }

    protected abstract T createPresenter();

    @Override
    public void show() {
        super.show();
        String s= OutilTool.readProperties(context, OutilString.CONFIG_FILE).getProperty("isFullscreen", "0");
        // A missing isFullscreen key defaults to "0", so immersive mode is applied unless the
        // config sets another value.
        if ("0".equals(s)){
            int sdk = 0;
            try {
                sdk = Build.VERSION.SDK_INT;
            } catch (NumberFormatException nfe) {
                sdk = 0;
            }
            if(sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (presenter != null) {
            presenter.detachView();
        }
    }
    public void setLoginType(int loginType){
       RyBaseDialog.loginType=loginType;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
