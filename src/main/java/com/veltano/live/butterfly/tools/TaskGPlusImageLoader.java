/*
 * Copies the data behind a content URI into one fixed file in the private area on a background
 * thread while a modal spinner blocks the screen. The steps run in order: onPreExecute shows the
 * dialog, doInBackground copies, and onPostExecute shows a toast on failure, calls back and
 * dismisses the dialog. The callback runs on the UI thread on both success and failure, with an
 * empty path on failure.
 */
package com.veltano.live.butterfly.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TaskGPlusImageLoader extends AsyncTask<Void, Integer, Boolean> {
    private Context mContext;
    private TaskGPlusImageLoaderCallback mCallback;
    private Uri mContentUri;
    private int mCallbackId;
    private String mImgPath;
    /**
     * Created in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog mProgDlg = null;

    public TaskGPlusImageLoader(Context context, Uri uri, int callbackId, TaskGPlusImageLoaderCallback callback) {
        mContentUri = uri;
        mContext = context;
        mCallbackId = callbackId;
        mCallback = callback;
        // Stays empty unless the copy completes, which is what the callback receives on failure.
        mImgPath = "";
    }

    @Override
    protected void onPreExecute() {
        mProgDlg = new ProgressDialog(mContext);
        mProgDlg.setMessage("Please wait...");
        mProgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgDlg.setCanceledOnTouchOutside(false);
        // Consuming the back and search keys, together with the disabled outside touch, keeps the
        // dialog up until the copy finishes.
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
            Toast.makeText(mContext, "Image create error." + " \"" + mContentUri.toString() + "\"", Toast.LENGTH_LONG).show();
        }
        // Called even after a failure, so the receiver must handle an empty path.
        mCallback.onGPlusImageLoaded(mCallbackId, mImgPath);
        mProgDlg.dismiss();
        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // コンテンツの内容をプライベート領域のファイルへコピーする
        Boolean ret = false;
        // Fixed name, so each load overwrites the previous copy.
        String path = "GPLUS_IMAGE";
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = mContext.getContentResolver().openInputStream(mContentUri);
            outputStream = mContext.openFileOutput(path, Context.MODE_PRIVATE);
            byte[] buf = new byte[8096];
            int len;
            // read returns -1 at end of stream, and each pass writes only the bytes actually read.
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            String imgPath = mContext.getFileStreamPath(path).getAbsolutePath();
            inputStream.close();
            outputStream.close();

            // パスに時刻を付けて毎回異なる値にする
            long time = System.currentTimeMillis(); 
            // The "#millis" suffix makes every result string different even though the file name
            // never changes. The part after '#' is not part of the file path.
            mImgPath = imgPath + "#" + time;
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Covers the exception path, where the closes above were skipped.
            try { if (inputStream != null) inputStream.close(); } catch (IOException e) { }
            try { if (outputStream != null) outputStream.close(); } catch (IOException e) { }
        }
        return ret;
    }
}
