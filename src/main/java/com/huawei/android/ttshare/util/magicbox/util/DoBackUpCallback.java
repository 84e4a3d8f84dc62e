/*
 * Receives the final counts when a backup ends, which may all be zero.
 */
package com.huawei.android.ttshare.util.magicbox.util;

public interface DoBackUpCallback {
    public void onEndBackUp(int totalNumber, int waitNumber, int errNumber);
}
