package com.braravan.androidad.android.ads;

import android.content.Context;

final class MaterialLoadHandler implements AdCallback {
    MaterialLoadHandler(Context context) {
        this.context = context;
    }

    @Override
    public final void onResult(Object cacheKey) {
        // Null and not-ready materials are dropped. Only a ready one starts a timed download, and
        // DownloadResultHandler receives that download's result.
        if (cacheKey != null) {
            AdMaterial mat = (AdMaterial)cacheKey;
            if (mat.isReady()) {
                AdInitializer.submit(new DownloadTimer(this, new AdCache(this.context), mat), new DownloadResultHandler(this, this.context, mat));
            }
        }
    }

    private final Context context;
}
