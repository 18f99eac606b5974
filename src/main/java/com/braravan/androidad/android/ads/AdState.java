/*
 * Four state constants; this enum defines no order of transition between them.
 */
package com.braravan.androidad.android.ads;

/*初始化过程中状态机*/
public enum AdState {
	EReceiveAd, EGetImgMaterial, ERefreshAd, EIdle
}
