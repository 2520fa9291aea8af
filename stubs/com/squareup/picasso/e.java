// Stand-in for an obfuscated ad SDK class: ad services are not rebuilt here. Its start-up call
// does nothing.
package com.squareup.picasso;

import android.content.Context;

public class e {

    public static void f(Context context) {
    }
}
