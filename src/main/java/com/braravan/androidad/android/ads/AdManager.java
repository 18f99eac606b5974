/*
 * Process-wide store of ad settings held only in static fields, so every caller and controller
 * shares one copy and no instance is ever created. Text values live in StringBuffers that setters
 * clear and refill in place, so each buffer stays the same object for the life of the process.
 * Most setters store their argument unchanged. The exceptions are the refresh interval, which
 * rejects out-of-range values; the phone user agent, which keeps only its first value; and the
 * resolution, which can be normalized from display metrics. AdEngine fills in the resolution and
 * user agent when it is constructed.
 */
package com.braravan.androidad.android.ads;

import android.content.Context;
import android.location.LocationManager;
import android.util.DisplayMetrics;
import android.view.Display;

public class AdManager {

    /**
     * Sentinel that setRefershinterval accepts alongside any value of at least minInterval.
     */
    public static int unsetInterval = -1; // 未定义刷新间隔
    public static int minInterval = 20; // 刷新间隔的最小值
    public static int defaultInterval = 30; // 默认的刷新间隔
    public static LocationManager locationManager = null; // 地理位置管理器
    /**
     * Set to true by setRefershinterval whenever it accepts a value, or set directly through
     * setUseLocalInterval.
     */
    public static boolean useLocalInterval = false; // 是否使用本地设置的刷新间隔
    // 刷新间隔，默认为30
    public static int refreshInterval = defaultInterval;
    public static String defaultUrl = "";

    private static boolean debugMode = false; // debug模式默认为false
    private static boolean logMode = false;
    private static boolean logShow = false;
    /**
     * Each buffer here is created once and never reassigned; setters empty it with setLength(0)
     * and then append, so passing a null String stores the text "null".
     */
    private static StringBuffer adspaceId = new StringBuffer();
    private static StringBuffer shrinkFSAdspaceId = new StringBuffer();
    private static StringBuffer videoAdspaceId = new StringBuffer();
    private static StringBuffer fullScreenAdspaceId = new StringBuffer();
    private static StringBuffer telephoneNumber = new StringBuffer();
    private static StringBuffer resolution = new StringBuffer();
    private static StringBuffer birthday = new StringBuffer("");
    private static StringBuffer postalCode = new StringBuffer("");
    /**
     * Returned by getGender; no setter in this class changes it.
     */
    private static Gender gender = Gender.EFemale;
    private static StringBuffer phoneUA = new StringBuffer();
    private static StringBuffer appName = new StringBuffer();
    private static StringBuffer contentTargeting = new StringBuffer();
    private static boolean showFullScreenTimer = true;
    private static int animations = 0;
    /**
     * Like closeImg below, it stays at the int default 0 until its setter is called.
     */
    private static int loadingImg;
    private static int closeImg;
    private static int adWindowBackgroundColor = 0;
    private static int adWindowBackgroundOpacity = 0;
    /**
     * Android ARGB colour ints: by default the timer text is opaque black on a fully transparent
     * background.
     */
    private static int fullScreenTimerTextColor = 0xFF000000;
    private static int fullScreenTimerBgColor = 0x00FFFFFF;
    private static int videoWidth = 0;
    private static int videoHeight = 0;
    private static boolean videoPlayer = true;
    /**
     * Defaults to false, so setResolution(DisplayMetrics) normalizes to smaller-side-first order
     * until setRelateScreenRotate turns this on.
     */
    private static boolean relateScreenRotate;
    private static boolean animation = true;
    // 是否启用基于位置的服务(LBS: Location Based Service)，默认true：启用
    private static boolean enableLbs = true;

    public static int getAdWindowBackgroundColor() {
        return adWindowBackgroundColor;
    }

    public static int getAdWindowBackgroundOpacity() {
        return adWindowBackgroundOpacity;
    }

    public static String getAdspaceId() {
        return adspaceId.toString();
    }

    public static int getAnimations() {
        return animations;
    }

    /**
     * Returns the live buffer, not a copy, so a later setAppName shows through to anyone holding
     * it; getPhoneUA and getContentTargeting behave the same way.
     */
    public static StringBuffer getAppName() {
        return appName;
    }

