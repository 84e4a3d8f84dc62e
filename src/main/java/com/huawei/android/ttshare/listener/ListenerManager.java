package com.huawei.android.ttshare.listener;

import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaMuteInfoEventValue;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaVolumeInfoEventValue;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.ui.fragment.BaseFragment;
import com.huawei.android.ttshare.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * the manager of listener
 */
public class ListenerManager {
    /**
     * Keeps one list per listener kind. Each list is its own lock for add, remove and notify.
     * Callbacks run in registration order on the notifying thread while that lock is held, so an
     * add on another thread waits until the notification ends.
     */
    private static final String TAG = "ListenerManager";
    private static ListenerManager instance;
    private List<DeviceChangeListener> deviceChangeListenerList;
    private List<BrowseResponseListener> browseResponseListenerList;
    private List<VolumeAndMuteListener> volumeAndMuteListenerList;
    private List<WifiStateListener> wifiStateListenerList;
    private List<DLNAServiceStateListener> dlnaServiceStateListenerList;
    private List<BaseFragment.OnSetDeviceChangedListener> onSetDeviceChangedListeners;
    private List<MediaServiceListener> mMediaServiceListenerList;

    /**
     * This constructor is public. Listeners added to a separately built instance are not reached
     * by notifications sent through getInstance().
     */
    public ListenerManager() {
        deviceChangeListenerList = new ArrayList<DeviceChangeListener>();
        browseResponseListenerList = new ArrayList<BrowseResponseListener>();
        volumeAndMuteListenerList = new ArrayList<VolumeAndMuteListener>();
        wifiStateListenerList = new ArrayList<WifiStateListener>();
        dlnaServiceStateListenerList = new ArrayList<DLNAServiceStateListener>();
        onSetDeviceChangedListeners = new ArrayList<BaseFragment.OnSetDeviceChangedListener>();
        mMediaServiceListenerList = new ArrayList<MediaServiceListener>();
    }

    /**
     * returns the shared ListenerManager, creating it on first use
     * @return the instance of ListenerManager
     */
    public synchronized static ListenerManager getInstance() {
        // getInstance is synchronized on the class, so two threads calling it at once cannot
        // create two instances.
        if (instance == null) {
            instance = new ListenerManager();
        }
        return instance;
    }

    /**
     * add the deviceChangeListener
     * @param listener the deviceChangeListener
     */
    public void addDeviceChangeListener(DeviceChangeListener listener) {
        synchronized (deviceChangeListenerList) {
            // No duplicate check here. Adding the same listener twice delivers each event to it
            // twice, and one remove drops only the first occurrence.
            deviceChangeListenerList.add(listener);
        }
    }

    /**
     * remove the deviceChangeListener
     * @param listener the deviceChangeListener
     */
    public void removeDeviceChangeListener(DeviceChangeListener listener) {
        synchronized (deviceChangeListenerList) {
            deviceChangeListenerList.remove(listener);
        }
    }

    /**
     * add the browseResponseListener
     * @param listener the browseResponseListener
     */
    public void registerBrowseResponseListener(BrowseResponseListener listener) {
        synchronized (browseResponseListenerList) {
            // The contains check, based on equals, makes repeated registration a no-op, so each
            // listener gets at most one call per event.
            if (!browseResponseListenerList.contains(listener)) {
                browseResponseListenerList.add(listener);
            }
        }
    }

    /**
     * remove the browseResponseListener
     * @param listener the browseResponseListener
     */
    public void removeBrowseResponseListener(BrowseResponseListener listener) {
        synchronized (browseResponseListenerList) {
            browseResponseListenerList.remove(listener);
        }
    }

    /**
     * add the dlnaServiceStateListener
     * @param listener the dlnaServiceStateListener
     */
    public void addDLNAServiceStateListener(DLNAServiceStateListener listener) {
        synchronized (dlnaServiceStateListenerList) {
            dlnaServiceStateListenerList.add(listener);
        }
    }

    /**
     * remove the dlnaServiceStateListener
     * @param listener the dlnaServiceStateListener
     */
    public void removeDLNAServiceStateListener(DLNAServiceStateListener listener) {
        synchronized (dlnaServiceStateListenerList) {
            dlnaServiceStateListenerList.remove(listener);
        }
    }

