/*
 * Loads a Bitmap for FullScreenAdController as a DelayedCallable, from a local file or, when no
 * path is given, from the URL held in the controller's adBuffer; the decoded bitmap is the result,
 * and null means no image.
 */
package com.braravan.androidad.android.ads.controllers;

import android.graphics.Bitmap;

import com.braravan.androidad.android.ads.DelayedCallable;
import com.braravan.androidad.android.ads.Utils;

import java.io.FileInputStream;
import java.io.InputStream;

final class PngMaterialLoader implements DelayedCallable {
    PngMaterialLoader(FullScreenAdController adController, String filePath) {
        owner = adController;
        path = filePath;
    }

    @Override
    public final Object compute() {
        InputStream stream = null;
        Bitmap bitmap = null;
        try {
            // A null path downloads from the current ad's material URL; otherwise the local file
            // is read. Failure sends message 18 and returns null, and the stream is closed either
            // way.
            if (path == null) {
                stream = owner.adCache.openStream(owner.adBuffer.getBuffer().toString());
            } else {
                stream = new FileInputStream(path);
            }
            // A stream that is not an image decodes to null without throwing, so then null is
            // returned and no 18 is posted.
            bitmap = Utils.convertStreamToBitmap(stream);
        } catch (Exception e) {
            owner.sendHandlerMessage(18, "Gif AdMaterial is null");
        } finally {
            Utils.closeStream(stream);
        }
        return bitmap;
    }

    /**
     * The owner's adCache and adBuffer are read when compute runs, not at construction.
     */
    final FullScreenAdController owner;
    private final String path;
}
