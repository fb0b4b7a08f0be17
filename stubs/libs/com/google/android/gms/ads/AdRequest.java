/* Stand-in for the old Google Mobile Ads AdRequest (see InterstitialAd): carries nothing. */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
