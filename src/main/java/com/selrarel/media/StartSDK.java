package com.selrarel.media;

import com.selrarel.media.InterFace.SplashListener;

/**
 * Entry points the host app sets before it starts an ad screen.
 */
public class StartSDK {
    /**
     * Must be set before SplashActivity is started; the splash calls it without a null check.
     */
    public static SplashListener mSplashListener;
}
