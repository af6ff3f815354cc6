/*
 * Keeps one shared manager that adds a floating menu view to an Activity's window and removes it
 * again. The first getFloatManager call fixes the Activity and its WindowManager. showFloatView
 * builds the view and its layout params when they are missing, then adds them to the window.
 * hideFloatView removes the view but keeps it for reuse. releaseFloatView drops everything,
 * including the singleton, so the next getFloatManager starts fresh. Menu clicks are passed on
 * through the listener set with setOnFloatClickListener.
 */
package com.lanvadex.core.floatview.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.lanvadex.msdk.BaseZHwanCore;

import java.security.InvalidParameterException;

public class FloatViewManager implements FloatMenu {

    public static final int ONCLICK_FLOATVIEW = 1;

    @SuppressLint("StaticFieldLeak")
    private static FloatViewManager instance;

    private boolean isFullscreen;
    /**
     * True from a successful addView in showFloatMenu until the next hide or release. Volatile, so
     * isShowing sees writes made under the synchronized methods on other threads.
     */
    private volatile boolean isFloatMenuShowing;

    @SuppressLint("StaticFieldLeak")
    private Context mActivity;
    private FloatMenuView mFloatMenuView;
    private WindowManager mWindowManager;

    private WindowManager.LayoutParams mFloatMenuViewParams;

    private OnFloatClickListener listener;

    public interface OnFloatClickListener {
        void onClick(int flag);
    }

    public void setOnFloatClickListener(OnFloatClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rejects null and any non-Activity Context with InvalidParameterException, because
     * showFloatMenu later casts the stored context to Activity.
     */
    public void checkActivityContext(Context activity) {
        if (activity == null || !(activity instanceof Activity)) {
            throw new InvalidParameterException("Context must be activity");
        }
    }

    /**
     * The argument is only checked and kept when no instance exists; later calls return the
     * existing manager even when given a different Activity.
     */
    public static FloatViewManager getFloatManager(Context activity) {
        if (instance == null) {
            instance = new FloatViewManager(activity);
        }
        return instance;
    }

    private FloatViewManager(Context activity) {
        checkActivityContext(activity);
        this.mActivity = activity;

        this.isFloatMenuShowing = false;
        isFullscreen = false;

        this.mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void showFloatView() {
        // Builds the view and params on the first show or after a release cleared them; after
        // hideFloatView they still exist, so a later show reuses the same view and position.
        if (mActivity != null) {
            if (mFloatMenuView == null || mFloatMenuViewParams == null) {
                BaseZHwanCore.sendLog("显示浮窗01");
                createFloatMenuView(mActivity, isFullscreen);
            }
        }

        if (mActivity != null) {
            BaseZHwanCore.sendLog("显示浮窗11");
            showFloatMenu(mActivity);
        }
        BaseZHwanCore.sendLog("显示浮窗");
    }

    @Override
    public void hideFloatView() {
        // Does nothing unless the view was added; the view object is kept so showFloatView can
        // attach it again without rebuilding.
        if (mActivity != null && isFloatMenuShowing) {
            mFloatMenuView.onHideFloatMenu();
            // Removes the view only while it is still attached to a window.
            if (mFloatMenuView.getParent() != null) {
                mWindowManager.removeView(mFloatMenuView);
            }
            isFloatMenuShowing = false;
        }
    }

    @Override
    public void releaseFloatView() {
        releaseFloatMenu();
    }

    @Override
    public boolean isShowing() {
        return isFloatMenuShowing;
    }

    /**
     * 创建浮窗
     */
    private void createFloatMenuView(Context context, boolean isFullscreen) {
        mFloatMenuView = new FloatMenuView(context, isFullscreen);

        mFloatMenuViewParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION ties the window to the Activity. NOT_FOCUSABLE and NOT_TOUCH_MODAL let
        // keys and touches outside the view reach the Activity. LAYOUT_NO_LIMITS lets the view
        // extend past the screen edges.
        mFloatMenuViewParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mFloatMenuViewParams.format = PixelFormat.RGBA_8888;
        mFloatMenuViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // With LEFT|TOP gravity, x and y are offsets from the top-left corner, so the menu starts
        // at the left edge, 100 pixels down.
        mFloatMenuViewParams.gravity = Gravity.LEFT | Gravity.TOP;
        mFloatMenuViewParams.width = mFloatMenuView.getViewWidth();
        mFloatMenuViewParams.height = mFloatMenuView.getViewHeight();
        mFloatMenuViewParams.x = 0;
        mFloatMenuViewParams.y = 100;
        mFloatMenuView.setParams(mFloatMenuViewParams);


        mFloatMenuView.setOnFloatClickListener(new FloatMenuView.OnFloatClickListener() {

            @Override
            public void onClick(final int flag) {
                Log.e("zss", "Click");
                // The outer listener is read at click time, so one set after the view was built
                // still gets clicks; with none set, the click is only logged.
                if (listener != null)
                    listener.onClick(flag);
            }
        });
    }

    private synchronized void showFloatMenu(Context context) {
        // Adds the view only when it is not marked showing, has no parent, and the Activity is not
        // finishing; otherwise the flag stays false.
        if (!isFloatMenuShowing) {
            if (mFloatMenuView.getParent() == null) {
                if (!((Activity) context).isFinishing()) {
                    mFloatMenuView.startFadeMenuIcon();
                    mWindowManager.addView(mFloatMenuView, mFloatMenuViewParams);
                    isFloatMenuShowing = true;
                }
            }
        }

        // The unread view is refreshed on every call, including when the menu was already showing.
        if (mFloatMenuView != null) {
            mFloatMenuView.updateUnreadView();
        }
    }

    /**
     * Clears every reference, including the static instance, even when no view was ever created.
     * Afterwards mActivity is null, so showFloatView and hideFloatView do nothing on this old
     * object.
     */
    private synchronized void releaseFloatMenu() {
        if (mFloatMenuView != null) {
            mFloatMenuView.release();
            if (mWindowManager != null && mFloatMenuView.getParent() != null) {
                mWindowManager.removeView(mFloatMenuView);
            }
        }
        isFloatMenuShowing = false;
        mWindowManager = null;
        mFloatMenuView = null;
        mFloatMenuViewParams = null;
        mActivity = null;
        instance = null;
    }

}
