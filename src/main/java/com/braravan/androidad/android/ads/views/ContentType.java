/*
 * Enum with four constants: ETXT, EIMG, EGIF and ENONE.
 */
package com.braravan.androidad.android.ads.views;

enum ContentType
{
  ETXT, EIMG, EGIF, ENONE;
}
