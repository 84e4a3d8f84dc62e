/*
 * Turns media records into PlayListItemInfo entries for a play list. The DLNA overload looks up
 * the owning Device in DeviceManager's device map and copies id, name, parent folder and device
 * UDN. The two DataBaseInfo overloads copy only title and thumbnail. All three pick a media-type
 * string from the runtime subclass, mark the item as a non-container and keep the source record as
 * the item node.
 */
package com.huawei.android.ttshare.util;

import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.info.DLNAAudioInfo;
import com.huawei.android.ttshare.info.DLNAImageInfo;
import com.huawei.android.ttshare.info.DLNAMediaInfo;
import com.huawei.android.ttshare.info.DLNAVideoInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.info.AudioDataInfo;
import com.huawei.android.ttshare.magicbox.info.DataBaseInfo;
import com.huawei.android.ttshare.magicbox.info.FileDataInfo;
import com.huawei.android.ttshare.magicbox.info.ImageDataInfo;
import com.huawei.android.ttshare.magicbox.info.VideoDataInfo;

/**
 * DLNA 设备信息转换工具类。
 */
public class DLNAInfoUtil {
	
	/**
	 * Looks up the Device by the info's device id in DeviceManager's shared map. Returns null for
	 * null info or for an id not in the map, so callers must check before use.
	 */
	private static Device getDevice(DLNAMediaInfo info){
		if(info == null){
			return null;
		}
		
		Device device = DeviceManager.getInstance().getDeviceMap().get(info.getDeviceId());
		if(device != null){
			return device;
		}
		return null;	
	}
	
	/**
	 * 根据 DLNAMediaInfo 转换成 PlayListItemInfo。
	 * @param info DLNAMediaInfo 实例
	 * @return PlayListItemInfo 实例
	 */
	public static PlayListItemInfo convert(DLNAMediaInfo info) {
		// A null info still yields an empty item rather than null, so callers always get an object
		// back.
		PlayListItemInfo item = new PlayListItemInfo();
		if(info != null){
			item.setId(info.getId());
			item.setItemName(info.getName());
			Device d = getDevice(info);
			// Device and UDN are set only when the device is still in the map; otherwise both keep
			// their defaults.
			if(d != null){
				item.setDMSUDNSource(d.getUDN());
				item.setDevice(d);
			}
			// Type is picked by runtime class: video, audio and image also take the album art URI
			// as icon, "file" gets no icon, and any other subclass leaves media type and icon
			// unset.
			if(info instanceof DLNAVideoInfo){
				item.setItemMediaType("video");
				item.setIconUri(info.getAlbumArtUri());
			} else if (info instanceof DLNAAudioInfo){
				item.setItemMediaType("audio");
				item.setIconUri(info.getAlbumArtUri());
			} else if (info instanceof DLNAImageInfo) {
				item.setItemMediaType("image");
				item.setIconUri(info.getAlbumArtUri());
			} else if(info instanceof FileDataInfo) {
				item.setItemMediaType("file");
			}
			
			item.setContainer(false);
			item.setItemNode(info);
			item.setParentFolderId(info.getParentId());
		}
		
		return item;
	}
	
	/**
	 * 根据 DataBaseInfo 转换成 PlayListItemInfo。
	 * @param info DataBaseInfo 实例
	 * @return PlayListItemInfo 实例
	 */
	public static PlayListItemInfo convert(DataBaseInfo info) {
		PlayListItemInfo item = new PlayListItemInfo();
		if(info != null){
			item.setItemName(info.getTitle());
			// Same mapping as the DLNA overload but using the thumbnail URL; no id, device or
			// parent folder is set.
			if(info instanceof VideoDataInfo){
				item.setItemMediaType("video");
				item.setIconUri(info.getThumailImageUrl());
			} else if (info instanceof AudioDataInfo){
				item.setItemMediaType("audio");
				item.setIconUri(info.getThumailImageUrl());
			} else if (info instanceof ImageDataInfo) {
				item.setItemMediaType("image");
				item.setIconUri(info.getThumailImageUrl());
			} else if(info instanceof FileDataInfo) {
				item.setItemMediaType("file");
			}		
			item.setContainer(false);
			item.setItemNode(info);
		}
		
		return item;
	}
	
	/**
	 * 将 DataBaseInfo 的信息填入给定的 PlayListItemInfo。
	 * @param info DataBaseInfo 的实例
	 * @param item 被填充的 PlayListItemInfo 实例
	 */
	public static void convert(DataBaseInfo info, PlayListItemInfo item) {
		
		// Fills the caller's item in place: fields not written here keep their earlier values, and
		// a null info leaves the item unchanged.
		if(info != null){
			item.setItemName(info.getTitle());
			if(info instanceof VideoDataInfo){
				item.setItemMediaType("video");
				item.setIconUri(info.getThumailImageUrl());
			} else if (info instanceof AudioDataInfo){
				item.setItemMediaType("audio");
				item.setIconUri(info.getThumailImageUrl());
			} else if (info instanceof ImageDataInfo) {
				item.setItemMediaType("image");
				item.setIconUri(info.getThumailImageUrl());
			} else if(info instanceof FileDataInfo) {
				item.setItemMediaType("file");
			}
			
			item.setContainer(false);
			item.setItemNode(info);
		}
		
	}
}
