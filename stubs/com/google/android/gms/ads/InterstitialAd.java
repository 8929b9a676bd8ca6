/*
 * Stand-in for the ads SDK's interstitial (see README): no network. A load reports a() on the main
 * looper, and a show reports c() at once, as if the ad was closed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Every load succeeds here, while the SDK can also report a failed load.
     */
    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) listener.a();
            }
        });
    }

    /** Shows the ad. */
    public void a() {
        if (listener != null) listener.c();
    }
}
