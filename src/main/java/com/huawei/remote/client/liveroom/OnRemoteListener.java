/*
 * One callback that asks the UI to show a soft keyboard; its text may be null.
 */
package com.huawei.remote.client.liveroom;

public interface OnRemoteListener
{
    void showKeyboard(String text);
}
