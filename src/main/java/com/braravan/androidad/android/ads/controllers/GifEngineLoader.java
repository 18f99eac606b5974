package com.braravan.androidad.android.ads.controllers;

import com.braravan.androidad.android.ads.DelayedCallable;
import com.braravan.androidad.android.ads.GifEngine;
import com.braravan.androidad.android.ads.Utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

final class GifEngineLoader implements DelayedCallable {
    GifEngineLoader(FullScreenAdController adController, String filePath) {
        this.owner = adController;
        this.path = filePath;
    }

    @Override
    public final Object compute() {
        InputStream stream = null;
        ByteArrayOutputStream out = null;
        Object tempengine = null;
        try {
            if (this.path == null) {
                stream = this.owner.adCache.openStream(this.owner.adBuffer.getBuffer().toString());
            } else {
                stream = new FileInputStream(path);
            }
            out = new ByteArrayOutputStream();

            int chunk = 0;
            // Reads one byte per call until -1, buffering the whole file in memory before
            // decoding.
            while (true) {
            	chunk = stream.read();
                if (chunk == -1) {
                    break;
                }
                out.write(chunk);
            }
            byte[] bytes = out.toByteArray();
            // An empty stream returns null without sending a message; only an exception sends 18.
            if (bytes != null && bytes.length > 0) {
            	tempengine = GifEngine.decode(bytes);
            }
        } catch (Exception e) {
            this.owner.sendHandlerMessage(18, "Gif AdMaterial is null");
        } finally {
             // Both streams are closed whether decoding succeeded or not.
             Utils.closeStream(stream);
             Utils.closeStream(out);
        }
        return tempengine;
    }

    final FullScreenAdController owner;
    private final String path;
}
