// Stand-in for Google Mobile Ads, which cannot be had here: nothing is initialized or fetched.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