    public static String getBirthday() {
        return birthday.toString();
    }

    public static int getCloseImg() {
        return closeImg;
    }

    public static StringBuffer getContentTargeting() {
        return contentTargeting;
    }

    public static boolean getDebugMode() {
        return debugMode;
    }

    /**
     * Fixed asset file names, independent of the closeImg and loadingImg values.
     */
    public static String getDefaultCloseImgPath() {
        return "adchina_close.png";
    }

    public static String getDefaultLoadingGifPath() {
        return "adchina_loading.gif";
    }

    public static String getFullScreenAdspaceId() {
        return fullScreenAdspaceId.toString();
    }

    public static int getFullScreenTimerBgColor() {
        return fullScreenTimerBgColor;
    }

    public static int getFullScreenTimerTextColor() {
        return fullScreenTimerTextColor;
    }

    public static Gender getGender() {
        return gender;
    }

    public static int getLoadingImg() {
        return loadingImg;
    }

    public static LocationManager getLocationManager() {
        return locationManager;
    }

    public static boolean getLogMode() {
        return logMode;
    }

    public static StringBuffer getPhoneUA() {
        return phoneUA;
    }

    public static String getPostalCode() {
        return postalCode.toString();
    }

    public static int getRefershinterval() {
        return refreshInterval;
    }

    public static String getResolution() {
        return resolution.toString();
    }

    public static String getShrinkFSAdspaceId() {
        return shrinkFSAdspaceId.toString();
    }

    public static String getTelephoneNumber() {
        return telephoneNumber.toString();
    }

    public static String getVideoAdspaceId() {
        return videoAdspaceId.toString();
    }

    public static int getVideoHeight() {
        return videoHeight;
    }

    public static int getVideoWidth() {
        return videoWidth;
    }

    public static boolean isAnimation() {
        return animation;
    }

    public static boolean isEnableLbs() {
        return enableLbs;
    }

    public static boolean isRelateScreenRotate() {
        return relateScreenRotate;
    }

    public static boolean isShowFullScreenTimer() {
        return showFullScreenTimer;
    }

    public static boolean isUseLocalInterval() {
        return useLocalInterval;
    }

    public static boolean ismLogShow() {
        return logShow;
    }

    public static boolean ismVideoPlayer() {
        return videoPlayer;
    }

    public static void setAdWindowBackgroundColor(int adWindowBackgroundColor) {
        AdManager.adWindowBackgroundColor = adWindowBackgroundColor;
    }

    public static void setAdWindowBackgroundOpacity(int adWindowBackgroundOpacity) {
        AdManager.adWindowBackgroundOpacity = adWindowBackgroundOpacity;
    }

    public static void setAdspaceId(String adspaceId) {
        AdManager.adspaceId.setLength(0);
        AdManager.adspaceId.append(adspaceId);
    }

    public static void setAnimation(boolean animation) {
        AdManager.animation = animation;
    }

    public static void setAnimations(int animations) {
        AdManager.animations = animations;
    }

    public static void setAppName(String appName) {
        AdManager.appName.setLength(0);
        AdManager.appName.append(appName);
    }

    public static void setBirthday(String birthday) {
        AdManager.birthday.setLength(0);
        AdManager.birthday.append(birthday);
    }

    public static void setCloseImg(int closeImg) {
        AdManager.closeImg = closeImg;
    }

    public static void setContentTargeting(String contentTargeting) {
        AdManager.contentTargeting.setLength(0);
        AdManager.contentTargeting.append(contentTargeting);
    }

    public static void setDebugMode(boolean debugMode) {
        AdManager.debugMode = debugMode;
    }

    public static void setEnableLbs(boolean enableLbs) {
        AdManager.enableLbs = enableLbs;
    }

    public static void setFullScreenAdspaceId(String fullScreenAdspaceId) {
        AdManager.fullScreenAdspaceId.setLength(0);
        AdManager.fullScreenAdspaceId.append(fullScreenAdspaceId);
    }

    public static void setFullScreenTimerBgColor(int fullScreenTimerBgColor) {
        AdManager.fullScreenTimerBgColor = fullScreenTimerBgColor;
    }

