/*
 * Callback that AdEngine.setFullScreenFinishEvent passes to the full-screen controller; it
 * receives a context and a result object.
 */
package com.braravan.androidad.android.ads;

import android.content.Context;

public interface AdFullScreenFinishListener {
    public void finished(Context context, Object result);
}
