package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.iptv.stb.dlna.util.Constant;
import com.huawei.iptv.stb.dlna.util.Log;

import java.util.List;

/**
 * Video basic information
 */
public class VideoInfo extends MediaFileInfo {

    private static final String TAG = "DATADRIVER";

    /**
     * duration
     */
    private int duration = 0;
    /**
     * artist
     */
    private String artist = null;

    /**
     * album
     */
    private String album = null;

    /**
     * Resolution
     */
    private String resolution = null;

    /**
     * seek to postion
     */
    private float seekto = 0.0f;

    /**
     * duration
     */
    public static final String DURATION = "duration";

    /**
     * name of the artist
     */
    public static final String ARTIST = "artist";

    /**
     * album name.
     */
    public static final String ALBUM = "album";

    /**
     * Video resolution
     */
    public static final String RESOLUTION = "resolution";

    /**
     * seek to position
     */
    public static final String SEEKTO = "SEEK_TO";

    /**
     * initialize
     * 
     * @param pp
     *            ProjectionProvider
     */
    public VideoInfo(ProjectionProvider pp) {
        super(pp);
        setMediaType(4);
    }

    /**
     * Get uri
     * 
     * @return uri
     * @see MediaFileInfo#getUri()
     */
    public Uri getUri() {
        return Constant.URI.DLNA_VIDEO_URI;
    }

    /**
     * Compress
     * 
     * @return bundle of data
     */
    public Bundle compress() {

        // Parent fields go in first. Each key here must match the one read in decompress, or the
        // value is lost on the way back. SEEKTO's key is SEEK_TO, so use the constant rather than
        // the field name.
        Bundle bundle = super.compress();
        bundle.putInt(DURATION, getDuration());
        bundle.putString(ALBUM, getAlbum());
        bundle.putString(ARTIST, getArtist());
        bundle.putFloat(SEEKTO, getSeekto());
        bundle.putString(RESOLUTION, getResolution());

        return bundle;
    }

    /**
     * Extract
     * 
     * @param bundle
     *            Bundle information
     */
    public void decompress(Bundle bundle) {

        // A null bundle leaves every field as it was, including the parent's fields.
        if (null == bundle) {

            Log.E(TAG, "class videoinfo function decompress : input parameter bundle is null");

            return;
        }

        // Parent fields are restored before the video fields.
        super.decompress(bundle);

        // Missing keys read as defaults: 0 for duration, 0.0f for the seek position and null for
        // the strings.
        setDuration(bundle.getInt(DURATION));
        setAlbum(bundle.getString(ALBUM));
        setArtist(bundle.getString(ARTIST));
        setSeekto(bundle.getFloat(SEEKTO));
        setResolution(bundle.getString(RESOLUTION));
    }

    /**
     * Get the query string array
     * 
     * @return Query string array
     */
    protected List<String> getProjList() {

        // Adds no video-specific columns; the list is the parent's unchanged.
        List<String> list = super.getProjList();

        return list;
    }

    /**
     * Import a record
     * 
     * @param cursor
     *            source data
     */
    public void importRecord(Cursor cursor) {

        // A null cursor is logged and skipped without reaching the parent import.
        if (null == cursor) {
            Log.E(TAG, "class videoinfo function importRecord : input parameter cursor is null");
            return;
        }

        super.importRecord(cursor);

    }

    /**
     * Get tablename
     * 
     * @return tablename
     * @see MediaFileInfo#getTableName()
     */
    protected String getTableName() {
        return "video";
    }

    /**
     * video duration
     * 
     * @param duration
     *            duration
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * video duration
     * 
     * @return duration
     */
    public int getDuration() {
        return duration;
    }

    /**
     * name of the artist
     * 
     * @param artist
     *            name of artist
     */
    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * name of the artist
     * 
     * @return name of artist
     */
    public String getArtist() {
        return this.artist;
    }

    /**
     * Set album
     * 
     * @param album
     *            album name
     */
    public void setAlbum(String album) {
        this.album = album;
    }

    /**
     * Get album
     * 
     * @return album name
     */
    public String getAlbum() {
        return this.album;
    }

    /**
     * Set resolution
     * 
     * @param resolution
     *            resolution
     */
    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    /**
     * Get resolution
     * 
     * @return resolution
     */
    public String getResolution() {
        return this.resolution;
    }

    /**
     * Set position
     * 
     * @param seekto
     *            position
     */
    public void setSeekto(float seekto) {
        this.seekto = seekto;
    }

    /**
     * Get position
     * 
     * @return position
     */
    public float getSeekto() {
        return this.seekto;
    }

    /**
     * clone
     */
    @Override
    public Object clone() throws CloneNotSupportedException {

        VideoInfo o = null;
        try {
            // On failure this logs and returns null instead of throwing, so callers need a null
            // check.
            o = (VideoInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            Log.E(TAG, "class videoinfo function CloneNotSupportedException: exception :"
                    + e.getLocalizedMessage());
        }

        return o;
    }
}
