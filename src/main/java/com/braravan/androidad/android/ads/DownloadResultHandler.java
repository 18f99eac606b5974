package com.braravan.androidad.android.ads;

import android.content.Context;

final class DownloadResultHandler implements AdCallback {
    DownloadResultHandler(MaterialLoadHandler materialLoadhandler, Context context, StartupConfig config) {
        this.owner = materialLoadhandler;
        this.context = context;
        this.config = config;
    }

    @Override
    public final void onResult(Object result) {
        if (result != null) {
        	// A null result means the download failed, so nothing is queued. Otherwise the Long
        	// from DownloadTimer is parsed back from its text, e.g. "342" becomes 342.
        	long dwnTime = Long.parseLong(result.toString());
            AdInitializer.runAsync(new ReportTask(this, context, dwnTime, config), null);
        }
    }

	final MaterialLoadHandler owner;
    private final Context context;
    private final StartupConfig config;
}
