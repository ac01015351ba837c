/*
 * Works out the user's ad-consent state with the Consent SDK and keeps it in static fields that
 * AdMob reads before each ad request. checkGdpr asks for a consent info update. Its callback
 * records whether the request comes from the EEA and maps the status onto ConsentMode, opening a
 * consent form when an EEA user has not yet decided. makeConsentForm builds the form,
 * showConsentForm loads it, and it is shown once loaded; its close or error callback sets the
 * final mode and clears isShowConsentForm. Results arrive asynchronously, so callers poll
 * isShowConsentForm and getConsentMode.
 */
package com.elreren.ggp.ad;

import android.app.Activity;
import android.content.Context;

import com.elreren.ggp.ad.admob.AdMob;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * GDPR Manager
 */
public class GdprManager {
    /**
     * Selects whether checkGdpr registers this device as a test device and forces an EEA or
     * non-EEA geography; NORMAL touches neither.
     */
    enum Mode
    {
        NORMAL,
        DEBUG_EU,
        DEBUG_OTHER,
    }
    /**
     * Fixed at NORMAL, so the debug branch in checkGdpr is skipped; DEBUG_EU or DEBUG_OTHER would
     * enable it.
     */
    private final static Mode mode = Mode.NORMAL;
    /**
     * Consent mode.
     */
    public enum ConsentMode
    {
        PERSONALIZED,
        NON_PERSONALIZED,
        /**
         * UNKNOWN is the starting value and the result of every failure; AdMob.checkAd treats it
         * as a signal to create no ads.
         */
        UNKNOWN,
    }

    /**
     * The only publisher ID sent with the consent info request in checkGdpr.
     */
    private final static String PUBLISHER_ID = "pub-0000000000000000";
    /**
     * The consent form.
     */
    private static ConsentForm consentForm;
    /**
     * Is it showing a consent form?
     */
    private static boolean isShowConsentForm;
    /**
     * Is it EU?
     */
    private static boolean isEU;
    /**
     * Consent mode.
     */
    private static ConsentMode consentMode = ConsentMode.UNKNOWN;

    /**
     * Check the GDPR.
     *
     * @param activity Activity
     * @param context Context
     */
    public static void checkGdpr(final Activity activity, final Context context){
        ConsentInformation consentInformation = ConsentInformation.getInstance(activity);
        // In debug modes the hashed device ID from AdMob.getDeviceID is registered, and the forced
        // geography replaces the real location check.
        if (mode != Mode.NORMAL) {
            consentInformation.addTestDevice(AdMob.getDeviceID(activity.getApplicationContext()));
            if (mode == Mode.DEBUG_EU) {
                consentInformation.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
            }else{
                consentInformation.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);
            }
        }
        String[] publisherIds = {PUBLISHER_ID};
        // The update is asynchronous, so until a listener method runs getConsentMode keeps its
        // previous value (UNKNOWN on first run). Ads requested before then are skipped.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                if (ConsentInformation.getInstance(activity.getApplicationContext()).isRequestLocationInEeaOrUnknown()) {
                    //In EEA.
                    isEU = true;
                    // In the EEA an undecided status opens the form. For example, a first launch
                    // with status UNKNOWN sets UNKNOWN and calls showConsentForm, and the form's
                    // close callback later sets the real mode.
                    switch (consentStatus){
                        case PERSONALIZED:{
                            consentMode = ConsentMode.PERSONALIZED;
                            break;
                        }
                        case NON_PERSONALIZED:{
                            consentMode = ConsentMode.NON_PERSONALIZED;
                            break;
                        }
                        default:{
                            consentMode = ConsentMode.UNKNOWN;
                            showConsentForm(activity, context);
                            break;
                        }
                    }
                }else{
                    //Not in EEA.
                    isEU = false;
                    // Outside the EEA only an explicit NON_PERSONALIZED keeps non-personalized
                    // ads; UNKNOWN or PERSONALIZED both become PERSONALIZED, so ads load without
                    // any form.
                    switch (consentStatus){
                        case NON_PERSONALIZED:{
                            consentMode = ConsentMode.NON_PERSONALIZED;
                            break;
                        }
                        default:{
                            consentMode = ConsentMode.PERSONALIZED;
                            break;
                        }
                    }
                }
            }

            // A failed update leaves isEU as it was and sets UNKNOWN, which stops AdMob from
            // creating banners or interstitials.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                consentMode = ConsentMode.UNKNOWN;
            }
        });
    }

    /**
     * Show consent form.
     *
     * @param activity Activity
     * @param context Context
     */
    public static void showConsentForm(final Activity activity, final Context context){
        // Set before load() because the form appears later, from onConsentFormLoaded; only the
        // close or error callback clears it.
        isShowConsentForm = true;
        makeConsentForm(activity,context).load();
    }

    /**
     * Is it showing a consent form?
     *
     * @return true: showing, false: not showing.
     */
    public static boolean isShowConsentForm(){
        return isShowConsentForm;
    }

    /**
     * Is it EU?
     *
     * @return true: EU, false: not EU.
     */
    public static boolean isEU(){
        return isEU;
    }

    /**
     * Get the consent mode.
     *
     * @return the consent mode.
     */
    public static ConsentMode getConsentMode(){
        return consentMode;
    }

    /**
     * Finishes the given activity; called only when building the privacy URL throws.
     */
    private static void endApp(Activity activity){
        activity.finish();
    }

    /**
     * Builds a form that offers personalized and non-personalized choices. It stores the form in
     * the static consentForm so the listener can show it once loaded, and returns it unloaded for
     * the caller to load().
     */
    private static ConsentForm makeConsentForm(final Activity activity, final Context context){
        URL privacyUrl = null;
        // If the URL constructor throws MalformedURLException, the activity is finished and
        // privacyUrl stays null when passed to the builder.
        try {
            privacyUrl = new URL("");
        } catch (MalformedURLException e) {
            endApp(activity);
        }
        consentForm = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    // load() is asynchronous; showing happens here once the content is ready,
                    // through the static field assigned by this builder chain.
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                        switch (consentStatus){
                            case PERSONALIZED:{
                                consentMode = ConsentMode.PERSONALIZED;
                                break;
                            }
                            case NON_PERSONALIZED:{
                                consentMode = ConsentMode.NON_PERSONALIZED;
                                break;
                            }
                            default:{
                                consentMode = ConsentMode.UNKNOWN;
                                break;
                            }
                        }
                        isShowConsentForm = false;
                    }

                    // An error leaves consent undecided and clears the showing flag, so callers
                    // polling isShowConsentForm stop waiting.
                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        consentMode = ConsentMode.UNKNOWN;
                        isShowConsentForm = false;
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        return consentForm;
    }
}
