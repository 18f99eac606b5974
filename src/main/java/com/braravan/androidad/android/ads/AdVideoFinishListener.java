/*
 * Callback that AdEngine.setVideoFinishEvent passes to the video controller; it receives a context
 * and a result object.
 */
package com.braravan.androidad.android.ads;

import android.content.Context;

public interface AdVideoFinishListener {
    public void finished(Context context, Object result);
}
