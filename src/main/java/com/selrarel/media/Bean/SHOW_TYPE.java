/*
 * Defines display-type codes as the string constants 0 through 9, one per kind; AdStore starts its
 * showType at OUTAPP. Because the codes are Strings, they must be compared with equals rather than
 * ==.
 */
package com.selrarel.media.Bean;

import java.io.Serializable;

public class SHOW_TYPE implements Serializable {
    public static final String INAPP = "0";
    public static final String OUTAPP = "1";
    /**
     * banner展示
     */
    public static final String BANNER = "2";
    public static final String PUSH = "3";
    /**
     * 退出应用
     */
    public static final String EXIT = "4";
    /**
     * 弹窗展示
     */
    public static final String WINDOW = "5";
    public static final String TRIGGER_REMIND = "6";
    /**
     * 开屏
     */
    public static final String SPLASH = "7";
    /**
     * 流媒体
     */
    public static final String IFSTREAM = "8";
    public static final String IFBANNER= "9";
}
