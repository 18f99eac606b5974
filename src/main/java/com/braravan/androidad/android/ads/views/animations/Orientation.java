/*
 * Axis along which RunInAnimation moves the view: horizontal shifts x and vertical shifts y.
 */
package com.braravan.androidad.android.ads.views.animations;

public enum Orientation
{    
    EHorizontal,EVertical,
}
