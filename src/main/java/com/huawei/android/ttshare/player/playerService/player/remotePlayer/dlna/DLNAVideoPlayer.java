/*
 * Replaces how playback is started for video and keeps the rest of DLNAPlayer. Without metadata,
 * an http url is rebuilt by percent-encoding each path segment from the first "/sd" onward and is
 * sent with a generated DIDL-Lite video item. Other urls, and calls with metadata, follow the
 * parent's logic but use the device argument.
 */
package com.huawei.android.ttshare.player.playerService.player.remotePlayer.dlna;

import android.text.TextUtils;

import com.huawei.android.ttshare.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DLNAVideoPlayer extends DLNAPlayer {
    @Override
    public int play(int timms, String url, String metadata) {
        // Delegates unchanged; the override only changes realPlay.
        return super.play(timms, url, metadata);
    }

    @Override
    protected boolean realPlay(int device, String url, String metadata, String t) {

        if (metadata != null) {
            LogUtil.d("DLNAImagePlayer", " ----->realPlay--->DMS video = " + metadata);
            boolean res = mAVTransportImpl.play(device, url, metadata, t, false);
            if (res) {
                mSyncManager.setCurrentMedia(url);
                return true;
            }
        } else {
            // An http url without "/sd" is rejected before any transport call.
            if (url.startsWith("http")) {
                int sd_index = url.indexOf("/sd");
                if (-1 == sd_index) {
                    return false;
                }

                String urlPrefix = url.substring(0, sd_index);
                String urlEncode = url.substring(sd_index + 1, url.length());
                String[] encodeArray = urlEncode.split("/");
                StringBuffer requestUrl = new StringBuffer(urlPrefix);
                
                try {
                    for (String str : encodeArray) {
                        requestUrl.append("/");                        
                        requestUrl.append(URLEncoder.encode(str, "UTF-8"));
                    }                                        
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return false;
                }
                
                // 将url中被客户端转译的空格还原
                StringBuffer requestUrl1 = new StringBuffer(requestUrl.toString().replace("+", "%20"));

                //support http content
                if(mAVTransportImpl.play(
                        device, 
                        requestUrl1.toString(), 
                        "<DIDL-Lite><item><dc:title>"
                        + TextUtils.htmlEncode(url.substring(url.lastIndexOf("/")+1))
                        +"</dc:title><upnp:class>object.item.videoItem</upnp:class></item></DIDL-Lite>", 
                        t, 
                        false)) {
                    // Sync tracks the encoded URL, the form the renderer was given. The title is
                    // the XML-escaped last segment of the original url.
                    mSyncManager.setCurrentMedia(requestUrl1.toString());
                    return true;
                } 
            } else {
                // For non-http urls the string returned by the transport is tracked, and an empty
                // result means failure.
                String s = mAVTransportImpl.play(device, url, t, false);
                if (!TextUtils.isEmpty(s)) {
                    mSyncManager.setCurrentMedia(s);
                    return true;
                }
            }
        }

        return false;
    }
}
