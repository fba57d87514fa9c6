/*
 * Holds seven independent on/off switches, all false by default, each with its own getter and
 * setter. Nothing here links one switch to another.
 */
package com.selrarel.media.Bean;

import java.io.Serializable;

public class InitBean implements Serializable {

    private boolean bannerState;
    private boolean pushState;
    /**
     * The only capitalized field name; its getter and setter still follow the usual
     * isInWindowState and setInWindowState names.
     */
    private boolean InWindowState;
    private boolean outWindowState;
    private boolean ifstreamState;
    private boolean ifbannerState;
    private boolean splashState;

    public boolean isBannerState() {
        return bannerState;
    }

    public boolean isIfbannerState() {
        return ifbannerState;
    }

    public boolean isIfstreamState() {
        return ifstreamState;
    }

    public boolean isInWindowState() {
        return InWindowState;
    }

    public boolean isOutWindowState() {
        return outWindowState;
    }

    public boolean isPushState() {
        return pushState;
    }

    public boolean isSplashState() {
        return splashState;
    }

    public void setBannerState(boolean bannerState) {
        this.bannerState = bannerState;
    }

    public void setIfbannerState(boolean ifbannerState) {
        this.ifbannerState = ifbannerState;
    }

    public void setIfstreamState(boolean ifstreamState) {
        this.ifstreamState = ifstreamState;
    }

    public void setInWindowState(boolean inWindowState) {
        // No this prefix is needed here, because the parameter differs from the field only in the
        // case of its first letter.
        InWindowState = inWindowState;
    }

    public void setOutWindowState(boolean outWindowState) {
        this.outWindowState = outWindowState;
    }

    public void setPushState(boolean pushState) {
        this.pushState = pushState;
    }

    public void setSplashState(boolean splashState) {
        this.splashState = splashState;
    }
}
