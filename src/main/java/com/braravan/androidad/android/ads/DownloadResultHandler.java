package com.braravan.androidad.android.ads;

import android.content.Context;

final class DownloadResultHandler implements AdCallback {
    DownloadResultHandler(MaterialLoadHandler materialLoadhandler, Context context, AdConfig2 material) {
        this.owner = materialLoadhandler;
        this.context = context;
        this.material = material;
    }

    @Override
    public final void onResult(Object cachedData) {
        if (cachedData != null) {
        	// A null result means the download failed, so nothing is queued. Otherwise the Long
        	// from DownloadTimer is parsed back from its text, e.g. "342" becomes 342.
        	long dwnTime = Long.parseLong(cachedData.toString());
            AdInitializer.runAsync(new ReportTask(this, context, dwnTime, material), null);
        }
    }

	final MaterialLoadHandler owner;
    private final Context context;
    private final AdConfig2 material;
}
