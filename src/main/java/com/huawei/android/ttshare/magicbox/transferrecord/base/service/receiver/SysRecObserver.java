/*
 * Receives whatever object SysRecObservable.notifyObservers is given, unchanged and untyped.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.service.receiver;

public interface SysRecObserver {
    void update(Object data);
}
