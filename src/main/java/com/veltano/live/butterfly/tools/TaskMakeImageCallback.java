/*
 * Receives TaskMakeImage's saved path with a '#' timestamp suffix, called on the worker thread.
 */
package com.veltano.live.butterfly.tools;

public interface TaskMakeImageCallback {
    void onMakeImageDone(int callbackId, String imagePath);
}
