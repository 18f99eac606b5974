/*
 * Callback that LogUtil invokes after each buffered log line and after each clear.
 */
package com.braravan.androidad.android.ads;

public interface LogUtilChangeListener {
    public void onChanged();
}
