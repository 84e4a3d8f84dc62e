/*
 * Error notices a connection task reports, each with a numeric response code and a text
 * description.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection;

public interface IHttpCallback {

    public void onError(int responseCode, String errorDescription);

    public void onTimeOut(int responseCode, String errorDescription);

    public void onConnError(int responseCode, String errorDescription);
}
