/*
 * Process-wide registry of ConnectionObserver instances, created lazily by getInstance;
 * notifyObservers calls onLogin on each registered one, while add and delete ignore null,
 * duplicate or unknown observers.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.service.receiver;

import java.util.Vector;

public class ConnectionObservable {
    private static ConnectionObservable instance;

    private Vector<ConnectionObserver> obs;

    private ConnectionObservable() {
        obs = new Vector<ConnectionObserver>();
    }

    public static synchronized ConnectionObservable getInstance() {
        if (instance == null) {
            instance = new ConnectionObservable();
        }
        return instance;
    }

    public synchronized void addObserver(ConnectionObserver o) {
        if (o == null || obs == null || obs.contains(o)) {
            return;
        }
        obs.addElement(o);
    }

    public synchronized void deleteObserver(ConnectionObserver o) {
        if (o == null || obs == null || obs.isEmpty() || !obs.contains(o)) {
            return;
        }
        obs.removeElement(o);
    }
    
    public void notifyObservers() {
        synchronized (this) {
            // Walking backwards under the lock lets an observer remove itself from onLogin without
            // shifting indices still to visit; callbacks run while the lock is held.
            for (int i = obs.size() - 1; i >= 0; i--) {
                obs.elementAt(i).onLogin();
            }
        }
    }
}
