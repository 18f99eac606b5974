/*
 * Marker interface with no members, so implementing it adds no methods.
 */
package com.braravan.androidad.android.ads.views;

public abstract interface EmptyMarker {
}
