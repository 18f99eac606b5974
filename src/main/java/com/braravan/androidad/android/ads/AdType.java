/*
 * Seven constants; their declaration order fixes each one's ordinal.
 */
package com.braravan.androidad.android.ads;

/*素材类型*/
public enum AdType {
	EAdTXT, EAdJPG, EAdPNG, EAdGIF, EAdNONE, EAdHTML5, EAdIHTML5
}
