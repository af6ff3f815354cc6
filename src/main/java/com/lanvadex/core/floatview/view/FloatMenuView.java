/*
 * Draws a 48 dp round ball with a hidden red dot at its top right, and handles touches itself. A
 * press makes it opaque, and movement past the touch slop drags the window through the stored
 * WindowManager.LayoutParams. A release without a drag calls performClick, which reports
 * ONCLICK_FLOATVIEW. Every release restarts a three-second fade. The newest ball sits in a static
 * field for updateRedDot, and release clears it. Dragging needs the layout params the view was
 * added with, given through setParams.
 */
package com.lanvadex.core.floatview.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;

/**
 * The floating ball: a tap reports ONCLICK_FLOATVIEW, a drag moves it, and it fades to half
 * opacity when left alone. A red dot marks unread messages or a real name still to certify.
 */
@SuppressLint("ViewConstructor")
public class FloatMenuView extends FrameLayout {

    public interface OnFloatClickListener {
        void onClick(int flag);
    }

    /**
     * The most recently built ball, kept so the static updateRedDot can reach it. It holds a
     * Context, hence the lint suppression.
     */
    @SuppressLint("StaticFieldLeak")
    private static FloatMenuView current;

    /**
     * 48 dp in pixels, e.g. 144 px at density 3.0. Used for both width and height.
     */
    private final int size;
    private final View redDot;
    /**
     * How far in pixels a finger must move before a touch counts as a drag.
     */
    private final int touchSlop;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable fade = new Runnable() {
        @Override
        public void run() {
            setAlpha(0.5f);
        }
    };
    /**
     * Null until setParams. Until then ACTION_DOWN starts from (0,0) and a drag does not move the
     * window.
     */
    private WindowManager.LayoutParams params;
    private OnFloatClickListener listener;
    private float downX;
    private float downY;
    /**
     * Window position at ACTION_DOWN. Each move adds the total finger offset to this start, not to
     * the last position, so rounding does not build up.
     */
    private int startX;
    private int startY;
    private boolean moved;

    public FloatMenuView(Context context, boolean isFullscreen) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        size = (int) (48 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        TextView ball = new TextView(context);
        ball.setText("我的");
        ball.setTextColor(Color.WHITE);
        ball.setTextSize(12);
        ball.setGravity(Gravity.CENTER);
        ball.setBackground(oval(Color.rgb(0x1E, 0x6F, 0xD9)));
        addView(ball, new LayoutParams(size, size));

        int dotSize = (int) (10 * density);
        redDot = new View(context);
        redDot.setBackground(oval(Color.RED));
        redDot.setVisibility(GONE);
        // End-aligned in the frame, so the dot overlaps the ball's top-right edge.
        addView(redDot, new LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.END));

        // Reached through performClick on ACTION_UP, because onTouchEvent consumes every touch
        // itself.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(FloatViewManager.ONCLICK_FLOATVIEW);
                }
            }
        });
        // Makes this the ball updateRedDot refreshes; a later ball replaces it.
        current = this;
    }

    private static GradientDrawable oval(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    public int getViewWidth() {
        return size;
    }

    public int getViewHeight() {
        return size;
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    public void setOnFloatClickListener(OnFloatClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the ball fully, then fades it after three seconds.
     */
    public void startFadeMenuIcon() {
        // A pending fade is removed first, so repeated calls leave only one timer.
        handler.removeCallbacks(fade);
        setAlpha(1f);
        handler.postDelayed(fade, 3000);
    }

    public void onHideFloatMenu() {
        handler.removeCallbacks(fade);
    }

    public void updateUnreadView() {
        redDot.setVisibility(hasNotice(getContext(), LoginInfomayi.zhognshangUid) ? VISIBLE : GONE);
    }

    public void release() {
        handler.removeCallbacks(fade);
        // Clears the static reference only if a newer ball has not replaced this one.
        if (current == this) {
            current = null;
        }
    }

    /**
     * Refreshes the red dot of the ball on screen for account uid.
     */
    public static void updateRedDot(String uid, Context context) {
        // Does nothing when no ball exists or the last one was released.
        if (current != null) {
            current.redDot.setVisibility(hasNotice(context, uid) ? VISIBLE : GONE);
        }
    }

    private static boolean hasNotice(Context context, String uid) {
        // The dot shows when messages are unread or the "age_certification" preference for this
        // uid holds 0. A missing value reads as 2 and shows no dot. For uid "123" the preferences
        // file is game_time_data_123.
        return BaseZHwanCore.unreadCount > 0 || context.getSharedPreferences("game_time_data_" + uid,
                Context.MODE_PRIVATE).getInt("age_certification", 2) == 0;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, so the window moving under the finger does not skew the
                // offsets.
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params == null ? 0 : params.x;
                startY = params == null ? 0 : params.y;
                moved = false;
                handler.removeCallbacks(fade);
                setAlpha(1f);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Under the slop the touch can still be a tap. With a slop of 24 px, a finger 10
                // px right and 10 px down (about 14 px) does not drag.
                if (!moved && Math.hypot(dx, dy) < touchSlop) {
                    return true;
                }
                moved = true;
                // updateViewLayout needs the view attached to the window manager; until then
                // getParent is null.
                if (params != null && getParent() != null) {
                    params.x = startX + (int) dx;
                    params.y = startY + (int) dy;
                    ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, params);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A gesture that never passed the slop counts as a tap.
                if (!moved) {
                    performClick();
                }
                startFadeMenuIcon();
                return true;
            // Other actions, ACTION_CANCEL among them, get FrameLayout's default handling, so a
            // cancelled drag does not restart the fade.
            default:
                return super.onTouchEvent(event);
        }
    }
}