    public static void setFullScreenTimerTextColor(int fullScreenTimerTextColor) {
        AdManager.fullScreenTimerTextColor = fullScreenTimerTextColor;
    }

    public static void setLoadingImg(int loadingImg) {
        AdManager.loadingImg = loadingImg;
    }

    public static void setLocationManager(final LocationManager locationManager) {
        AdManager.locationManager = locationManager;
    }

    public static void setLogMode(boolean logMode) {
        AdManager.logMode = logMode;
    }

    /**
     * Appends only while the buffer is empty, so the first user agent recorded wins and every
     * later call changes nothing.
     */
    protected static void setPhoneUA(String phoneUA) {
        if (0 == AdManager.phoneUA.length())
            AdManager.phoneUA.append(phoneUA);
    }

    public static void setPostalCode(String postalCode) {
        AdManager.postalCode.setLength(0);
        AdManager.postalCode.append(postalCode);
    }

    public static void setRefershinterval(int refreshInterval) {
        // Accepts the unset sentinel or any value of at least minInterval. For example, 15 is
        // ignored and leaves useLocalInterval untouched, while 25 or -1 is stored and sets
        // useLocalInterval to true.
        if ((refreshInterval >= minInterval) || (refreshInterval == unsetInterval)) {
            useLocalInterval = true;
            AdManager.refreshInterval = refreshInterval;
        }
    }

    public static void setRelateScreenRotate(Context context, boolean relateScreenRotate) {
        AdManager.relateScreenRotate = relateScreenRotate;
        // Recomputes the stored resolution at once so it matches the new flag.
        setResolution(context.getResources().getDisplayMetrics());
    }

    /**
     * 配置分辨率
     */
    public static void setResolution(final DisplayMetrics dm) {
        String resolution;
        // With rotation not tracked, the smaller side always goes first, so a 1920 by 1080
        // landscape display is recorded the same way as its 1080 by 1920 portrait form; equal
        // sides take the else branch with the same result.
        if (!relateScreenRotate) {
            if (dm.widthPixels < dm.heightPixels) { // 竖屏幕
                resolution = Utils.concatString(dm.widthPixels, "x", dm.heightPixels);
            } else {
                resolution = Utils.concatString(dm.heightPixels, "x", dm.widthPixels);
            }
        } else {
            // With rotation tracked, the current width and height order is kept, so the value
            // changes if the device turns and this is called again.
            resolution = Utils.concatString(dm.widthPixels, "x", dm.heightPixels);
        }
        setResolution(resolution);
    }

    public static void setResolution(final Display display) {
        // Uses the Display sizes as given, without the smaller-side-first normalization of the
        // DisplayMetrics overload.
        setResolution(Utils.concatString(display.getWidth(), "x", display.getHeight()));
    }

    public static void setResolution(String resolution) {
        AdManager.resolution.setLength(0);
        AdManager.resolution.append(resolution);
    }

    public static void setShowFullScreenTimer(boolean showFullScreenTimer) {
        AdManager.showFullScreenTimer = showFullScreenTimer;
    }

    public static void setShrinkFSAdspaceId(String shrinkFSAdspaceId) {
        AdManager.shrinkFSAdspaceId.setLength(0);
        AdManager.shrinkFSAdspaceId.append(shrinkFSAdspaceId);
    }

    public static void setTelephoneNumber(String telephoneNumber) {
        AdManager.telephoneNumber.setLength(0);
        AdManager.telephoneNumber.append(telephoneNumber);
    }

    public static void setUseLocalInterval(boolean useLocalInterval) {
        AdManager.useLocalInterval = useLocalInterval;
    }

    public static void setVideoAdspaceId(String videoAdspaceId) {
        AdManager.videoAdspaceId.setLength(0);
        AdManager.videoAdspaceId.append(videoAdspaceId);
    }

    public static void setVideoHeight(int videoHeight) {
        AdManager.videoHeight = videoHeight;
    }

    public static void setVideoWidth(int videoWidth) {
        AdManager.videoWidth = videoWidth;
    }

    public static void setmLogShow(boolean logShow) {
        AdManager.logShow = logShow;
    }

    public static void setmVideoPlayer(boolean videoPlayer) {
        AdManager.videoPlayer = videoPlayer;
    }

}
