package com.lanvadex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * Draws the view into a bitmap; a view not laid out yet is first measured at its own size.
     */
    public static Bitmap getBitmap(View view) {
        // A view that has not been laid out has no size yet. UNSPECIFIED lets it take the size it
        // asks for, and laying it out at that size gives it real bounds to draw into.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // createBitmap rejects a zero width or height, so a view that still measures 0 gets a
        // 1-pixel side.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the bitmap as DCIM/Camera/ry_&lt;fileName&gt; (PNG) and has the gallery index it.
     */
    public static void saveImageToAlbum(Context context, String fileName, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File file = new File(dir, "ry_" + fileName);
        // The mkdirs result is not checked; a missing folder shows up as an IOException on the
        // open below.
        dir.mkdirs();
        // An existing file of the same name is overwritten. The quality of 100 does not change the
        // output, since PNG is lossless.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            // The media scan only runs after the file was written without an IOException.
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
    }
}
