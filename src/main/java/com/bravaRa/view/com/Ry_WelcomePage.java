/*
 * Shows a full-screen splash image that is centred and focusable. It picks the landscape or
 * portrait image from the config key islandpro, and it consumes every key and touch event, so
 * nothing under it reacts.
 */
package com.bravaRa.view.com;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;

public class Ry_WelcomePage extends LinearLayout {
    private ImageView iv_logo;
    private Activity activity;

    public Ry_WelcomePage(Activity activity) {
        super(activity);
        this.activity = activity;
        // The landscape image is set first, and init may replace it.
        setBackgroundResource(OutilTool.getIdByName("hxmayi_land", "drawable", activity.getPackageName(), activity));
        init();

    }

    private void init() {
        // The key must be in the config file; "0" selects the landscape image and any other value
        // the portrait one.
        if (OutilTool.readProperties(activity, OutilString.CONFIG_FILE).get("islandpro").equals("0")) {
            //横屏
            setBackgroundResource(OutilTool.getIdByName("hxmayi_land", "drawable", activity.getPackageName(), activity));
        } else {
            //竖屏
            setBackgroundResource(OutilTool.getIdByName("hxmayi_port", "drawable", activity.getPackageName(), activity));
        }
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Converts dp to pixels using the display density; 10 dp at density 2 gives 20 px.
     */
    private float dpTopx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true here stops touches from reaching views below.
        return true;
    }

}
