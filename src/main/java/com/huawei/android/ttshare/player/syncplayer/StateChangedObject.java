/*
 * Holds the two values of one reported change and prints them as {oldValue:…,newValue:…} in
 * toString; the old value has a setter but no getter.
 */
package com.huawei.android.ttshare.player.syncplayer;

/**
 * One change a sync worker reports: the value before and the value now.
 */
public class StateChangedObject {
    private Object oldValue;
    private Object newValue;

    public Object getNewValue() {
        return newValue;
    }

    public void setNewValue(Object newValue) {
        this.newValue = newValue;
    }

    public void setOldValue(Object oldValue) {
        this.oldValue = oldValue;
    }

    @Override
    public String toString() {
        return "{oldValue:" + oldValue + ",newValue:" + newValue + "}";
    }
}
