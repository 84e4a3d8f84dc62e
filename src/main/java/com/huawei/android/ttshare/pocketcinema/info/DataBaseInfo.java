package com.huawei.android.ttshare.pocketcinema.info;

import com.huawei.android.ttshare.info.DLNAMediaInfo;
import com.huawei.android.ttshare.magicbox.atp.DeviceFinderByATP;
import com.huawei.android.ttshare.pocketcinema.Contents;
import com.huawei.android.ttshare.util.LogUtil;

import java.io.Serializable;

public class DataBaseInfo extends DLNAMediaInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = "PocketCinemaDateBase";

	protected String mTitle = null;

	/**
	 * Stays UNKNOWN (0) for the no-arg constructor; every other constructor overwrites it.
	 */
	protected int mFileType = DataInfoType.UNKNOWN;
	protected String mThumailImageUrl = null;
	protected String mImageUrl = null;
	/**
	 * Boxed Boolean, so setChecked(null) is stored and getChecked can return null.
	 */
	private Boolean checked = false;
	protected int mDuration = 0;
	/**
	 * Defaults to "" rather than null, so getmDateName never returns null unless null is set
	 * explicitly.
	 */
	protected String mDateName = "";

	public DataBaseInfo() {
	}

	/**
	 * MediaInfo Constructor .
	 * 
	 * @param name
	 *            is name of data.
	 * @param type
	 *            is type of data.
	 * 
	 */
	public DataBaseInfo(String name, int type) {
		mTitle = name;
		mFileType = type;
	}

	public DataBaseInfo(String name, int type, String thumail_url,
			String image_url) {
		LogUtil.d(TAG,
				"DataBaseInfo.java........DataBaseInfo(String name,int type,String thumail_url,String image_url)..enter");
		// The lookup runs even when both paths are null or empty and no URL will be built.
		String serverIp = DeviceFinderByATP.getInstance().getDeviceIp();

		// A null or empty lookup result falls back to Contents.SERVER_IP, so the URLs always get a
		// host.
		if (serverIp == null || serverIp.equals(""))
			serverIp = Contents.SERVER_IP;

		mTitle = name;
		mFileType = type;

		// Comparing "" with equalsIgnoreCase is only an emptiness test here, since case cannot
		// matter for an empty string.
		if (image_url != null && !("").equalsIgnoreCase(image_url)) {
			String image_url_new = image_url;
			if ((image_url_new.startsWith("/storage/emulated/0"))) {

				// String.replace swaps every occurrence, not just the leading one, so a path that
				// repeats the segment is rewritten in each place.
				image_url_new = image_url_new.replace("/storage/emulated/0",
						"/mnt/sdcard");
			}

			LogUtil.d(TAG,
					"DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url = "
							+ image_url);
			mImageUrl = "http://" + serverIp + image_url_new;
			LogUtil.d(
					TAG,
					"DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url) after mImageUrl = "
							+ mImageUrl);
		}
		if (thumail_url != null && !("").equalsIgnoreCase(thumail_url)) {
			String thumail_url_new = thumail_url;
			if ((thumail_url_new.startsWith("/storage/emulated/0"))) {

				thumail_url_new = thumail_url_new.replace("/storage/emulated/0",
						"/mnt/sdcard");
			}
			LogUtil.d(
					TAG,
					"DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url) thumail_url = "
							+ thumail_url);
			// Built the same way as mImageUrl and independently of it, so either URL may be set
			// while the other stays null.
			mThumailImageUrl = "http://" + serverIp + thumail_url_new;
			LogUtil.d(
					TAG,
					"DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url) after mThumailImageUrl = "
							+ mThumailImageUrl);

		}
	}

	/**
	 * Same URL building as the four-argument constructor, plus the duration, which is stored last.
	 */
	public DataBaseInfo(String name, int type, String thumail_url,
			String image_url, int _duration) {
		LogUtil.d(TAG,
				"DataBaseInfo.java........DataBaseInfo(String name,int type,String thumail_url,String image_url)..enter");
		String serverIp = DeviceFinderByATP.getInstance().getDeviceIp();

		if (serverIp == null || serverIp.equals(""))
			serverIp = Contents.SERVER_IP;

		mTitle = name;
		mFileType = type;

		if (image_url != null && !("").equalsIgnoreCase(image_url)) {
			String image_url_new = image_url;
			if ((image_url_new.startsWith("/storage/emulated/0"))) {

				image_url_new = image_url_new.replace("/storage/emulated/0",
						"/mnt/sdcard");
			}

			LogUtil.d(TAG,
					"DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url = "
							+ image_url);
			mImageUrl = "http://" + serverIp + image_url_new;
			LogUtil.d(
					TAG,
					"DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url) after mImageUrl = "
							+ mImageUrl);
		}
		if (thumail_url != null && !("").equalsIgnoreCase(thumail_url)) {
			String thumail_url_new = thumail_url;
			if ((thumail_url_new.startsWith("/storage/emulated/0"))) {

				thumail_url_new = thumail_url_new.replace("/storage/emulated/0",
						"/mnt/sdcard");
			}
			LogUtil.d(
					TAG,
					"DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url) thumail_url = "
							+ thumail_url);
			mThumailImageUrl = "http://" + serverIp + thumail_url_new;
			LogUtil.d(
					TAG,
					"DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url) after mThumailImageUrl = "
							+ mThumailImageUrl);

		}
		// The value is stored unchecked, so negative or zero durations pass through unchanged.
		mDuration = _duration;
	}

	/**
	 * Builds only the thumbnail URL, so mImageUrl stays null and getData returns null for entries
	 * made this way.
	 */
	public DataBaseInfo(String name, String thumail_url, int type) {
		String serverIp = DeviceFinderByATP.getInstance().getDeviceIp();
		if (serverIp == null || serverIp.equals(""))
			serverIp = Contents.SERVER_IP;

		mTitle = name;
		mFileType = type;

		LogUtil.d(TAG,
				"DataBaseInfo.java........DataBaseInfo(String name,String thumail_url,int type)..enter");
		if (thumail_url != null && !("").equalsIgnoreCase(thumail_url)) {
			String thumail_url_new = thumail_url;

			if ((thumail_url_new.startsWith("/storage/emulated/0"))) {
				thumail_url_new = thumail_url_new.replace("/storage/emulated/0",
						"/mnt/sdcard");
			}

			LogUtil.d(TAG,
					"DataBaseInfo.java...XXXX 11" + thumail_url);
			mThumailImageUrl = "http://" + serverIp + thumail_url_new;

			LogUtil.d(
					TAG,
					"DataBaseInfo.java...DataBaseInfo(String name,String thumail_url,int type)...."
							+ "leave " + mThumailImageUrl);
		}
	}

	/**
	 * Get Data .
	 * 
	 * @return image url.
	 */
	@Override
	public String getData() {
		// Gives the full-image URL as the DLNA data location. This is null when no image path was
		// supplied or set.
		return getImageUrl();
	}

	public int getmDuration() {
		return mDuration;
	}

	public String getmDateName() {
		return mDateName;
	}

	public void setmDateName(String dateName) {
		this.mDateName = dateName;
	}

	public void setmDuration(int mDuration) {
		this.mDuration = mDuration;
	}

	/**
	 * Get AlbumArtUri .
	 * 
	 * @return thumail url
	 */
	@Override
	public String getAlbumArtUri() {
		// Uses the thumbnail URL as album art, so it is null under the same conditions as
		// mThumailImageUrl.
		return getThumailImageUrl();
	}

	/**
	 * set Image Url .
	 * 
	 * @param image_url
	 *            is url for image.
	 */
	public void setImageUrl(String image_url) {
		// Replaces the URL verbatim, so callers must pass a complete URL; no host prefix or path
		// rewrite is applied.
		mImageUrl = image_url;
	}

	/**
	 * Get Image Url .
	 * 
	 * @return image url.
	 */
	public String getImageUrl() {
		return mImageUrl;
	}

	/**
	 * set Title .
	 * 
	 * @param name
	 *            is title of data.
	 */
	@Override
	public void setTitle(String name) {
		mTitle = name;
	}

	/**
	 * Get Title .
	 * 
	 * @return title.
	 */
	@Override
	public String getTitle() {
		return mTitle;
	}

	/**
	 * set Type .
	 * 
	 * @param type
	 *            is the type of data.
	 */
	public void setFileType(int type) {
		mFileType = type;
	}

	/**
	 * Get Type .
	 * 
	 * @return Type.
	 */
	public int getFileType() {
		return mFileType;
	}

	/**
	 * set Thumail Image Url .
	 * 
	 * @param image_url
	 *            is the url image for thumail .
	 */
	public void setThumailImageUrl(String image_url) {
		// Stored verbatim, like setImageUrl, with no host prefix or path rewrite.
		mThumailImageUrl = image_url;
	}

	/**
	 * Get Thumail Image Url .
	 * 
	 * @return thumail url.
	 */
	public String getThumailImageUrl() {
		return mThumailImageUrl;
	}

	public void setChecked(Boolean checked) {
		this.checked = checked;
	}

	public Boolean getChecked() {
		return checked;
	}

	/**
	 * Data type constants class .
	 */
	public static final class DataInfoType {
		public static final int UNKNOWN = 0;
		/**
		 * The type code that every PocketDownloadableInfo constructor passes to its superclass.
		 */
		public static final int VIDEO = 3;
	}

}
