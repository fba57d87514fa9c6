/*
 * Holds one ad record as a flat set of mutable fields, each read and written through a plain
 * getter and setter with no validation or conversion. Nothing is computed from other fields. A
 * setter only overwrites its own field, so any value, including null, an empty string or a
 * negative number, is kept exactly as given. toString renders every field, in declaration order,
 * as a single line of text.
 */
package com.selrarel.media.Bean;

import java.io.Serializable;

/**
 * Every field is a String or a primitive and none is transient, so default Java serialization
 * writes all of them with no custom hooks.
 */
public class ADBean implements Serializable {
    private String ads_title;   // 广告标题
    private String title;       // 跳转app标题
    private String clickUrl;    // 点击跳转地址
    private String desc;        // 广告描述
    /**
     * An int identifier, kept apart from the String id field; this class never relates the two.
     */
    private int gappid;
    /**
     * Starts false until setDownFlag is called; its getter is named getDownFlag rather than
     * isDownFlag.
     */
    private boolean downFlag;
    private String imgUrl;
    private String logo;        // 下载的logo地址
    private int gcodeid;
    private String openType;
    /**
     * Held as text rather than a number, so any size arithmetic needs the caller to parse it
     * first.
     */
    private String fileSize;
    /**
     * An int flag with no fixed range here; it defaults to 0 when never set.
     */
    private int positionFlag;
    private String token;
    private String packName;
    private String versionName;
    /**
     * An int, while isInstall below is a String; the two are set and read independently, and
     * nothing here keeps them in agreement.
     */
    private int install;
    private String appName;
    private String gType;
    private int iconColor;      // 图标变色
    private String gUrl;
    private String biz_id;
    private String pop_id;      //素材id
    private String pool_id;     //素材池id
    /**
     * A String identifier distinct from the int gappid and gcodeid fields.
     */
    private String id;
    private String uid;
    private String pop_type;
    private String platform;
    /**
     * Stored as a long with no unit fixed by this class; it is 0 when never set.
     */
    private long delayTime;
    private String comefrom;
    private String isInstall;   //是否安装过该组件
    /**
     * Stored as plain text; this class neither parses nor formats it.
     */
    private String installTime; //安装时间
    private int threadNumber;//线程数
    /**
     * The three progress values are independent ints with no range or ordering check, and nothing
     * here ties them to threadNumber.
     */
    private int downProgress1;
    private int downProgress2;
    private int downProgress3;

    public String getAds_title() {
        return ads_title;
    }

    public String getAppName() {
        return appName;
    }

    public String getBiz_id() {
        return biz_id;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getComefrom() {
        return comefrom;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Returns the raw flag, so an object that was never configured reports false.
     */
    public boolean getDownFlag() {
        return downFlag;
    }

    public int getDownProgress1() {
        return downProgress1;
    }

    public int getDownProgress2() {
        return downProgress2;
    }

    public int getDownProgress3() {
        return downProgress3;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getGType() {
        return gType;
    }

    public String getGUrl() {
        return gUrl;
    }

    public int getGappid() {
        return gappid;
    }

    public int getGcodeid() {
        return gcodeid;
    }

    public int getIconColor() {
        return iconColor;
    }

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getInstall() {
        return install;
    }

    public String getInstallTime() {
        return installTime;
    }

    public String getIsInstall() {
        return isInstall;
    }

    public String getLogo() {
        return logo;
    }

    public String getOpenType() {
        return openType;
    }

    public String getPackName() {
        return packName;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPool_id() {
        return pool_id;
    }

    public String getPop_id() {
        return pop_id;
    }

    public String getPop_type() {
        return pop_type;
    }

    public int getPositionFlag() {
        return positionFlag;
    }

    public int getThreadNumber() {
        return threadNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * None of the setters checks for null or format, so validation, if any, has to happen before
     * these calls.
     */
    public void setAds_title(String ads_title) {
        this.ads_title = ads_title;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setBiz_id(String biz_id) {
        this.biz_id = biz_id;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setComefrom(String comefrom) {
        this.comefrom = comefrom;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDownFlag(boolean downFlag) {
        this.downFlag = downFlag;
    }

    public void setDownProgress1(int downProgress1) {
        this.downProgress1 = downProgress1;
    }

    public void setDownProgress2(int downProgress2) {
        this.downProgress2 = downProgress2;
    }

    public void setDownProgress3(int downProgress3) {
        this.downProgress3 = downProgress3;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setGType(String gType) {
        this.gType = gType;
    }

    public void setGUrl(String gUrl) {
        this.gUrl = gUrl;
    }

    public void setGappid(int gappid) {
        this.gappid = gappid;
    }

    public void setGcodeid(int gcodeid) {
        this.gcodeid = gcodeid;
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setInstall(int install) {
        this.install = install;
    }

    public void setInstallTime(String installTime) {
        this.installTime = installTime;
    }

    public void setIsInstall(String isInstall) {
        this.isInstall = isInstall;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPool_id(String pool_id) {
        this.pool_id = pool_id;
    }

    public void setPop_id(String pop_id) {
        this.pop_id = pop_id;
    }

    public void setPop_type(String pop_type) {
        this.pop_type = pop_type;
    }

    public void setPositionFlag(int positionFlag) {
        this.positionFlag = positionFlag;
    }

    public void setThreadNumber(int threadNumber) {
        this.threadNumber = threadNumber;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, while numbers and the boolean are not. A
        // null string concatenates as the text null, so an unset ads_title appears as
        // ads_title='null' and an unset gappid appears as gappid=0. Fields are listed by hand, so
        // a newly added field is left out of this text unless it is added here too.
        return "ADBean{" +
                "ads_title='" + ads_title + '\'' +
                ", title='" + title + '\'' +
                ", clickUrl='" + clickUrl + '\'' +
                ", desc='" + desc + '\'' +
                ", gappid=" + gappid +
                ", downFlag=" + downFlag +
                ", imgUrl='" + imgUrl + '\'' +
                ", logo='" + logo + '\'' +
                ", gcodeid=" + gcodeid +
                ", openType='" + openType + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", positionFlag=" + positionFlag +
                ", token='" + token + '\'' +
                ", packName='" + packName + '\'' +
                ", versionName='" + versionName + '\'' +
                ", install=" + install +
                ", appName='" + appName + '\'' +
                ", gType='" + gType + '\'' +
                ", iconColor=" + iconColor +
                ", gUrl='" + gUrl + '\'' +
                ", biz_id='" + biz_id + '\'' +
                ", pop_id='" + pop_id + '\'' +
                ", pool_id='" + pool_id + '\'' +
                ", id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", pop_type='" + pop_type + '\'' +
                ", platform='" + platform + '\'' +
                ", delayTime=" + delayTime +
                ", comefrom='" + comefrom + '\'' +
                ", isInstall='" + isInstall + '\'' +
                ", installTime='" + installTime + '\'' +
                ", threadNumber=" + threadNumber +
                ", downProgress1=" + downProgress1 +
                ", downProgress2=" + downProgress2 +
                ", downProgress3=" + downProgress3 +
                '}';
    }
}
