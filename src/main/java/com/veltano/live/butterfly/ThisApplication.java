/*
 * Application object for the whole process, with one public package-type field starting at zero.
 */
package com.veltano.live.butterfly;

import android.app.Application;

public class ThisApplication extends Application {
    // パッケージタイプ（0: 無料版、1: 有料版）
    public int packageType = 0;
}
