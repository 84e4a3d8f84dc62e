/*
 * Audio media record that adds playback fields to MediaFileInfo: duration, seek position, grouped
 * totals, and online and favourite flags. compress and decompress extend the parent's bundle with
 * the same four keys, so both sides must stay in step. Rows come from the audio table under the
 * audio URI, while grouped queries fill sum and total duration through setters.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.net.Uri;
import android.os.Bundle;

import com.huawei.iptv.stb.dlna.util.Constant;
import com.huawei.iptv.stb.dlna.util.Log;

public class AudioInfo extends MediaFileInfo
{
    private static final String TAG = "DATADRIVER";
    public static final String SEEKTO = "SEEK_TO";
    public static final String DURATION = "duration";
    public static final String TOTALDURATION = "COUNT(_id)";

    /**
     * Duration as read from the duration column; carried in bundles under DURATION.
     */
    private int duration = 0;

    /**
     * Playback seek position, carried in bundles under SEEK_TO.
     */
    private float seekto = 0;
    /**
     * Aggregate filled by grouped queries, for example sum(duration) over one album's rows.
     */
    private int totalduration = 0;

    private boolean isOnline = false;

    private int favoritestar = 1; // 播放界面显示是否已显示收藏音乐图片

    public AudioInfo(ProjectionProvider pp)
    {
        super(pp);
        this.setMediaType(6);
    }

    public Uri getUri()
    {
        return Constant.URI.DLNA_AUDIO_URI;
    }

    public Bundle compress()
    {
        // Parent fields go in first, and the keys below are added to that same bundle.
        Bundle bun = super.compress();
        bun.putInt(DURATION, getDuration());
        bun.putString("album", getAlbum());
        bun.putString("artist", getArtist());
        bun.putFloat(SEEKTO, getSeekto());

        return bun;
    }

    public void decompress(Bundle bundle)
    {
        // The guard runs before super.decompress, so a null bundle leaves every field untouched.
        if (null == bundle)
        {
            Log.E(TAG, "class AudioInfo function decompress : input parameter bundle is null");

            return;
        }

        super.decompress(bundle);

        // Keys mirror compress; a missing key yields the Bundle default of 0, null or 0.0f.
        setDuration(bundle.getInt(DURATION));
        setAlbum(bundle.getString("album"));
        setArtist(bundle.getString("artist"));
        setSeekto(bundle.getFloat(SEEKTO));
    }

    protected String getTableName()
    {
        return "audio";
    }

    public void setDuration(int di)
    {
        this.duration = di;
    }

    public int getDuration()
    {
        return this.duration;
    }

    public void setSeekto(float st)
    {
        this.seekto = st;
    }

    public float getSeekto()
    {
        return this.seekto;
    }

    public Object clone() throws CloneNotSupportedException
    {
        AudioInfo info = null;
        try
        {
            info = (AudioInfo) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            Log.E(TAG, "class audioinfo function CloneNotSupportedException: exception :" + e.getLocalizedMessage());
        }

        return info;
    }

    public void setTotalduration(int totalduration)
    {
        this.totalduration = totalduration;
    }

    public int getTotalduration()
    {
        return totalduration;
    }

    @Override
	public String toString()
    {
        // Output reads like "SUM: 3| T-DURATION: 540| " followed by the parent's text, and it is
        // also logged at verbose level.
        StringBuilder sb = new StringBuilder(1024);
        sb.append("SUM: ");
        sb.append(this.getSum());
        sb.append("| ");
        sb.append("T-DURATION: ");
        sb.append(this.getTotalduration());
        sb.append("| ");
        sb.append(super.toString());
        Log.V(TAG, "class audioinfo function tostring: print sb :" + sb.toString());
        return sb.toString();
    }

    public void setOnline(boolean isOnline)
    {
        this.isOnline = isOnline;
    }

    public boolean isOnline()
    {
        return isOnline;
    }

    public void setFavoritestar(int favoritestar)
    {
        this.favoritestar = favoritestar;
    }

    public int getFavoritestar()
    {
        return favoritestar;
    }

}
