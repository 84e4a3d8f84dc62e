/*
 * Sends pictures to a DLNA renderer through the image calls of AVTransport. It uses the same three
 * routes as the audio player: given metadata, a re-encoded http URL with generated photo
 * DIDL-Lite, or a plain URL that returns a media id. The current media is tracked when a route
 * succeeds. doDMRStateStop reports error code -5 to the play-error listener if one is set.
 */
package com.huawei.android.ttshare.player.playerService.player.remotePlayer.dlna;

import android.text.TextUtils;

import com.huawei.android.ttshare.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DLNAImagePlayer extends DLNAPlayer {

    @Override
    public int play(int position, String url, String title) {
        return super.play(position, url, title);
    }

    @Override
    protected boolean realPlay(int deviceId, String url, String metadata, String localPositionTime) {

        if (null != metadata) {

            LogUtil.d("DLNAImagePlayer", " ----->realPlay--->DMS photo = "+metadata);
            // No position time or extra flag is passed here, unlike the audio path.
            boolean result = mAVTransportImpl.playImage(deviceId,url,metadata);
            if (result) {
                mSyncManager.setCurrentMedia(url);
                return true;
            }
        } else if (url.startsWith("http")) {

            // encode each path segment after "/sd" so the renderer can fetch it
            int sd_index = url.indexOf("/sd");
            // A URL with no /sd part cannot be re-encoded, so it fails at once.
            if(-1 == sd_index){
                return false;
            }
            String urlPrefix = url.substring(0,sd_index);
            String urlEncode = url.substring(sd_index+1,url.length());
            String[]  encodeArray = urlEncode.split("/");
            StringBuffer  requestUrl = new StringBuffer(urlPrefix);
            try {
                for (String segment : encodeArray) {
                    requestUrl.append("/");
                    requestUrl.append(URLEncoder.encode(segment, "UTF-8"));
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return  false;
            }

            // Encoded spaces become %20, so /sd/My Photo.jpg turns into /sd/My%20Photo.jpg, and
            // that encoded form is what gets tracked.
            StringBuffer  playUrl = new StringBuffer(requestUrl.toString().replace("+", "%20"));
            boolean result = mAVTransportImpl.playImage(deviceId, playUrl.toString(),
                    "<DIDL-Lite><item><dc:title>"
                            + TextUtils.htmlEncode(url.substring(url.lastIndexOf("/") + 1))
                            + "</dc:title><upnp:class>object.item.imageItem.photo</upnp:class></item></DIDL-Lite>");
            if (result) {
                mSyncManager.setCurrentMedia(playUrl.toString());
                return true;
            }
        } else {

            // A null or empty media id counts as failure.
            String medeaId = mAVTransportImpl.playLocalImage(deviceId, url);
            if (!TextUtils.isEmpty(medeaId)) {
                mSyncManager.setCurrentMedia(medeaId);
                return true;
            }
        }

        return false;
    }

    @Override
    protected void doDMRStateStop() {

        if(mIPlayErrorListener != null){

            // Reports position 0 and code -5, with this player as the source.
            mIPlayErrorListener.onPlayError(0, -5, this);
        }
    }
}
