package com.braravan.androidad.android.ads;

import android.content.Context;

final class MaterialLoadHandler implements AdCallback {
    MaterialLoadHandler(Context context) {
        this.context = context;
    }

    @Override
    public final void onResult(Object result) {
        // Null configs and those without test mode are dropped. Only test mode starts a timed download, and
        // DownloadResultHandler receives that download's result.
        if (result != null) {
            StartupConfig config = (StartupConfig)result;
            if (config.isDoTest()) {
                AdInitializer.runAsync(new DownloadTimer(this, new AdCache(this.context), config), new DownloadResultHandler(this, this.context, config));
            }
        }
    }

    private final Context context;
}
