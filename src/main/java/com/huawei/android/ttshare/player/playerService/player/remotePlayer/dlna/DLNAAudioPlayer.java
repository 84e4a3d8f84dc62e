/*
 * Sends audio to a DLNA renderer through AVTransport. realPlay picks one of three routes: given
 * metadata is passed on as is; http URLs are re-encoded and sent with generated DIDL-Lite; any
 * other URL goes to the call that returns a media id. Each route records the current media in the
 * sync manager when it succeeds.
 */
package com.huawei.android.ttshare.player.playerService.player.remotePlayer.dlna;

import android.text.TextUtils;

import com.huawei.android.ttshare.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DLNAAudioPlayer extends DLNAPlayer {

    @Override
    public int play(int position, String url, String title) {
        return super.play(position, url, title);
    }

    @Override
    protected boolean realPlay(int deviceId, String url, String metadata, String localPositionTime) {

        // With metadata, both the raw URL and the metadata reach the renderer unchanged, and the
        // raw URL is the media that gets tracked.
        if (null != metadata) {

            LogUtil.d("DLNAAudioPlayer", " ----->realPlay--->DMS audio = " + metadata);
            boolean result = mAVTransportImpl.play(deviceId, url, metadata,
                    localPositionTime, false);
            if (result) {
                mSyncManager.setCurrentMedia(url);
                return true;
            }
        } else if (url.startsWith("http")) {

            // encode each path segment after "/sd" so the renderer can fetch it
            int sd_index = url.indexOf("/sd");
            // Without an /sd part the URL cannot be split, so playback fails.
            if (-1 == sd_index) {
                return false;
            }
            String urlPrefix = url.substring(0, sd_index);
            String urlEncode = url.substring(sd_index + 1, url.length());
            String[] encodeArray = urlEncode.split("/");
            StringBuffer requestUrl = new StringBuffer(urlPrefix);
            try {
                for (String segment : encodeArray) {
                    requestUrl.append("/");
                    requestUrl.append(URLEncoder.encode(segment, "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }

            // URLEncoder turns spaces into +, so this gives .../sd/My%20Song.mp3. Literal plus
            // signs were already encoded as %2B and stay as they are.
            StringBuffer playUrl = new StringBuffer(requestUrl.toString()
                    .replace("+", "%20"));

            // The DIDL title is cut from the raw url, so it is not URL-encoded, only XML-escaped.
            if (mAVTransportImpl.play(
                    deviceId,
                    playUrl.toString(),
                    "<DIDL-Lite><item><dc:title>"
                            + TextUtils.htmlEncode(url.substring(url.lastIndexOf("/") + 1))
                            + "</dc:title><upnp:class>object.item.audioItem.musicTrack</upnp:class></item></DIDL-Lite>",
                    localPositionTime, false)) {
                mSyncManager.setCurrentMedia(playUrl.toString());
                return true;
            }
        } else {

            // A null or empty media id means the renderer did not accept the item.
            String medeaId = mAVTransportImpl.play(deviceId, url, localPositionTime,
                    false);

            if (!TextUtils.isEmpty(medeaId)) {

                mSyncManager.setCurrentMedia(medeaId);

                return true;
            }
        }

        return false;
    }

    /**
     * Unlike realPlay, the title here, the text after the last slash, is not XML-escaped, and the
     * size and MIME type are fixed values.
     */
    public String getMetaDataMagicBoxAudio(String url) {
        StringBuffer sb = new StringBuffer();
        sb.append("<dc:title>" + url.substring(url.lastIndexOf("/") + 1)
                + "</dc:title>");
        sb.append("<upnp:class>object.item.audioItem.musicTrack</upnp:class>");
        sb.append("<res size=\"4433059\" protocolInfo=\"http-get:*:audio/mpeg:*\">"
                + url + "</res>");
        return sb.toString();
    }
}
