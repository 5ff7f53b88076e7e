/*
 * Receives TaskGPlusImageLoader's result on the UI thread: the caller's id and the copied path,
 * empty on failure.
 */
package com.veltano.live.butterfly.tools;

public interface TaskGPlusImageLoaderCallback {
    void onGPlusImageLoaded(int callbackId, String imagePath);
}
