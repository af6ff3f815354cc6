package com.bravaRa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView with rounded corners, for the pay and H5 dialogs that put it in their layouts.
 */
public class CornersWebView extends WebView {

    private static final float RADIUS_DP = 10;

    private final float radius;
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public CornersWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converted once from dp to pixels: at density 3.0 the corners get a 30 px radius.
        radius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas is in page coordinates, so the clip follows the scroll position to keep the
        // corners on the visible area.
        rect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        // The path is reused on every frame, so it is cleared before the new rectangle is added.
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
