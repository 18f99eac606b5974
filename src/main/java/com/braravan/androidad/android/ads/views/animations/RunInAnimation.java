/*
 * Animation that slides a view through a list of offsets along one axis, such as an overshoot that
 * bounces before coming to rest. The constructor sums the absolute distances between consecutive
 * points. Each frame maps interpolated time onto that total distance, finds the segment it falls
 * in, interpolates linearly within that segment, and applies the result as a Camera translation.
 */
package com.braravan.androidad.android.ads.views.animations;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class RunInAnimation extends Animation
{
    private Orientation orientation;
    private int[] points;
    /**
     * Cumulative distance at each point: entry 0 is 0, and entry i is the path length from point 0
     * to point i.
     */
    private int[] segmentLengths;
    /**
     * Current segment; it advances by at most one per frame and is never reset, so the object
     * keeps its position from any earlier run.
     */
    private int segmentIndex = 0;
    private float currentOffset = 0;
    private int totalLength = 0;
    private float elapsedLength = 0;
    private Camera camera;

    public RunInAnimation(Orientation aOrientation, int ...aPoints) throws Exception
    {    
        this.orientation = aOrientation;
        this.points = aPoints;
        if (aPoints == null || aPoints.length == 0) 
            throw (new Exception("aPoints不能为空"));
        
        totalLength = 0;
        elapsedLength = 0;
        this.segmentLengths = new int[aPoints.length];
        
        // Example: points 480, -60, 50, -40, 30, 0 give segmentLengths [0, 540, 650, 740, 810,
        // 840] and a totalLength of 840.
        for (int i = 0 ; i < (aPoints.length - 1) ; i ++)
        {
            totalLength +=  Math.abs(aPoints[i] - aPoints[i + 1]);
            this.segmentLengths[i+1] = totalLength;
        }

        this.currentOffset = (float)aPoints[0];    
    }

    @Override
    protected void applyTransformation(float aInterpolatedTime, Transformation aTransformation)
    {
        super.applyTransformation(aInterpolatedTime, aTransformation);
        this.elapsedLength = this.totalLength * aInterpolatedTime;
        if (this.segmentIndex > (this.points.length - 1)) {
            return;
        }

        // On the first frame the elapsed length is 0, which reaches segmentLengths[0], so the
        // index moves to 1 before points[segmentIndex - 1] is read.
        if (this.elapsedLength >= this.segmentLengths[segmentIndex]) {
            this.segmentIndex ++;
            if (this.segmentIndex > (this.points.length - 1)) {
                return;
            }
        }

        // The sign follows the direction from the segment's start point to its end point.
        int lSign = this.points[this.segmentIndex - 1] > this.points[this.segmentIndex] ? -1 : 1;

        // Worked example with the points above at time 0.5: elapsed is 420, still in segment 1,
        // the sign is -1, and the offset is 480 - 420 = 60.
        float lOffset = (this.points[this.segmentIndex - 1]) + lSign * (this.totalLength * aInterpolatedTime - this.segmentLengths[this.segmentIndex - 1]);

        Matrix matrix = aTransformation.getMatrix();
        camera.save();
        this.currentOffset = lOffset;
        
        switch (this.orientation) 
        {
	        case EHorizontal:
	            this.camera.translate(this.currentOffset, 0, 0);
	            break;
	        case EVertical:
	            // The Camera's y axis points opposite to screen y, so the offset is negated before
	            // translating.
	            this.camera.translate(0, -1 * this.currentOffset, 0);
	            break;
        }
        
        this.camera.getMatrix(matrix);
        this.camera.restore();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
      super.initialize(width, height, parentWidth, parentHeight);
      this.camera = new Camera();
    }
}
