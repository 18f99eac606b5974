/*
 * Holds the decoded frames of an animated GIF, together with its overall size and a cursor for
 * cycling through the frames. decode pulls frames from a GifReader and keeps only those whose
 * image has positive width and height. Callers then alternate getCurrentFrame and nextFrame to
 * animate, and call recycle to free the images.
 */
package com.braravan.androidad.android.ads;

import java.util.Vector;

public class GifEngine {
    private Vector frames;
    private int width;
    private int height;
    private int currentFrame;

    private GifEngine() {
        this.frames = new Vector(1);
        this.currentFrame = 0;
    }

    public static GifEngine decode(byte[] data) {
        GifEngine engine = null;

        try {
            engine = new GifEngine();
            GifReader reader = new GifReader(data);
            engine.width = reader.width;
            engine.height = reader.height;

            // moveToNextFrame runs even when a frame is rejected, so a skipped frame does not
            // stall the loop; an exception while reading one frame ends decoding but keeps the
            // frames already collected.
            while (reader.hasNextFrame()) {
                try {
                    GifFrame frame = reader.readFrame();
                    if (frame != null && frame.getImage().getWidth() > 0 && frame.getImage().getHeight() > 0) {
                        engine.frames.addElement(frame);
                    }
                } catch (java.lang.Exception e) {
                    e.printStackTrace();
                    break;
                }

                reader.moveToNextFrame();
            }

            reader.close();
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            engine = null;
        }

        return engine;
    }

    public final void recycle() {
        try {
            // Frees each frame's image before emptying the list; any exception here is swallowed.
            if (this.frames != null && this.frames.size() > 0)
                for (int i = 0; i < this.frames.size(); i++)
                    ((GifFrame) this.frames.get(i)).getImage().recycle();
            this.frames.clear();
        } catch (java.lang.Exception e) {
        }
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final GifEngine copy() {
        GifEngine ge = new GifEngine();
        for (int i = 0; i < frames.size(); i++)
            ge.frames.add(((GifFrame) frames.get(i)).copy());
        ge.width = this.width;
        ge.height = this.height;
        ge.currentFrame = this.currentFrame;
        return ge;
    }

    public final GifFrame getCurrentFrame() {
        // Returns null when no frame survived decoding.
        return (frames.size() == 0) ? null : ((GifFrame) frames.elementAt(currentFrame));
    }

    public final void nextFrame() {
        // Wraps back to the first frame after the last: with three frames the cursor runs 0, 1, 2,
        // 0.
        if (currentFrame + 1 < frames.size())
            ++currentFrame;
        else
            currentFrame = 0;
    }
}
