/*
 * Receives every response header of a RequestTask, for both normal and error responses.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection;

import org.apache.http.Header;

public interface IRequestCallback {

    public void onReceiveData(Header[] headers);
}
