// Stand-in for the ad SDK's banner view: ad services are not rebuilt here. It is an empty view
// that loads no ad and takes no room.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * The SDK's loadAd requests a banner over the network; here the body is empty.
     */
    public void loadAd() {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The SDK's banner view takes the height of its size; this one always measures 0 x 0.
        setMeasuredDimension(0, 0);
    }
}
