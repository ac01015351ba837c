// Stand-in for the Consent SDK, which cannot be had here: it asks no server and answers as for a
// user outside the EEA with no stored choice (a debug geography set to the EEA answers inside it).
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation sInstance;

    private DebugGeography mDebugGeography = DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ConsentInformation();
        }
        return sInstance;
    }

    public void addTestDevice(String deviceId) {
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        mDebugGeography = debugGeography;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return mDebugGeography == DebugGeography.DEBUG_GEOGRAPHY_EEA;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
    }
}
