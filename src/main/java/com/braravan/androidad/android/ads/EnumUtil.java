/*
 * Empty class with no fields or methods.
 */
package com.braravan.androidad.android.ads;

public class EnumUtil {
}
