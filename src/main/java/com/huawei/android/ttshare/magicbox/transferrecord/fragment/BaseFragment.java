/*
 * Launches playback of a single transferred file picked from a transfer list, with onitemclick as
 * the entry point. Video types go straight to the system viewer as a file URI. Audio and image
 * types are wrapped into a one-item playlist, handed to the MediaPlayerManager singleton and
 * opened in the matching player activity, while type 7 does nothing. The shared integer media-type
 * codes drive every branch, so getMediaType, getPlayListItemInfo and getIntentFromMediaType must
 * agree on them.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.fragment;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.info.DLNAAudioInfo;
import com.huawei.android.ttshare.info.DLNAFileInfo;
import com.huawei.android.ttshare.info.DLNAImageInfo;
import com.huawei.android.ttshare.info.DLNAVideoInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.player.PlayingInfo;
import com.huawei.android.ttshare.ui.ImagePlayerActivity;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.android.ttshare.ui.NativePlayerActivity;
import com.huawei.android.ttshare.util.DLNAInfoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {
	
	public static final String ISFROMTRANSLATE = "isfromtranslate";
	
	// Media types: 4 and 20 video, 5 audio, 6 image, 7 other file
	protected String getMediaType(int mediaType){
		// Any code without a case, including 7, yields the empty string.
		String type = "";
		switch(mediaType){
		case 4:
		case 20:
			type = "video";
			break;
		case 5:
			type = "audio";
			break;
		case 6:
			type = "image";
			break;
		}
		return type;
	}
	
	protected PlayListItemInfo getCurrentPlayListItem(String mType){
		PlayListItemInfo currentItem = null;
		List<PlayingInfo> defaultList = MediaPlayerManager.getInstance().getPlayingInfo();
		if(defaultList != null){
			// There is no break, so when several playing entries share the type the last one in
			// the list wins; null is returned if none match or the list is null.
			for(PlayingInfo currentPalyingInfo: defaultList){
				if(currentPalyingInfo.getPlayListItemInfo() != null){
					String type = currentPalyingInfo.getPlayListItemInfo().getItemMediaType();
					if(mType.equals(type)){
						currentItem = currentPalyingInfo.getPlayListItemInfo();
					}
				}
		}
			return currentItem;
		}else{
			return currentItem;
		}
	}
	
	protected List<PlayListItemInfo> getPlayListItemInfo(String mUrl, int mType, String mName){
		// The list always holds one element for codes 4, 5, 6, 7 and 20, and is empty for any
		// other code.
		List<PlayListItemInfo> list = new ArrayList<PlayListItemInfo>();
		if(mType == 6){
			List<DLNAImageInfo> playList = new ArrayList<DLNAImageInfo>();
			DLNAImageInfo imageInfo = new DLNAImageInfo();
			imageInfo.setData(mUrl);
			imageInfo.setName(mName);
			imageInfo.setDlna(false);
			playList.add(imageInfo);
			for (DLNAImageInfo info : playList) {
				PlayListItemInfo item = DLNAInfoUtil.convert(info);
				list.add(item);
			}
		}else if(mType == 5){
			List<DLNAAudioInfo> playList = new ArrayList<DLNAAudioInfo>();
			DLNAAudioInfo audioInfo = new DLNAAudioInfo();
			audioInfo.setData(mUrl);
			audioInfo.setName(mName);
			audioInfo.setTitle(mName);
			audioInfo.setDlna(false);
			playList.add(audioInfo);
			for (DLNAAudioInfo info : playList) {
				PlayListItemInfo item = DLNAInfoUtil.convert(info);
				list.add(item);
			}
		}else if (mType == 4 || mType == 20) {
			List<DLNAVideoInfo> playList = new ArrayList<DLNAVideoInfo>();
			DLNAVideoInfo videoInfo = new DLNAVideoInfo();
			videoInfo.setData(mUrl);
			videoInfo.setName(mName);
			videoInfo.setDlna(false);
			playList.add(videoInfo);
			for (DLNAVideoInfo info : playList) {
				PlayListItemInfo item = DLNAInfoUtil.convert(info);
				list.add(item);
			}
		}else if(mType == 7){
			List<DLNAFileInfo> playList = new ArrayList<DLNAFileInfo>();
			DLNAFileInfo fileInfo = new DLNAFileInfo();
			fileInfo.setData(mUrl);
			fileInfo.setName(mName);
			fileInfo.setDlna(false);
			playList.add(fileInfo);
			for (DLNAFileInfo info : playList) {
				PlayListItemInfo item = DLNAInfoUtil.convert(info);
				list.add(item);
			}
		}
		return list;
	}
	
	protected Intent getIntentFromMediaType(int mediaType) {
		Intent openFileIntent = null;
		if (mediaType == 6) {
			openFileIntent = new Intent(getActivity(), ImagePlayerActivity.class);
			// The value written here equals ISFROMTRANSLATE.
			openFileIntent.putExtra("extra", "isfromtranslate");
		} else if (mediaType == 4
				|| mediaType == 20) {
			openFileIntent = new Intent(getActivity(), NativePlayerActivity.class);
		} else if (mediaType == 5) {
			openFileIntent = new Intent(getActivity(), MusicPlayerActivity.class);
		} 
		// Null for type 7 and for unknown codes; onitemclick relies on this to skip them.
		return openFileIntent;
	}
	
	protected void startToActivity(Intent intent){
		// Animation is turned off only around this launch, and the previous setting is restored
		// afterwards; the host must be a BaseActivity or the casts throw ClassCastException.
		boolean activityAnimationEnabled =  ((BaseActivity) getActivity()).getActivityAnimationEnabled();
    	((BaseActivity) getActivity()).setActivityAnimationEnabled(false);
    	getActivity().startActivity(intent);
		((BaseActivity) getActivity()).setActivityAnimationEnabled(activityAnimationEnabled);
	}
	
	protected void onitemclick(String mUrl, int mType, String mName) {
		String selectItem = "-1";
		if (mType == 4
    			|| mType == 20) {
			if(mUrl != null && !"".equals(mUrl)){
				Uri uri = Uri.fromFile(new File(mUrl));
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.setDataAndType(uri, "video/*");
				startActivity(it);
			}
		}else if (mType != 7) {
			List<PlayListItemInfo> playList = getPlayListItemInfo(mUrl,mType,mName);
			PlayListItemInfo currentPlayingItem = getCurrentPlayListItem(getMediaType(mType));
			
			// A non-null intent here only comes for types 5 and 6, whose playlist always holds one
			// item, so get(0) below cannot go out of range.
			Intent intent = getIntentFromMediaType(mType);
			if(intent != null){
				int playIndex = 0;
				String playingUrl = playList.get(playIndex).getItemNode().getData();
				if(currentPlayingItem != null){
					String currentUrl = currentPlayingItem.getItemNode().getData();
					// Example: tapping an audio file whose path equals the data of the audio item
					// now in the player marks the launch as resuming that playback.
					if(playingUrl.equals(currentUrl)){
						intent.putExtra("IS_FROM_PLAYING", true);
					}
				}
				
				// The manager's playlist is replaced before the activity starts, so the player
				// activity reads the new one-item list at index 0.
				MediaPlayerManager.getInstance().setPlaylist(1, selectItem, playIndex, playList);
				intent.putExtra("PLAY_INDEX", playIndex);
				intent.putExtra("CHOICED_DEVICE_ID", selectItem);
				startToActivity(intent);
			}
		}
    }
}
