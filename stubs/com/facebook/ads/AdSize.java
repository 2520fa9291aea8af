// Stand-in for the ad SDK's banner sizes: ad services are not rebuilt here.
package com.facebook.ads;

/**
 * Only BANNER_HEIGHT_50 exists here, while the SDK's AdSize also offers larger sizes.
 */
public enum AdSize {
    BANNER_HEIGHT_50
}
