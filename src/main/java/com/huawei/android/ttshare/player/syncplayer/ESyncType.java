/*
 * Tags which kind of synchronized player or device state changed.
 */
package com.huawei.android.ttshare.player.syncplayer;

public enum ESyncType
{
    Progress, PlayState, MuteState, Volume, System, DeviceSteal
}
