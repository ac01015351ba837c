// Stand-in for Google Mobile Ads, which cannot be had here: the callbacks an ad reports to.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
