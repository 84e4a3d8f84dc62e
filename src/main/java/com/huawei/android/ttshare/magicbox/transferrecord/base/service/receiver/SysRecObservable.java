/*
 * Process-wide registry of SysRecObserver instances, created lazily by getInstance;
 * notifyObservers hands the same data object to each registered one, and add and delete ignore
 * null, duplicate or unknown observers.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.service.receiver;

import java.util.Vector;

public class SysRecObservable {
    private static SysRecObservable instance;

    private Vector<SysRecObserver> obs;

    private SysRecObservable() {
        obs = new Vector<SysRecObserver>();
    }

    public static synchronized SysRecObservable getInstance() {
        if (instance == null) {
            instance = new SysRecObservable();
        }
        return instance;
    }

    public synchronized void addObserver(SysRecObserver o) {
        if (o == null || obs == null || obs.contains(o)) {
            return;
        }
        obs.addElement(o);
    }

    public synchronized void deleteObserver(SysRecObserver o) {
        if (o == null || obs == null || obs.isEmpty() || !obs.contains(o)) {
            return;
        }
        obs.removeElement(o);
    }

    public void notifyObservers(Object data) {
        synchronized (this) {
            // Going in reverse order under the lock lets an observer delete itself inside update
            // without skipping others still to be called.
            for (int i = obs.size() - 1; i >= 0; i--) {
                obs.elementAt(i).update(data);
            }
        }
    }
}
