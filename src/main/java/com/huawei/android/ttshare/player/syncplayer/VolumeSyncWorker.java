/*
 * Tracks the volume of the device held by the sync manager. Reads and writes of the volume go
 * through the AVTransportImpl singleton. Once startListener has registered it, each volume event
 * for that device becomes a StateChangedObject with old and new values, passed to the manager as
 * an ESyncType.Volume change. lastSucessValue is the state that setVolume and volumeChanged share,
 * and the mute, reset and sync hooks do nothing.
 */
package com.huawei.android.ttshare.player.syncplayer;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAVolumeInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaMuteInfoEventValue;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaVolumeInfoEventValue;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.listener.VolumeAndMuteListener;
import com.huawei.android.ttshare.protocol.impl.AVTransportImpl;
import com.huawei.android.ttshare.util.LogUtil;

/**
 * 声音同步的处理
 */

public class VolumeSyncWorker implements IVolumeSyncWorker, VolumeAndMuteListener {
	
	protected static final String NAME = "IShare.DLNA";
	private static final int instanceID = 0;
	protected boolean isLastFailed = false;
	private Integer lastSucessValue = null;
	/**
	 * Fixed channel value passed, together with instanceID, on every volume read and write.
	 */
	private int channel = 6;
	protected ISyncWorkerManager manager;
	
	public VolumeSyncWorker(ISyncWorkerManager manager){
		this.manager = manager;
	}

	@Override
	public String getName() {
		return NAME;
	}
	
	@Override
	public void runSync() {
	}
	
	@Override
	public Object getLastValue() {
		return lastSucessValue;
	}
	
	@Override
	public DLNAVolumeInfo getVolumeInfo() {
		return AVTransportImpl.getInstance().getVolumeInfo(manager.getDevice(), instanceID, channel);
	}
	
	@Override
	public boolean setVolume(int desiredVolume) {
		// Clearing the cached level before writing means the event that follows a set is reported
		// even when it carries the same level as before.
		lastSucessValue = null;
		boolean result = AVTransportImpl.getInstance().setVolume(manager.getDevice(), instanceID, channel, desiredVolume);
		LogUtil.d(getName(), "desiredVolume:" + desiredVolume + ",setVolume:" + result);
		return result;
	}
	
	@Override
	public void volumeChanged(DlnaVolumeInfoEventValue volume) {
		// Only events for the manager's current device are handled, and a null event is ignored.
		if (volume != null && volume.getDeviceId() == manager.getDevice()) {
			int curVolume = volume.getCurrentVol();
			// Repeats of the cached level are dropped. With 30 cached, an event of 30 returns
			// here, while an event of 31 reports old 30 and new 31. On the first event the old
			// value is null.
			if (lastSucessValue != null && curVolume == lastSucessValue.intValue()) {
				return;
			}
			StateChangedObject changedValue = new StateChangedObject();
			Integer newSucessValue = curVolume;
			changedValue.setNewValue(newSucessValue);
			changedValue.setOldValue(lastSucessValue);
			lastSucessValue = newSucessValue;
			manager.performStateChanged(ESyncType.Volume, changedValue);
		}
	}
	
	@Override
	public void muteChanged(DlnaMuteInfoEventValue mute) {
	}

	@Override
	public void deviceReset() {
	}

	@Override
	public void stopListener() {
		ListenerManager.getInstance().removeVolumeAndMuteListener(this);
	}

	@Override
	public void startListener() {
		// Removing before adding keeps repeated startListener calls from registering this worker
		// more than once.
		ListenerManager.getInstance().removeVolumeAndMuteListener(this);
		ListenerManager.getInstance().addVolumeAndMuteListener(this);
	}

	@Override
	public void reset() {
	}
	
	@Override
	public void newMediaReset() {
	}
}
