/*
 * Animation that turns a view around its vertical axis through a Camera and converts the camera
 * state into a 2D matrix each frame. The angle moves linearly in interpolated time from the start
 * degrees to the end degrees. At the same time the view is shifted along z by up to 310, so
 * perspective makes it shrink or grow as it turns.
 */
package com.braravan.androidad.android.ads.views.animations;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class Rotate3DAnimation extends Animation
{
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    /**
     * Fixed z distance of 310, reached at the far end of the z move.
     */
    private final float depth;
    /**
     * When true, the z offset grows from 0 to depth; when false, it shrinks from depth to 0.
     */
    private final boolean flipIn;
    private Camera camera;

    public Rotate3DAnimation(float from, float to, float centerX, float centerY,
    		boolean flipIn)
    {
        this.fromDegrees = from;
        this.toDegrees = to;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = 310;
        this.flipIn = flipIn;
    }

    @Override
    protected void applyTransformation(float interpolatedTime,
            Transformation t)
    {
        final float fromDegrees = this.fromDegrees;
        float degrees = fromDegrees + ((this.toDegrees - fromDegrees)
                * interpolatedTime);
        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;
        final Matrix matrix = t.getMatrix();
        camera.save();
        // Example with depth 310: at half time both directions give a z offset of 155, while over
        // the full run flip-in goes from 0 to 310 and the reverse from 310 to 0.
        if (this.flipIn) {
            camera.translate(0.0f, 0.0f, this.depth * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, this.depth * (1.0f- interpolatedTime));
        }
        
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        // Shifting the pivot to the origin before the camera matrix and back after it makes the
        // turn happen about (centerX, centerY) rather than the top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        camera.restore();
    }

    @Override
    public void initialize(int width, int height,
            int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        // The Camera is created here, so applyTransformation relies on initialize having run
        // first, which the framework does before the animation draws.
        this.camera = new Camera();
    }
}
