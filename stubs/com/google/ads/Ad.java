// Stand-in for the ad SDK's Ad type, which can't be had here: only what the app calls.
package com.google.ads;

public interface Ad {
    boolean isReady();

    void loadAd(AdRequest request);

    void setAdListener(AdListener listener);
}
