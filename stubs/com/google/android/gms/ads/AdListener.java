package com.google.android.gms.ads;

/** Stand-in for the ads SDK's listener (see README). */
public abstract class AdListener {

    /** An ad was loaded. */
    public void a() {
    }

    /** The shown ad was closed. */
    public void c() {
    }
}