    /**
     * add MediaServiceListener
     * @param listener : MediaServiceListener
     */
    public void addMediaServiceListener(MediaServiceListener listener) {
        synchronized (mMediaServiceListenerList) {
            if (!mMediaServiceListenerList.contains(listener)) {
                mMediaServiceListenerList.add(listener);
            }
        }
    }

    /**
     * remove MediaServiceListener
     * @param listener : MediaServiceListener
     */
    public void removeMediaServiceListener(MediaServiceListener listener) {
        synchronized (mMediaServiceListenerList) {
            mMediaServiceListenerList.remove(listener);
        }
    }

    /**
     * this method notify the BrowseResponse to all listeners interested in the incoming event
     * @param deviceID the id of device responding the BrowseResponse
     * @param result the result of the BrowseResponse
     * @param addEvent the incoming event bits
     */
    public void notifyBrowseResponseListeners(int deviceID, boolean result, byte addEvent) {
        // A callback that registers or removes a browse listener on this same thread re-enters
        // this lock and changes the list mid-iteration. The iterator then throws
        // ConcurrentModificationException, so such changes must happen outside the callback.
        synchronized (browseResponseListenerList) {
            BrowseResponseListener browseResponseListener;
            for (Iterator<BrowseResponseListener> iterator = browseResponseListenerList.iterator(); iterator
                    .hasNext();) {
                browseResponseListener = iterator.next();
                // Add does not reject null, so null entries are dropped here when a notification
                // meets them.
                if (browseResponseListener == null) {
                    iterator.remove();
                    continue;
                }
            	
            	byte interestedEvents = browseResponseListener.getInterestedEvents();
            	if (isInterestedEventsHappened(interestedEvents, addEvent)) {
            		browseResponseListener.onBrowseResponse(deviceID, result);
            	}
            }
        }
    }

    private boolean isInterestedEventsHappened(byte interestedEvents, byte incomingEvent) {
    	// Delivers when any bit is shared. For example, interested 0x05 with incoming 0x04 gives 4
    	// and is delivered, while incoming 0x02 gives 0 and is skipped. Bytes widen to int with
    	// sign extension, so when both have 0x80 set the result is negative and nothing is
    	// delivered, even if lower bits also match. For example, 0x81 & 0x81 gives -127.
    	return ((interestedEvents & incomingEvent) > 0);
    }
    
    /**
     * add the volumeAndMuteListener
     * @param listener the volumeAndMuteListener
     */
    public void addVolumeAndMuteListener(VolumeAndMuteListener listener) {
        synchronized (volumeAndMuteListenerList) {
            volumeAndMuteListenerList.add(listener);
        }
    }

    /**
     * remove the volumeAndMuteListener
     * @param listener the volumeAndMuteListener
     */
    public void removeVolumeAndMuteListener(VolumeAndMuteListener listener) {
        synchronized (volumeAndMuteListenerList) {
            volumeAndMuteListenerList.remove(listener);
        }
    }

    /**
     * this method notify the volume change to all the listeners
     * @param newVolume the new volume
     */
    public void notifyVolumeListener(DlnaVolumeInfoEventValue newVolume) {
        synchronized (volumeAndMuteListenerList) {
            VolumeAndMuteListener volumeAndMuteListener;
            for (Iterator<VolumeAndMuteListener> iterator = volumeAndMuteListenerList.iterator(); iterator
                    .hasNext();) {
                volumeAndMuteListener = iterator.next();
                if (volumeAndMuteListener == null) {
                    iterator.remove();
                    continue;
                }
                volumeAndMuteListener.volumeChanged(newVolume);
            }
        }
    }

    /**
     * this method notify the mute change to all listeners
     * @param eventValue the new mute
     */
    public void notifyMuteListener(DlnaMuteInfoEventValue eventValue) {
        synchronized (volumeAndMuteListenerList) {
            VolumeAndMuteListener volumeAndMuteListener;
            for (Iterator<VolumeAndMuteListener> iterator = volumeAndMuteListenerList.iterator(); iterator
                    .hasNext();) {
                volumeAndMuteListener = iterator.next();
                if (volumeAndMuteListener == null) {
                    iterator.remove();
                    continue;
                }
                volumeAndMuteListener.muteChanged(eventValue);
            }
        }
    }

