/*
 * Static helpers for preparing a picture. They resolve a picked image's file path from its
 * MediaStore URI, decode from assets or a file with optional downsampling, and fit the bitmap
 * centred on a square canvas filled with a background colour. They also write and read PNGs by
 * name in the app's private file area. Failures are printed and reported as null, so callers test
 * the result instead of catching exceptions.
 */
package com.veltano.live.butterfly.tools;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageTool {
    /**
     * Reads the DATA column of the first row for the intent's URI. Returns null when the cursor is
     * null, has no rows, or holds a null path.
     */
    public static String getImagePath(Context context, Intent dataIntent) {
        String path = null;
        Uri uri = dataIntent.getData();
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cur = context.getContentResolver().query(uri, proj, null, null, null);
        if (cur == null) return null;
        // The cursor is closed on this early exit as well as on the normal path.
        if (!cur.moveToNext()) { cur.close(); return null; }

        String filePath = cur.getString(0);
        cur.close();
        if (filePath != null) {
            path = filePath;
        }
        return path;
    }

    /**
     * Two-pass decode. The first pass reads only the bounds, then sets inSampleSize to the longer
     * side divided by targetSize with integer division: 3000x2000 with target 1000 gives 3. A
     * result of 0 happens when the image is smaller than the target, and the decoder treats it
     * like 1. A targetSize of 0 or less decodes at full size.
     */
    public static Bitmap loadImageFromAssets(Context context, String path, int targetSize) {
        Bitmap ret = null;
        int srcWidth, srcHeight;
        BitmapFactory.Options options = new BitmapFactory.Options();
        AssetManager am = context.getResources().getAssets();

        if (targetSize > 0) {
            options.inJustDecodeBounds = true;
            try {
                InputStream inputStream = am.open(path);
                BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            srcWidth = options.outWidth;
            srcHeight = options.outHeight;

            if (srcWidth < srcHeight) {
                options.inSampleSize = (int) (srcHeight / targetSize);
            } else {
                options.inSampleSize = (int) (srcWidth / targetSize);
            }
        }
        // Must be cleared before the real decode, because while it is true the decoder returns no
        // bitmap.
        options.inJustDecodeBounds = false;

        try {
            // The stream is reopened because the bounds pass has already consumed the first one.
            InputStream inputStream = am.open(path);
            ret = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            ret = null;
        }

        return ret;
    }

    /**
     * Same sampling as the assets loader, but reads a file path, where decodeFile signals a
     * missing or unreadable file by returning null.
     */
    public static Bitmap loadImageFromFile(Context context, String path, int targetSize) {
        Bitmap ret = null;
        int srcWidth, srcHeight;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (targetSize > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            srcWidth = options.outWidth;
            srcHeight = options.outHeight;

            if (srcWidth < srcHeight) {
                options.inSampleSize = (int) (srcHeight / targetSize);
            } else {
                options.inSampleSize = (int) (srcWidth / targetSize);
            }
        }
        options.inJustDecodeBounds = false;

        ret = BitmapFactory.decodeFile(path, options);
        return ret;
    }

    /**
     * Scales the image so its longer side equals canvasSize and centres it, leaving bgColor bars
     * on the shorter axis. Example: 400x200 onto 100 gives factor 0.25, a 100x50 image and offset
     * (0, 25). A smaller source is scaled up.
     */
    public static Bitmap resizeBitmap(Bitmap base, int canvasSize, int bgColor) {
        Bitmap ret = null;
        Matrix matrix = new Matrix();
        int srcWidth = base.getWidth();
        int srcHeight = base.getHeight();
        float scaleFactor;

        if (srcWidth < srcHeight) {
            scaleFactor = (float) ((float) canvasSize / (float) srcHeight);
        } else {
            scaleFactor = (float) ((float) canvasSize / (float) srcWidth);
        }
        matrix.setScale(scaleFactor, scaleFactor);

        // A new bitmap is always returned, and base is left untouched.
        ret = Bitmap.createBitmap(canvasSize, canvasSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ret);
        canvas.drawColor(bgColor);

        // 画像の中央に配置するためのオフセット計算
        int scaledWidth = (int) (srcWidth * scaleFactor);
        int scaledHeight = (int) (srcHeight * scaleFactor);

        int offsetX = canvasSize / 2 - scaledWidth / 2;
        int offsetY = canvasSize / 2 - scaledHeight / 2;
        
        matrix.postTranslate(offsetX, offsetY);

        Paint paint = new Paint();
        // Filtering smooths the scaled pixels, which matters most when shrinking by large factors.
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        canvas.drawBitmap(base, matrix, paint);

        return ret;
    }

    /**
     * path is a file name inside the private area, and MODE_PRIVATE replaces any existing file.
     * PNG is lossless, so the quality value of 100 has no effect. Returns the absolute path, or
     * null if writing failed.
     */
    public static String savePngToPrivateArea(Context context, String path, Bitmap bmp) {
        String ret = null;
        try {
            OutputStream out = context.openFileOutput(path, Context.MODE_PRIVATE);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            ret = context.getFileStreamPath(path).getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Opens the name relative to the private area. A missing file gives null after the trace is
     * printed.
     */
    public static Bitmap loadImageFromPrivate(Context context, String path) {
        Bitmap ret = null;
        try {
            InputStream inputStream = context.openFileInput(path);
            ret = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

}
