// Stand-in for the Consent SDK, which cannot be had here: it has no form to load, so load()
// reports an error through the listener and show() shows nothing.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {
    private final ConsentFormListener mListener;

    private ConsentForm(ConsentFormListener listener) {
        mListener = listener;
    }

    public void load() {
        if (mListener != null) {
            mListener.onConsentFormError("No consent form in this build");
        }
    }

    public void show() {
    }

    public static class Builder {
        private ConsentFormListener mListener;

        public Builder(Context context, URL privacyPolicyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            mListener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(mListener);
        }
    }
}
