/*
 * Two constants, whose ordinals follow their declaration order.
 */
package com.braravan.androidad.android.ads;

public enum Gender {
	EFemale, EMale
}
