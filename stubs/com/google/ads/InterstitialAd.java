// Stand-in for the ad SDK's full-screen ad: it loads nothing, so it never becomes ready and never shows.
package com.google.ads;

import android.app.Activity;

public class InterstitialAd implements Ad {
    public InterstitialAd(Activity activity, String adUnitId) {
    }

    public boolean isReady() {
        return false;
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void show() {
    }
}