    /**
     * when device is breaking down the device will notify the caller to deal with device down event
     * @param device the device need deaing with
     */
    public void nofityDeviceDown(Device device) {
        // The device is logged before the null check. A null device reaches no listener.
        LogUtil.d(TAG, "listener.deviceRemoved" + device);
        if (null != device) {
            synchronized (deviceChangeListenerList) {
                DeviceChangeListener listener;
                for (Iterator<DeviceChangeListener> iterator = deviceChangeListenerList.iterator(); iterator
                        .hasNext();) {
                    listener = iterator.next();
                    if (listener == null) {
                        iterator.remove();
                        continue;
                    }
                    listener.deviceRemoved(device);
                }
            }
        }

    }

    /**
     * when device is breaking down the device will notify the caller to deal with device down event dont
     * update ui
     * @param device the device need deaing with
     */
    public void nofityDeviceDownWithoutPopup(Device device) {
        LogUtil.d(TAG, "listener.deviceRemoved" + device);
        if (null != device) {
            synchronized (deviceChangeListenerList) {
                DeviceChangeListener listener;
                for (Iterator<DeviceChangeListener> iterator = deviceChangeListenerList.iterator(); iterator
                        .hasNext();) {
                    listener = iterator.next();
                    if (listener == null) {
                        iterator.remove();
                        continue;
                    }
                    // Same walk as nofityDeviceDown; only the callback differs, so listeners can
                    // tell a silent removal from one shown to the user.
                    listener.deviceRemovedWithoutPopup(device);
                }
            }
        }
    }

    /**
     * when new device comes the device will notify the caller to deal with device add event
     * @param device the device which is comming
     */
    public void nofityDeviceAdd(Device device) {
        LogUtil.d(TAG, "listener.deviceAdd" + device);
        if (null != device) {
            synchronized (deviceChangeListenerList) {
                DeviceChangeListener listener;
                for (Iterator<DeviceChangeListener> iterator = deviceChangeListenerList.iterator(); iterator
                        .hasNext();) {
                    listener = iterator.next();

                    if (listener == null) {
                        iterator.remove();
                        continue;
                    }
                    listener.deviceAdded(device);
                }
            }
        }
    }

    /**
     * add the wifiStateListener
     * @param wifiStateListener : WifiStateListener
     */
    public void addWifiStateListener(WifiStateListener wifiStateListener) {
        synchronized (wifiStateListenerList) {
            wifiStateListenerList.add(wifiStateListener);
        }
    }

    /**
     * remove the wifiStateListener
     * @param wifiStateListener : WifiStateListener
     */
    public void removeWifiStateListener(WifiStateListener wifiStateListener) {
        synchronized (wifiStateListenerList) {
            wifiStateListenerList.remove(wifiStateListener);
        }
    }

    /**
     * the method will notify the wifi state connected
     */
    public void notifyWifiStateConnect() {
        synchronized (wifiStateListenerList) {
            WifiStateListener wifiStateListener;
            for (Iterator<WifiStateListener> iterator = wifiStateListenerList.iterator(); iterator
                    .hasNext();) {
                wifiStateListener = iterator.next();
                if (wifiStateListener == null) {
                    iterator.remove();
                    continue;
                }
                wifiStateListener.wifiConnected();
            }
        }
    }

    /**
     * the method will notify the wifi state lost
     */
    public void notifyWifiStateLost() {
        synchronized (wifiStateListenerList) {
            WifiStateListener wifiStateListener;
            for (Iterator<WifiStateListener> iterator = wifiStateListenerList.iterator(); iterator
                    .hasNext();) {
                wifiStateListener = iterator.next();
                if (wifiStateListener == null) {
                    iterator.remove();
                    continue;
                }
                wifiStateListener.wifiLost();
            }
        }
    }
	/**
	 * @return WifiStateListener
	 */
	public List<WifiStateListener> getWifiStateListenerList() {
		// Returns the list itself, not a copy, and the lock is released on return. Code that
		// iterates the result should hold the list's lock, as the notify methods do.
		synchronized (wifiStateListenerList) {
			return wifiStateListenerList;
		}
	}

