package com.braravan.androidad.android.ads;

import android.content.Context;

final class MaterialLoadHandler implements AdCallback {
    MaterialLoadHandler(Context context) {
        this.context = context;
    }

    @Override
    public final void onResult(Object cacheKey) {
        // Null configs and those without test mode are dropped. Only test mode starts a timed download, and
        // DownloadResultHandler receives that download's result.
        if (cacheKey != null) {
            AdConfig2 mat = (AdConfig2)cacheKey;
            if (mat.isDoTest()) {
                AdInitializer.runAsync(new DownloadTimer(this, new AdCache(this.context), mat), new DownloadResultHandler(this, this.context, mat));
            }
        }
    }

    private final Context context;
}
