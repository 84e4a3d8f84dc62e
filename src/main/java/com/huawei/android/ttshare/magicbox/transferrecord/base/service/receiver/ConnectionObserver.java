/*
 * Callback that ConnectionObservable.notifyObservers invokes on each registered listener.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.service.receiver;

public interface ConnectionObserver {
    void onLogin();
}
