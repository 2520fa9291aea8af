// Stand-in for an obfuscated ad SDK class: ad services are not rebuilt here. It hands out one
// instance whose placement call loads no ad.
package com.squareup.picasso;

import android.content.Context;

public class z {

    private static final z INSTANCE = new z();

    public static z a() {
        return INSTANCE;
    }

    public void a(Context context, String placementId) {
    }
}
