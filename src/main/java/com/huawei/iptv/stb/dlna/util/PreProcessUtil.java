/*
 * Feature switches: both cloud checks return false, so isCloudSupported, which ORs them, is false
 * too.
 */
package com.huawei.iptv.stb.dlna.util;

public class PreProcessUtil {
	public final static boolean isCloudSupported() {
		return isCloudPhotoSupported() || isCloudMusicSupported();
	};

	public final static boolean isCloudPhotoSupported() {
		return false;
	};

	public final static boolean isCloudMusicSupported() {
		return false;
	};
}
