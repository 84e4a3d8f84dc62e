/*
 * Reads and writes JSON command messages, each holding a cmd string, and for the built replies
 * also a keyword and a data member. getOption, getKeyWord and getPlayUrl parse incoming text and
 * fall back to empty values when parsing fails, printing the stack trace instead of throwing.
 * builderOnResult, buildOnComplete and buildOnError produce onSearchResults, onComplete and
 * onError replies as JSON strings. getPlayUrl and builderOnResult share a mapping between source
 * prefixes such as USB or DMS and integer device types, so a change to one side must be mirrored
 * in the other.
 */
package com.huawei.iptv.stb.dlna.util;

import android.text.TextUtils;

import com.huawei.iptv.stb.dlna.data.database.MediaFileInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIDLJsonBuilder {
	private static final String CONTENTID = "contentId";
	
	private static final String ON_ERROR = "onError";
	
	private static final String DEFINITION = "definition";
	
	private static final String TYPE = "type";
	
	private static final String URL = "url";
	
	private static final String _ID = "_id";
	
	private static final String LENGTH = "length";
	
	private static final String TITLE = "title";
	
	private static final String APP = "app";
	
	private static final String EPISODENUMBER = "episodeNumber";
	
	private static final String IMAGE = "image";
	
	private static final String SOURCE = "source";
	
	/**
	 * The keys cmd, keyword and data frame every reply built in this class.
	 */
	public static final String KEY_CMD = "cmd";
	
	public static final String KEY_KEYWORD = "keyword";

	public static final String KEY_DATA = "data";
	
	public static final String PREVIOS = "previos";
	
	public static final String PAUSE = "pause";
	
	public static final String STOP = "stop";
	
	public static final String PLAY = "play";
	
	public static final String NEXT = "next";
	
	public static final String START_SEARCH = "startSearch";
	
	private static final String ON_SEARCH_RESULTS = "onSearchResults";
	
	private static final String ON_COMPLETE = "onComplete";
	
    public static final String SEEK_TO = "seekTo";
    
    public static final String GET_PLAY_STATE = "getPlayState";
    
    public static final String SET_VOLUME = "setVolume";
    
    public static final String START = "start";

	
	
	/**
	 * 获取控制命令
	 * */
	public static String getOption(String json){
		JSONObject jsonObj = null;
		// Returns the cmd string, or "" when the key is missing or the text is not valid JSON,
		// since optString supplies "" and the catch leaves the default in place.
		String optstr = "";
		try {
			jsonObj = new JSONObject(json);
			optstr = jsonObj.optString(KEY_CMD);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return optstr;
	}

	
	/**
	 * 获取关键字
	 * */
	public static String getKeyWord(String json){
		JSONObject jsonObj = null;
		JSONObject data = null;
		// keyword stays "" if the text cannot be parsed or has no data object, because
		// getJSONObject throws in that case; a data object without keyword also yields "" from
		// optString.
		String keyword = "";
		try {
			jsonObj = new JSONObject(json);
			data = jsonObj.getJSONObject(KEY_DATA);
			keyword = data.optString(KEY_KEYWORD);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return keyword;
	}
	
	
	/**
	 * Turns a play request into a MediaFileInfo: _id, title (used for both title and display name)
	 * and url come from data, plus a device type and id split from source. The object is returned
	 * even when parsing fails, holding whatever fields were set before the exception.
	 */
	public static MediaFileInfo getPlayUrl(String json){
		JSONObject jsonObj = null;
		JSONObject data = null;
		MediaFileInfo mMediaFileInfo = new MediaFileInfo(null);
		try {
			jsonObj = new JSONObject(json);
			data = jsonObj.getJSONObject(KEY_DATA);
			mMediaFileInfo.setId(data.optInt(_ID));
			mMediaFileInfo.setTitle(data.optString(TITLE));
			mMediaFileInfo.setDisplayName(data.optString(TITLE));
			mMediaFileInfo.setData(data.optString(URL));
			
			String device = data.optString(SOURCE);
			if(device != null){
				// Example: "USB:abc" splits into USB and abc, giving device type -11 and device id
				// abc. A prefix not listed leaves type -1, and a source with no colon sets neither
				// field.
				String[] devicestr = device.split(":");
				if(devicestr != null && devicestr.length > 1){
					int deviceType  = -1;
					if("SD".equals(devicestr[0])){
						deviceType = -12;
					}else if("USB".equals(devicestr[0])){
						deviceType = -11;
					}else if("DMS".equals(devicestr[0])){
						deviceType = 20;
					}else if("CELLPHONE".equals(devicestr[0])){
						deviceType = 1;
					}else if("PAD".equals(devicestr[0])){
						deviceType = 3;
					}else if("STB".equals(devicestr[0])){
						deviceType = 2;
					}

					mMediaFileInfo.setDeviceType(deviceType);
					mMediaFileInfo.setDeviceId(devicestr[1]);
				}
			}
			// 4 = video
			mMediaFileInfo.setMediaType(4);
			android.util.Log.i("JSONBuilder", "play data" + mMediaFileInfo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mMediaFileInfo;
	}
	
	
	/**
	 * Builds an onSearchResults reply echoing the keyword. data is an empty array for a null or
	 * empty list, and can also be empty when no entry has media type 4, since other entries are
	 * skipped.
	 */
	public static String builderOnResult(String keyword , List<MediaFileInfo> mediafileinfolist){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(AIDLJsonBuilder.KEY_CMD, AIDLJsonBuilder.ON_SEARCH_RESULTS);
			jsonObject.put(AIDLJsonBuilder.KEY_KEYWORD, keyword);
			if(mediafileinfolist == null || mediafileinfolist.isEmpty()){
				jsonObject.put(AIDLJsonBuilder.KEY_DATA, new JSONArray());
			}else{
				
				JSONArray objArray = new JSONArray();
				
					JSONObject obj ;
					for(MediaFileInfo mediaInfo : mediafileinfolist){
						// only video entries (media type 4) are reported
						if(mediaInfo.getMediaType() == 4){
							obj = new JSONObject();
							obj.put(_ID, mediaInfo.getId());
							// contentId, url and image all carry the same getData value.
							obj.put(CONTENTID, mediaInfo.getData());
							// A null or empty title falls back to the display name.
							if(mediaInfo.getTitle() == null || TextUtils.isEmpty(mediaInfo.getTitle())){
								obj.put(TITLE, mediaInfo.getDisplayName());
							}
							else{
								obj.put(TITLE, mediaInfo.getTitle());
							}
							obj.put(URL, mediaInfo.getData());
							android.util.Log.i("AIDLJsonBuilder", "Aidl-onsearch builderOnResult---name-------" + mediaInfo.getDisplayName());
							android.util.Log.i("AIDLJsonBuilder", "Aidl-onsearch builderOnResult---url--------" + mediaInfo.getData());
							obj.put(APP, "MyMedia");
							obj.put(EPISODENUMBER, 1);
							obj.put(IMAGE, mediaInfo.getData());
	
							// Reverses the prefix mapping used in getPlayUrl; any other device
							// type is sent as UNKNOW, so type -1 becomes "UNKNOW:" followed by the
							// device id.
							String devicetype = "UNKNOW";
							switch(mediaInfo.getDeviceType()){
							case 1:
								devicetype = "CELLPHONE";
								break;
							case 3:
								devicetype = "PAD";
								break;
							case 2:
								devicetype = "STB";
								break;
							case -11:
								devicetype = "USB";
								break;
							case -12:
								devicetype = "SD";
								break;
							case 20:
								devicetype = "DMS";
								break;
							}
							obj.put(SOURCE, devicetype + ":" + mediaInfo.getDeviceId());
							obj.put(TYPE, "Video");
							objArray.put(obj);
						}
						
					}
					jsonObject.put(KEY_DATA, objArray);	
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	/**
	 * Builds an onComplete reply whose data is an empty object.
	 */
	public static String buildOnComplete(String keyword){
		JSONObject jsonObject = new JSONObject();
		
			try {
				jsonObject.put(KEY_DATA, new JSONObject());
				jsonObject.put(KEY_CMD, ON_COMPLETE);
				jsonObject.put(KEY_KEYWORD, keyword);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			
			android.util.Log.i("AIDLJsonBuilder", "Aidl-onsearch builderOnResult---json-------" + jsonObject.toString());
			
		return jsonObject.toString();
	}
	
	/**
	 * Builds an onError reply with errorCode and errorDesc nested in data; a null code or
	 * description is left out, since JSONObject.put removes a key given null.
	 */
	public static String buildOnError(String errorCode , String errorDesc , String keyword){
		JSONObject jsonObject = new JSONObject();
		JSONObject obj;
		try {
			jsonObject.put(KEY_CMD, ON_ERROR);
			jsonObject.put(KEY_KEYWORD, keyword);
			obj = new JSONObject();
			obj.put("errorCode", errorCode);
			obj.put("errorDesc", errorDesc);
			jsonObject.put(KEY_DATA, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

		
		return jsonObject.toString();
	}
	
	
	
}
