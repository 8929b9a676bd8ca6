/* Stand-in for the ads SDK's banner (see README): a plain placeholder, its layout gives the colour. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This is empty, so nothing is fetched, unlike the SDK banner, which requests and shows an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
