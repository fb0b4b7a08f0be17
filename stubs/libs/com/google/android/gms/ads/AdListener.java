/* Stand-in for the old Google Mobile Ads AdListener (see InterstitialAd), which never calls it. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
