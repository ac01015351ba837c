// Stand-in for the AdMob mediation adapter, which cannot be had here: it only keys network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
