/* Stand-in for the ads SDK's listener (see README). */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** An ad was loaded. */
    public void a() {
    }

    /** The shown ad was closed. */
    public void c() {
    }
}
