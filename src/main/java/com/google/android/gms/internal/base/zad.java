/*
 * Holds one Feature at version 1, with a decoded name, plus a one-element array of that same
 * instance.
 */
package com.google.android.gms.internal.base;

import app.text.StringDecoder;

import com.google.android.gms.common.Feature;

public final class zad {
    public static final Feature zaa;
    public static final Feature[] zab;

    static {
        Feature feature = new Feature(StringDecoder.decode(441), 1L);
        zaa = feature;
        zab = new Feature[]{ feature };
    }
}