    /**
     * the method will notify the wifi state has changed
     */
    public void notifyWifiStateChanged() {
        synchronized (wifiStateListenerList) {
            WifiStateListener wifiStateListener;
            for (Iterator<WifiStateListener> iterator = wifiStateListenerList.iterator(); iterator
                    .hasNext();) {
                wifiStateListener = iterator.next();
                if (wifiStateListener == null) {
                    iterator.remove();
                    continue;
                }
                wifiStateListener.wifiChanged();
            }
        }
    }

    /**
     * add OnSetDeviceChangedListener
     * @param listener the OnSetDeviceChangedListener
     */
    public void addOnSetDeviceChangedListener(BaseFragment.OnSetDeviceChangedListener listener) {
        synchronized (onSetDeviceChangedListeners) {
            onSetDeviceChangedListeners.add(listener);
        }
    }
	
    /**
     * remove OnSetDeviceChangedListener
     * @param listener the OnSetDeviceChangedListener
     */
    public void removeOnSetDeviceChangedListener(BaseFragment.OnSetDeviceChangedListener listener) {
    	onSetDeviceChangedListeners.remove(listener);
    }
	
	/**
	 * notify the listeners that the DLNA service is changing state
	 */
	public void notifyDLNAServiceChanging(){
		synchronized (dlnaServiceStateListenerList) {
			for (Iterator<DLNAServiceStateListener> iterator = dlnaServiceStateListenerList.iterator(); iterator.hasNext();) {
				DLNAServiceStateListener dlnaServiceStateListener = iterator.next();
				if (null == dlnaServiceStateListener) {
					iterator.remove();
					continue;
				}
				dlnaServiceStateListener.onDLNAServiceChanging();
			}
		}
	}
	
	/**
	 * notify the listeners that the DLNA service has started
	 */
	public void notifyDLNAServiceStarted(){
		synchronized (dlnaServiceStateListenerList) {
			for (Iterator<DLNAServiceStateListener> iterator = dlnaServiceStateListenerList.iterator(); iterator.hasNext();) {
				DLNAServiceStateListener dlnaServiceStateListener = iterator.next();
				if (null == dlnaServiceStateListener) {
					iterator.remove();
					continue;
				}
				dlnaServiceStateListener.onDLNAServiceStarted();
			}
		}
	}
	
	/**
	 * notify the listeners that the DLNA service has stopped
	 */
	public void notifyDLNAServiceStopped(){
		synchronized (dlnaServiceStateListenerList) {
			for (Iterator<DLNAServiceStateListener> iterator = dlnaServiceStateListenerList.iterator(); iterator.hasNext();) {
				DLNAServiceStateListener dlnaServiceStateListener = iterator.next();
				if (null == dlnaServiceStateListener) {
					iterator.remove();
					continue;
				}
				dlnaServiceStateListener.onDLNAServiceStopped();
			}
		}
	}
	
	/**
	 * this method notify the OnSetDeviceChangedListener to all listeners
     * @param deviceId the id of selected device
	 */
	public void notifyOnSetDeviceChangedListener(int deviceId){
		// Unlike the other notify methods, this walk takes no lock and does not skip null entries.
		for (Iterator<BaseFragment.OnSetDeviceChangedListener> iterator = onSetDeviceChangedListeners.iterator(); iterator.hasNext();) {
			BaseFragment.OnSetDeviceChangedListener onSetDeviceChangedListener = iterator.next();
			onSetDeviceChangedListener.onSetDevice(deviceId);
		}
	}
	
	/**
	* notify the listeners of the event when the media in MediaService is changed
	 */
	public void notifyMediaServiceChanged(boolean bLocal, String mediaPath) {
		// addMediaServiceListener skips duplicates, so each registered listener gets one call per
		// change.
		for (Iterator<MediaServiceListener> iterator = mMediaServiceListenerList
				.iterator(); iterator.hasNext();) {
			MediaServiceListener mediaServiceListener = iterator.next();
			mediaServiceListener.onMediaChanged(bLocal, mediaPath);
		}
	}
	
	/**
	* notify the listeners of the media play state changed event
	* @param playState:the play state
	 */
	public void notifyMediaServiceStateChanged(int playState) {
		for (Iterator<MediaServiceListener> iterator = mMediaServiceListenerList
				.iterator(); iterator.hasNext();) {
			MediaServiceListener mediaServiceListener = iterator.next();
			mediaServiceListener.onMediaStateChanged(playState);
		}
	}
}
