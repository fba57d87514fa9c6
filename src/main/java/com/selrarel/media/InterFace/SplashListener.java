package com.selrarel.media.InterFace;

/**
 * Implemented by the host app; SplashActivity calls Finish when its countdown ends or skip is
 * pressed.
 */
public interface SplashListener {
    void Finish();
}
