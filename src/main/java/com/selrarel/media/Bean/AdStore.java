package com.selrarel.media.Bean;

import java.util.ArrayList;
import java.util.List;

/**
 * All fields are static and shared; showType starts as SHOW_TYPE.OUTAPP.
 */
public class AdStore {

    public static String token;
    public static String showType = SHOW_TYPE.OUTAPP;
    public static List<ADBean> adList = new ArrayList<>();//广告对象
}
