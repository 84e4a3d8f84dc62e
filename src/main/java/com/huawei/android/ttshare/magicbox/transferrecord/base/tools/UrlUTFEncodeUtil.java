package com.huawei.android.ttshare.magicbox.transferrecord.base.tools;

import com.huawei.android.ttshare.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUTFEncodeUtil {
	/**
	 * URL-encodes each path segment from "/sd" on with UTF-8, spaces as "%20".
	 * <p>
	 * Returns null if the URL is empty or has no "/sd" part, and an empty
	 * string if the encoding fails.
	 */
	public static String urlEncodeToUTF(String srcUrl) {
		String returnUrl = null;
		if(srcUrl == null || "".equalsIgnoreCase(srcUrl)){
			return returnUrl;
		}
		LogUtil.d("url", "......getUrlByteDatas()...........before encode url ==== " + srcUrl);
		int pointer = srcUrl.indexOf("/sd");
		if(-1!=pointer){
			String urlPrefix = srcUrl.substring(0, pointer);
			// Skips the slash before "sd", so split yields no empty first segment; the prefix
			// before "/sd" stays unencoded.
			String urlEncode = srcUrl.substring(pointer + 1, srcUrl.length());
			LogUtil.d("url", "......getUrlByteDatas()...........urlPrefix = " + urlPrefix + "urlEncode = " + urlEncode);
			String[] encodeArray = urlEncode.split("/");
			StringBuffer requestUrl = new StringBuffer(urlPrefix);

			try {
				for (String str : encodeArray) {
					requestUrl.append("/");
					requestUrl.append(URLEncoder.encode(str, "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return "";
			}
			LogUtil.d("url", "AsyncThumbnailLoader.java......after requestUrl ==== " + requestUrl);
			
			// URLEncoder writes spaces as "+" and a literal "+" as "%2B", so only spaces change
			// here: "/sd/a b" becomes "/sd/a%20b".
			returnUrl = requestUrl.toString().replace("+", "%20");
		}
		
		return returnUrl;
}
}
