/*
 * Lets the user pick an image and records its path in the default shared preferences under this
 * preference's key. A click starts a pick activity with a request code taken from XML, and the
 * hosting PreferenceActivity must pass its result to onActivityResult. That method either resolves
 * a file path directly or, for URIs under the photos content authority, starts
 * TaskGPlusImageLoader and continues in onGPlusImageLoaded. When a private copy file name is
 * configured, TaskMakeImage then makes a copy at mRequestImageSize, and onMakeImageDone stores its
 * path under a second key. The later callbacks depend on the parent activity captured in
 * onActivityResult.
 */
package com.veltano.live.butterfly.prefitem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.veltano.live.butterfly.R;
import com.veltano.live.butterfly.tools.ImageTool;
import com.veltano.live.butterfly.tools.PrefTool;
import com.veltano.live.butterfly.tools.TaskGPlusImageLoader;
import com.veltano.live.butterfly.tools.TaskGPlusImageLoaderCallback;
import com.veltano.live.butterfly.tools.TaskMakeImage;
import com.veltano.live.butterfly.tools.TaskMakeImageCallback;

public class PreferenceImageSelect extends Preference implements TaskMakeImageCallback, TaskGPlusImageLoaderCallback {

    private static final String TAG = "PreferenceImageSelect#";
    private PreferenceActivity mParent = null;
    
    /**
     * These three ids come from unprefixed XML attributes and stay -1 when absent. For the copy
     * name, -1 turns copying off; for the save key, -1 turns off storing the copy's path.
     */
    private int mRequestCode = -1;
    private int mPrivateCopyFileNameId = -1;
    private int mPrivateCopyFileNameSaveKeyId = -1;
    /**
     * This size is passed to TaskMakeImage. setImageSize must change it before a pick result
     * arrives for the change to reach the copy.
     */
    private int mRequestImageSize = 512;
    private Handler mHandler = new Handler();
    
    public PreferenceImageSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRequestCode = attrs.getAttributeResourceValue(null, "reqCode", -1);
        mPrivateCopyFileNameId = attrs.getAttributeResourceValue(null, "pvCopyFileName", -1);
        mPrivateCopyFileNameSaveKeyId = attrs.getAttributeResourceValue(null, "pvCopyFileNameSaveKey", -1);
    }
    
    @Override
    protected void onClick() {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        ((Activity) this.getContext()).startActivityForResult(i, mRequestCode);
        super.onClick();
    }
    
    
    @Override
    protected void onBindView(View view){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        // "noentry" is the default that signals no image has been chosen yet, and in that case the
        // view keeps its layout image.
        String imagePath = PrefTool.getPrefValue(sp, getKey(), "noentry");
        if(!imagePath.equals("noentry")) {
            // Stored values may carry extra parts after '#', and only the first part is used as
            // the file path. For example, "a.jpg#x" gives "a.jpg".
            String[] imgPath = imagePath.split("#");
            // The thumbnail is loaded with a requested size of 256, separate from
            // mRequestImageSize.
            Bitmap bmp = ImageTool.loadImageFromFile(this.getContext(), imgPath[0], 256);
            ImageView iv = (ImageView)view.findViewById(R.id.image_widget_image);
            iv.setImageBitmap(bmp);
        }
        super.onBindView(view);
    }
    

    public boolean onActivityResult(PreferenceActivity parent, int requestCode, int resultCode, Intent data) {
        // The parent is saved before any check, so onMakeImageDone and onGPlusImageLoaded can use
        // it when they run later.
        mParent = parent;
        if (requestCode == mRequestCode && resultCode == Activity.RESULT_OK) {
            
            String s = data.getData().toString();
            // For these URIs the image is fetched by a loader task instead of being resolved to a
            // path here.
            if(s.startsWith("content://com.google.android.apps.photos.content")){
                Uri uri = data.getData();
                Cursor cursor = mParent.getContentResolver().query(uri, null, null, null, null);
                if(cursor == null) return false;
                // A missing or empty cursor ends handling with false, and nothing is stored.
                if(!cursor.moveToFirst()){ cursor.close(); return false; }
                
                int mime_type = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
                String content_type = cursor.getString(mime_type);// コンテントタイプの取得
                cursor.close();
                // The loader starts only when the MIME type contains "image". Either way this
                // branch returns false, because the result arrives asynchronously in
                // onGPlusImageLoaded.
                if(content_type != null && content_type.contains("image")){
                    TaskGPlusImageLoader task = new TaskGPlusImageLoader(
                            parent, 
                            data.getData(),
                            mPrivateCopyFileNameId,
                            this);
                    task.execute();
                }
            }
            else {
                // A null path means the pick could not be resolved, and the method returns false
                // without saving anything.
                String imagePath = ImageTool.getImagePath(parent, data);
                
                if(imagePath != null){
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(parent);
                    PrefTool.setPrefString(sp, getKey(), imagePath);
                    PrefTool.setSummary(parent, sp, getKey(), imagePath);
                    if(mPrivateCopyFileNameId != -1){
                        
                        String privateCopyFileName = parent.getString(mPrivateCopyFileNameId);
                        
                        TaskMakeImage task = new TaskMakeImage(parent,
                                imagePath,
                                mRequestImageSize,
                                privateCopyFileName,
                                mPrivateCopyFileNameId);
                        // Passing this makes onMakeImageDone receive the copy's path when the task
                        // finishes.
                        task.execute(this);
                    }
                    
                    Log.i(TAG+"onActivityResult", "imagePath: " + imagePath);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onMakeImageDone(int id, String destImagePath) {
        Log.i(TAG+"onMakeImageDone", "imagePath: " + destImagePath);

        // The copy's path is saved only when pvCopyFileNameSaveKey was given. Otherwise the copy
        // is made but its location is only logged.
        if(mPrivateCopyFileNameSaveKeyId != -1){
            String key = mParent.getString(mPrivateCopyFileNameSaveKeyId);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mParent);
            PrefTool.setPrefString(sp, key, destImagePath);
            Log.i(TAG+"onMakeImageDone", 
                    "savePreferences#key: " + key + " path: " + destImagePath);
        }
    }



    @Override
    public void onGPlusImageLoaded(int id, String imgFilePath) {
        // A null path from the loader is treated as failure and leaves the preferences unchanged.
        if(imgFilePath!=null){
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mParent);
            PrefTool.setPrefString(sp, getKey(), imgFilePath);
            PrefTool.setSummary(mParent, sp, getKey(), imgFilePath);
            if(mPrivateCopyFileNameId != -1){
                
                String privateCopyFileName = mParent.getString(mPrivateCopyFileNameId);
                
                String[] imgPathSplit = imgFilePath.split("#");
                // A copy is made only when the loaded path has a part after '#'. "a.jpg#b" splits
                // into 2 parts and is copied from "a.jpg", while "a.jpg" alone gives 1 part and no
                // copy.
                if(1<imgPathSplit.length){
                    TaskMakeImage task = new TaskMakeImage(mParent,
                            imgPathSplit[0],
                            mRequestImageSize,
                            privateCopyFileName, 
                            mPrivateCopyFileNameId);
                    task.execute(this);
                }
            }
            
            Log.i(TAG+"onGPlusImageLoaded", "imagePath: " + imgFilePath);
        }
    }
    public void setImageSize(int imgSize){
        mRequestImageSize = imgSize;
    }
}
