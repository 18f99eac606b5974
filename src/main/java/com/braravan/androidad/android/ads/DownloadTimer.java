package com.braravan.androidad.android.ads;

import java.io.InputStream;

final class DownloadTimer implements DelayedCallable {
    DownloadTimer(MaterialLoadHandler materialLoadhandler, AdCache adCache, StartupConfig config) {
        this.owner = materialLoadhandler;
        this.network = adCache;
        this.config = config;
    }

    /**
     * Returns the elapsed milliseconds as a Long, or null if opening or reading fails. The finally
     * block closes the stream in both cases.
     */
    @Override
    public final Object compute() {
        InputStream inputStream = null;
        long beginTime = System.currentTimeMillis();
        try {
             inputStream = this.network.openStream(config.getRequestUrl());
             // The text itself is discarded; reading it fully is the part that gets timed.
             Utils.convertStreamToString(inputStream);
        } catch (Exception e) {
            return null;
        } finally {
            this.network.closeStream(inputStream);
        }
        return (System.currentTimeMillis() - beginTime);
    }

	final MaterialLoadHandler owner;
    private final AdCache network;
    private final StartupConfig config;
}
