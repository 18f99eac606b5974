/*
 * Marker interface that declares no methods for its implementers.
 */
package com.braravan.androidad.android.ads;

public interface AdTag{
	
}
