/*
 * Creates and loads banner and interstitial ads only once GdprManager reports a known consent
 * mode, building each request as personalized or non-personalized from that mode. initBanner adds
 * a bottom-aligned banner to a given container. initInterstitial preloads a single static
 * interstitial that showInterstitial later displays, reporting completion through Callbacks.
 * getDeviceID derives a hashed device ID for GdprManager's test-device registration.
 */
package com.elreren.ggp.ad.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elreren.ggp.ad.GdprManager;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * AdMob
 */
public class AdMob {
    /**
     * Affects only the banner unit ID; the interstitial ignores it.
     */
    private static final boolean TEST_MODE = false;

    private static final String AD_UNIT_ID = "";
    private static final String AD_UNIT_TEST_ID = "";

    /**
     * Resolved once at class load; with TEST_MODE false this is AD_UNIT_ID.
     */
    private static final String AD_UNIT_ID_BANNER =
            (TEST_MODE)?(AD_UNIT_TEST_ID):(AD_UNIT_ID);
    private static final String AD_UNIT_TEST_ID_BANNER = "";

    private static final String AD_UNIT_ID_INTERSTITIAL = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static final String AD_UNIT_TEST_ID_INTERSTITIAL = "";

    /**
     * Notified when the interstitial step is over, whether an ad was shown and then closed or none
     * was ready.
     */
    public interface Callbacks
    {
        void callInterstitialClosed();
    }
    /**
     * Holds the latest callback passed to showInterstitial; the close listener reads it when the
     * ad is dismissed.
     */
    private static Callbacks mCallback;

    /**
     * Created by initInterstitial; stays null if consent was UNKNOWN at that call, which makes
     * showInterstitial go straight to the callback.
     */
    private static InterstitialAd mInterstitial;

    public static void initialize(Activity activity)
    {
        MobileAds.initialize(activity, "");
    }

    /**
     * Sets the container height to adViewHeight pixels before adding the banner, even when no
     * banner ends up being added. The container's layout params must be MarginLayoutParams, or the
     * cast throws ClassCastException.
     */
    public static void initBanner(Activity activity, FrameLayout baseFrameLayout, int adViewHeight)
    {
        ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams)baseFrameLayout.getLayoutParams();
        layoutParam.height = adViewHeight;

        baseFrameLayout.setLayoutParams(layoutParam);

        initBanner(activity, baseFrameLayout);
    }

    private static void initBanner(Activity activity, FrameLayout baseFrameLayout)
    {
        // No ads without a known consent mode, so GdprManager.checkGdpr must have completed first.
        if(!checkAd()){
            return;
        }
        // Create an ad.
        AdView adView = new AdView(activity);
        adView.setAdUnitId(AD_UNIT_ID_BANNER);
        // SMART_BANNER sizes itself to the screen width; the layout params below pin it to the
        // bottom of the container.
        adView.setAdSize(AdSize.SMART_BANNER);

        // Add the AdView to the view hierarchy.
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM);
        adView.setLayoutParams(params);
        baseFrameLayout.addView(adView);


        // Start loading the ad.
        adView.loadAd(getAdRequest());
    }

    /**
     * Starts loading at once so that showInterstitial can later find isLoaded() true; a call
     * before consent is known leaves mInterstitial as it was.
     */
    public static void initInterstitial(Activity activity)
    {
        if(!checkAd()){
            return;
        }
        mInterstitial = new InterstitialAd(activity);
        mInterstitial.setAdUnitId(AD_UNIT_ID_INTERSTITIAL);
        mInterstitial.loadAd(getAdRequest());
    }

    public static void showInterstitial(Callbacks callback)
    {
        mCallback = callback;
        // When no ad is ready (never created, still loading or failed), the callback runs at once,
        // so callers continue the same way in both cases.
        if (mInterstitial != null && mInterstitial.isLoaded()) {
            mInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    mCallback.callInterstitialClosed();
                }
            });
            mInterstitial.show();
        }else{
            mCallback.callInterstitialClosed();
        }
    }

    /**
     * Returns the MD5 of ANDROID_ID as uppercase hex digits; GdprManager registers this value as a
     * test device in debug modes.
     */
    public static String getDeviceID(Context context)
    {
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String ret = android_id;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(android_id.getBytes(), 0, android_id.length());
            // BigInteger(1, ...) reads the 16 digest bytes as a positive number and %032X
            // zero-pads it, so a digest starting with byte 0x00 still yields 32 characters rather
            // than 30.
            ret = String.format("%032X", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            // Fallback when MD5 is unavailable: the first 32 characters of the raw ID.
            ret = android_id.substring(0, 32);
        }
        return ret;
    }

    /**
     *  Check whether it should be displayed Ad.
     * @return true : Ad should be displayed., false : Ad should not be displayed.
     */
    private static boolean checkAd() {
        return (GdprManager.getConsentMode() != GdprManager.ConsentMode.UNKNOWN);
    }

    /**
     * Get AdRequest.
     * @return AdRequest.
     */
    private static AdRequest getAdRequest() {
        // The init methods call checkAd first, so they reach this only with PERSONALIZED or
        // NON_PERSONALIZED; UNKNOWN yields null.
        GdprManager.ConsentMode consentMode = GdprManager.getConsentMode();
        AdRequest adRequest = null;
        if(consentMode == GdprManager.ConsentMode.PERSONALIZED){
            adRequest = new AdRequest.Builder().build();
        }else if(consentMode == GdprManager.ConsentMode.NON_PERSONALIZED){
            AdRequest.Builder builder = new AdRequest.Builder();
            Bundle extras = new Bundle();
            // npa=1 in the AdMob adapter's network extras asks for non-personalized ads, matching
            // the user's consent choice.
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            adRequest = builder.build();
        }else{
            adRequest = null;
        }
        return adRequest;
    }
}
