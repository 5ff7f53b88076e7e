/*
 * Background job that turns an image file into a square PNG. It decodes with downsampling through
 * ImageTool, centres the result on a background colour, and saves it under a name in the private
 * area. The callback is passed as execute's first argument, not to the constructor. It is called
 * from doInBackground, so it runs on the worker thread and only on success, unlike
 * TaskGPlusImageLoader's. A modal spinner is shown from onPreExecute until onPostExecute.
 */
package com.veltano.live.butterfly.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

public class TaskMakeImage extends AsyncTask<TaskMakeImageCallback, Integer, Boolean> {
    private static final String TAG = "TaskMakeImage#";
    private Context mContext = null;
    private String mSrcFilePath = null;
    private boolean mIsAssets = false;
    private int mBgColor = 0;
    private int mImageSize = 0;
    private String mDestFilePath;
    private int mCallbackId;
    ProgressDialog mProgDlg = null;
    public TaskMakeImage(Context context,
            String srcFilePath,
            int imageSize,
            String destFilePath,
            int callbackId) {
        mContext = context;
        // Black unless setBgColor is called before execute.
        mBgColor = Color.BLACK;
        mIsAssets = false;
        mSrcFilePath = srcFilePath;
        mDestFilePath = destFilePath;
        mImageSize= imageSize;
        mCallbackId = callbackId;
    }
    /**
     * Returns this for chaining. It must be called before execute, since doInBackground reads the
     * field.
     */
    public TaskMakeImage setBgColor(int color) {
        mBgColor = color;
        return this;
    }

    @Override
    protected void onPreExecute() {
        mProgDlg = new ProgressDialog(mContext);
        mProgDlg.setMessage("Please wait...");
        mProgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgDlg.setCanceledOnTouchOutside(false);
        mProgDlg.setOnKeyListener(new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH ||
                        keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }});
        mProgDlg.show();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!result.booleanValue()) {
            Toast.makeText(mContext, "Image create error." + " \"" + mSrcFilePath + "\"", Toast.LENGTH_LONG).show();
        }
        mProgDlg.dismiss();
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected Boolean doInBackground(TaskMakeImageCallback... params) {
        Boolean result = false;

        // One size serves both as the downsampling target and as the side of the output square.
        int size = mImageSize;
        Log.i(TAG + "REQUEST_CODE_PICK_PICTURE", "size: " + size);
        Bitmap loadedBitmap = null;
        if (mIsAssets) {
            loadedBitmap = ImageTool.loadImageFromAssets(mContext, mSrcFilePath, mImageSize);
        } else {
            loadedBitmap = ImageTool.loadImageFromFile(mContext, mSrcFilePath, mImageSize);
        }

        // A null bitmap means decoding failed, and onPostExecute then toasts with the source path.
        if (loadedBitmap == null) {
            return false;
        }

        // Example: a 3000x2000 file with size 1000 is sampled by 3 to about 1000x666, then placed
        // centred in 1000x1000 with bars of mBgColor.
        Bitmap bitmap = ImageTool.resizeBitmap(loadedBitmap, mImageSize, mBgColor);
        String paramPath = ImageTool.savePngToPrivateArea(mContext, mDestFilePath, bitmap); 
        if (paramPath != null) {
            // パスに時刻を付けて毎回異なる値にする
            long time = System.currentTimeMillis(); 
            // The timestamp makes each result string unique for the same destination file.
            paramPath += "#" + time;
            // params[0] must be supplied to execute, and it runs on the background thread.
            params[0].onMakeImageDone(mCallbackId, paramPath);
            result = true;
        }

        return result;
    }
}
