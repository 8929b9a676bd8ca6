/* Stand-in for the ads SDK (see README): no network, nothing to initialise. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String appId) {
    }
}
