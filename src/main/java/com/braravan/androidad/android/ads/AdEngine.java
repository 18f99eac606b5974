/*
 * Singleton entry point that the host app sets up once with a Context and then uses to run three
 * kinds of ads: banner views, full-screen ads and video ads. Building the engine records the
 * screen resolution and the WebView user agent in AdManager's shared settings, then starts
 * asynchronous setup. Each ad kind has its own controller, created lazily by a getter on first
 * use. The matching stop method drops that controller, so the next call builds a fresh one. Every
 * public ad method reaches its controller through these getters rather than the fields.
 */
package com.braravan.androidad.android.ads;

import android.content.Context;
import android.webkit.WebView;

import com.braravan.androidad.android.ads.controllers.AdViewController;
import com.braravan.androidad.android.ads.controllers.BaseController;
import com.braravan.androidad.android.ads.controllers.FullScreenAdController;
import com.braravan.androidad.android.ads.controllers.VideoAdController;
import com.braravan.androidad.android.ads.views.AdView;

public class AdEngine {
    /**
     * Set by the constructor and read by getAdEngine, so getAdEngine returns null until
     * initAdEngine has run.
     */
    private static AdEngine instance = null;
    private Context context;
    private FullScreenAdController fullScreenAdController;
    private VideoAdController videoAdController;
    private AdViewController adViewController;
    private boolean bannerEnabled = false;
    private boolean fullScreenEnabled = false;
    private boolean videoEnabled = false;
    private boolean initialized = false;

    private AdEngine(Context context) {
        this.context = context;
        AdManager.setResolution(context.getResources().getDisplayMetrics());
        // A throwaway WebView is built only to read its default user agent string; AdManager keeps
        // only the first value it receives.
        AdManager.setPhoneUA(new WebView(this.context).getSettings().getUserAgentString());
        instance = this;
    }

    public static AdEngine getAdEngine() {
        return instance;
    }

    public static AdEngine initAdEngine(Context context) {
        // Only the first call builds the engine and starts the async setup; later calls ignore
        // their context and return the existing instance.
        if (instance == null) {
            instance = new AdEngine(context);
            AdInitializer.runAsync(new AdInitCallback(context), new MaterialLoadHandler(context));
        }
        return instance;
    }

    public static void setAdListener(AdListener adListener) {
        BaseController.setAdListener(adListener);
    }

    public void addBannerAdView(AdView adView) {
        this.getAdViewController().registerView(adView);
    }

    public void addBannerAdView(AdView adView, boolean start) {
        // Registers before starting so the controller already knows the view when requests begin.
        this.getAdViewController().registerView(adView);
        if (start)
            this.startBannerAd();
    }

    public AdViewController getAdViewController() {
        if (this.adViewController != null)
            return this.adViewController;
        else {
            // Double-checked creation, locking on the singleton itself: the outer null check skips
            // the lock once the controller exists, and the inner check stops two threads from each
            // creating one. The full-screen and video getters below follow the same pattern.
            synchronized (instance) {
                if (this.adViewController == null)
                    this.adViewController = new AdViewController(this.context);
            }
        }
        return this.adViewController;
    }

    public FullScreenAdController getFullScreenAdController() {
        if (this.fullScreenAdController != null)
            return this.fullScreenAdController;
        else {
            synchronized (instance) {
                if (this.fullScreenAdController == null)
                    this.fullScreenAdController = FullScreenAdController.getInstance(this.context);
            }
        }
        return this.fullScreenAdController;
    }

    public VideoAdController getVideoAdController() {
        if (this.videoAdController != null)
            return this.videoAdController;
        else {
            synchronized (instance) {
                if (this.videoAdController == null)
                    this.videoAdController = VideoAdController.getOrCreateInstance(this.context);
            }
        }
        return this.videoAdController;
    }

    public void playVideo(Object result) {
        this.getVideoAdController().playAd(result);
    }

    public void removeBannerAdView(AdView adView) {
        this.getAdViewController().unregisterView(adView);
    }

    /**
     * The URL is handed to the banner controller as its request arguments.
     */
    public void setDefaultUrl(String defaultUrl) {
        this.getAdViewController().setRequestArgs(defaultUrl);
    }

    public void setFullScreenFinishEvent(AdFullScreenFinishListener adFinishListener) {
        this.getFullScreenAdController().setFinishListener(adFinishListener);
    }

    public void setVideoFinishEvent(AdVideoFinishListener adFinishListener) {
        this.getVideoAdController().setFinishListener(adFinishListener);
    }

    public void showFullScreenAd(Object result) {
        this.getFullScreenAdController().showFullScreenAd(result);
    }

    public void startBannerAd() {
        this.getAdViewController().startRequest();
    }

    public void startFullScreenAd() {
        this.startFullScreenAd(false);
    }

    /**
     * autoRefresh keeps the request loop fetching after each ad. The no-argument form passes false.
     */
    public void startFullScreenAd(boolean autoRefresh) {
        this.getFullScreenAdController().setAutoRefresh(autoRefresh);
    }

    public void startVideoAd() {
        this.startVideoAd(false);
    }

    /**
     * autoRefresh keeps the request loop fetching after each ad. The no-argument form passes false.
     */
    public void startVideoAd(boolean autoRefresh) {
        this.getVideoAdController().setAutoRefresh(autoRefresh);
    }

    public void stopBannerAd() {
        this.getAdViewController().stopRequest();
        // Clearing the field makes the next banner call create a new controller; if none existed
        // yet, the getter above creates one just so it can be stopped.
        this.adViewController = null;
    }

    public void stopFullScreenAd() {
        this.getFullScreenAdController().stopRequest();
        // As with banners, the next full-screen call gets a freshly obtained controller.
        this.fullScreenAdController = null;
    }

    public void stopVideoAd() {
        this.getVideoAdController().stopRequest();
        // As with banners, the next video call gets a freshly obtained controller.
        this.videoAdController = null;
    }
}
