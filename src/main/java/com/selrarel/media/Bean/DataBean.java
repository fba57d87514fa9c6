/*
 * Pairs a per-instance list of ADBean records, mats, with static token strings that are shared by
 * the whole process. The tokens have only static accessors, so every caller sees the same values,
 * and setting one replaces it for everyone. mats belongs to each instance and is reachable both as
 * a public field and through getMats and setMats.
 */
package com.selrarel.media.Bean;

import java.io.Serializable;
import java.util.List;

public class DataBean implements Serializable {

    public List<ADBean> mats;
    /**
     * Static fields are not part of Java serialization, so serializing a DataBean carries only
     * mats. The tokens keep whatever values this process last set.
     */
    public static String openToken;
    public static String infoToken;
    public static String inToken;
    public static String outToken;
    public static String bannerToken;
    public static String pushToken;
    public static String infoColumnToken;

    public static String getBannerToken() {
        return bannerToken;
    }

    public static String getInToken() {
        return inToken;
    }

    public static String getInfoColumnToken() {
        return infoColumnToken;
    }

    public static String getInfoToken() {
        return infoToken;
    }

    public static String getOpenToken() {
        return openToken;
    }

    public static String getOutToken() {
        return outToken;
    }

    public static String getPushToken() {
        return pushToken;
    }

    public static void setBannerToken(String bannerToken) {
        DataBean.bannerToken = bannerToken;
    }

    public static void setInToken(String inToken) {
        DataBean.inToken = inToken;
    }

    public static void setInfoColumnToken(String infoColumnToken) {
        DataBean.infoColumnToken = infoColumnToken;
    }

    public static void setInfoToken(String infoToken) {
        DataBean.infoToken = infoToken;
    }

    public static void setOpenToken(String openToken) {
        DataBean.openToken = openToken;
    }

    public static void setOutToken(String outToken) {
        DataBean.outToken = outToken;
    }

    public static void setPushToken(String pushToken) {
        DataBean.pushToken = pushToken;
    }

    /**
     * Returns the list reference itself, so changes made through it show up in this object.
     */
    public List<ADBean> getMats() {
        return this.mats;
    }

    /**
     * Stores the given reference as is; if null is passed, getMats then returns null.
     */
    public void setMats(List<ADBean> mats) {
        this.mats = mats;
    }
}
