/*
 * Classifies media and pulls text fields out of a media description string, or classifies a URL by
 * its file extension. Both classifiers share one int code: 4 video, 6 audio, 8 image, and -1 for
 * no match or null or blank input; tag lookups are plain substring searches, not XML parsing.
 */
package com.huawei.iptv.stb.dlna.util;

public class ParseMediaInfo {
	/**
	 * Suffixes are matched with endsWith against the lower-cased URL, so entries must stay lower
	 * case and keep the dot.
	 */
	private static final String[] VIDEO_SUFFIX = { ".avi", ".wmv", ".mp4",
			".rmvb", ".kkv", ".3gp", ".ts", ".mpeg", ".mpg", ".mkv", ".m3u8",
			".mov", ".m2ts", ".flv", ".m2t", ".mts", ".vob", ".dat", ".m4v",
			".asf", ".f4v", ".3g2", ".m1v", ".m2v", ".tp", ".trp", ".m2p",
			".rm",  ".avc", ".dv",".divx", ".mjpg",
			".mjpeg", ".mpe", ".mp2p", ".mp2t", ".mpg2", ".mpeg2", ".m4p",
			".mp4ps", ".ogm",".hdmov", ".qt", ".bin", ".iso"};

	private static final String[] AUDIO_SUFFIX = { ".mp3", ".wma", ".amr",
			".aac", ".wav", ".wave", ".ogg", ".mka", ".ac3", ".m4a", ".ra",
			".flac", ".ape", ".mpa", ".aif", ".aiff", ".at3p", ".au", ".snd",
			".dts", ".rmi", ".mid", ".mp1", ".mp2", ".pcm", ".lpcm", ".l16",
			".ram" };

	private static final String[] IMGAGE_SUFFIX = { ".bmp", ".gif", ".png",
			".jpg", ".jpeg", ".jpe", ".tiff", ".tif", ".pcd", ".qti", ".qtf",
			".qtif", ".ico", ".pnm", ".ppm" };

	/**
	 * Only the text between the first "<res" and the first "</res>" is examined, testing image,
	 * then audio, then video; e.g. a res holding "audio/mpeg" gives 6.
	 */
	public static final int getMediaTypeByMediaInfo(String mediaInfo) {

		int mediaType = -1;

		if (mediaInfo == null || mediaInfo.trim().equals("")) {
			return mediaType;
		}

		String info = mediaInfo.toLowerCase();
		int resStartIndex = info.indexOf("<res");
		int resEngIndex = info.indexOf("</res>");
		// A tag found at index 0 is treated like a missing one (-1).
		if (resStartIndex > 0 && resEngIndex > 0) {
			String content = info.substring(resStartIndex, resEngIndex);
			if (content.indexOf("image/") > 0) {
				mediaType = 8;
			} else if (content.indexOf("audio/") > 0) {
				mediaType = 6;
			} else if (content.indexOf("video/") > 0) {
				mediaType = 4;
			}
		}
		return mediaType;
	}

	public static final String getMediaTitleByMediaInfo(String mediaInfo) {
		String title = null;
		if (mediaInfo == null || mediaInfo.trim().equals("")) {
			return title;
		}
		// Lower-casing before the substring means the returned title is lower case too.
		String info = mediaInfo.toLowerCase();
		int resStartIndex = info.indexOf("<dc:title>");
		int resEngIndex = info.indexOf("</dc:title>");
		if (resStartIndex > 0 && resEngIndex > 0) {
			title = info.substring(resStartIndex
					+ "<dc:title>".length(), resEngIndex);
		}
		return title;
	}
	
	public static final String getArtistByMediaInfo(String mediaInfo) {
		String artist = null;
		if (mediaInfo == null || mediaInfo.trim().equals("")) {
			return artist;
		}
		// Unlike the title lookup, this match is case-sensitive and finds only the artist tag with
		// role="AlbumArtist"; the end tag is searched from that start.
		int resStartIndex = mediaInfo.indexOf("<upnp:artist role=\"AlbumArtist\">");
		int resEngIndex = mediaInfo.indexOf("</upnp:artist>", resStartIndex);
		if (resStartIndex > 0 && resEngIndex > 0) {
			artist = mediaInfo.substring(resStartIndex
					+ "<upnp:artist role=\"AlbumArtist\">".length(), resEngIndex);
		}
		return artist;
	}

	public static final String getAlbumByMediaInfo(String mediaInfo) {
		String ablum = null;
		if (mediaInfo == null || mediaInfo.trim().equals("")) {
			return ablum;
		}
		// Case-sensitive, and the end tag is the first one anywhere in the string.
		int resStartIndex = mediaInfo.indexOf("<upnp:album>");
		int resEngIndex = mediaInfo.indexOf("</upnp:album>");
		if (resStartIndex > 0 && resEngIndex > 0) {
			ablum = mediaInfo.substring(resStartIndex
					+ "<upnp:album>".length(), resEngIndex);
		}
		return ablum;
	}

	public static final int getMediaTypeByUrl(String url) {
		int mediaType = -1;
		if (url == null || url.trim().equalsIgnoreCase("")) {
			return mediaType;
		}
		// Video suffixes are tried first, then audio, then image, returning on the first match;
		// e.g. "Song.MP3" lower-cases to end in ".mp3" and gives 6.
		for (int i = 0; i < VIDEO_SUFFIX.length; i++) {
			if (url.toLowerCase().endsWith(VIDEO_SUFFIX[i].trim())) {
				mediaType = 4;
				return mediaType;
			}
		}

		for (int i = 0; i < AUDIO_SUFFIX.length; i++) {
			if (url.toLowerCase().endsWith(AUDIO_SUFFIX[i].trim())) {
				mediaType = 6;
				return mediaType;
			}
		}

		for (int i = 0; i < IMGAGE_SUFFIX.length; i++) {
			if (url.toLowerCase().endsWith(IMGAGE_SUFFIX[i].trim())) {
				mediaType = 8;
				return mediaType;
			}
		}
		return mediaType;
	}
}
