package com.huawei.remote.liveroom;

/**
 * Listener a client registers with LiveRoom.registerListener; LiveRoom keeps it but defines no
 * callbacks yet.
 */
public interface LiveRoomListener {
}
