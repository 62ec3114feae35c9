// Stand-in for the Google Mobile Ads SDK (not served here). There is no ad server: every load answers "no fill".
package com.google.android.gms.ads;

public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
