// Stand-in for Google Mobile Ads, which cannot be had here: the smart banner's size, computed from
// the screen as a smart banner is (full width; 32, 50 or 90 dp high by the screen's height in dp).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float heightDp = metrics.heightPixels / metrics.density;
        int bannerDp = heightDp <= 400 ? 32 : (heightDp <= 720 ? 50 : 90);
        return Math.round(bannerDp * metrics.density);
    }
}
