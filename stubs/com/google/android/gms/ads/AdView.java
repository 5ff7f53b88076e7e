/*
 * Stand-in for Google's ad SDK (not served by any registry here; an ad service is not rebuilt):
 * a plain view that takes a banner's room and keeps the ad unit and the request it was asked to load.
 * No ad network is reached and no ad is drawn.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize mAdSize = AdSize.BANNER;
    private String mAdUnitId;
    private AdRequest mLoadedRequest;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public AdSize getAdSize() {
        return mAdSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void loadAd(AdRequest request) {
        mLoadedRequest = request;
    }

    public AdRequest getLoadedRequest() {
        return mLoadedRequest;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (mAdSize.getWidth() * density), (int) (mAdSize.getHeight() * density));
    }
}
