/*
 * Receives the single bit of each promotion code that RatingDlg newly activates.
 */
package com.veltano.live.butterfly.rating;

public interface RatingDlgCallback{

    public void onPromotionActivate(int promotionCode);
}
