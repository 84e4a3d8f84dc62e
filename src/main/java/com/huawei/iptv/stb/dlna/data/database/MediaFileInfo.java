/*
 * Holds one media-file row as plain fields that a ProjectionProvider fills from a database cursor,
 * and packs part of that row into a Bundle and back. Construction and setPp both pass this object
 * to the provider's setMi. compress and decompress share the same key constants, so a Bundle made
 * by one instance restores into another, but size, mime type, folder, root and ref ids, album,
 * artist, times, year, sum and the child list are not carried. equals compares the id or, for one
 * device type, the data path, and clone hands the same provider the copy.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.net.Uri;
import android.os.Bundle;

import com.huawei.iptv.stb.dlna.util.Log;

import java.util.List;

public class MediaFileInfo extends MediaInfo implements BundleRarInterface, Cloneable
{
    /**
     * Column names used in queries and keys used by compress and decompress; DEVICE_TYPE_COLUMN,
     * not DEVICE_TYPE, is the Bundle key for the device type.
     */
    public static final String ALBUM = "album";

    public static final String ALBUMART_URI = "albumart_uri";

    public static final String ARTIST = "artist";

    public static final String DATA = "_data";

    public static final String DATE_MODIFIED = "date_modified";

    public static final String DEVICE_ID = "device_id";

    public static final String DEVICE_TYPE = "dmsid";

    public static final String DEVICE_TYPE_COLUMN = "DEVICE_TYPE";

    public static final String DISPLAY_NAME = "_display_name";

    public static final String ID = "_id";

    public static final String MEDIA_TYPE = "MEDIA_TYPE";

    public static final String MIME_TYPE = "mime_type";

    public static final String SIZE = "_size";

    /**
     * An aggregate expression rather than a plain column, for projections that count rows.
     */
    public static final String SUM = "COUNT(_id)";

    public static final String THUMB_NAIL_URL = "THUMB_NAIL_URL";

    public static final String TITLE = "title";

    private static final String TAG = "DATADRIVER";
    
    /**
     * Bundle key for mPath; it is private, so only this class reads or writes that entry.
     */
    private static final String PATH = "path";
    
    /**
     * Starts as an empty string, unlike the other string fields, but decompress replaces it with
     * null when the Bundle has no path entry, because Bundle.getString returns null for a missing
     * key.
     */
    private String mPath = "";

    /**
     * @brief.description:media type
     */
    protected int mediaType = 9;

    /**
     * -1 means unset; decompress also falls back to -1 when the Bundle has no id.
     */
    private int id = -1;

    /**
     * @brief.description:file size,bytes
     */
    private int size = 0;
    
    /**
     * @brief.description:dmsId
     */
    private int dmsId = 0;

    /**
     * @brief.description:date added
     */
    private int dateAdded = 0;

    /**
     * @brief.description:date modified
     */
    private int dateModified = 0;

    /**
     * Defaults to -1 and is neither compressed nor compared.
     */
    private int rootId = -1;

    /**
     * Defaults to 1 until a query sets it from a count column; it is not put into the Bundle.
     */
    private int sum = 1;

    /**
     * @brief.description:file data,file position(absolute dir)
     */
    private String data = null;

    /**
     * @brief.description:file name
     */
    private String displayName = null;

    /**
     * @brief.description:file type
     */
    private String mimeType = null;

    /**
     * @brief.description:name, maybe not equal to data field
     */
    private String title = null;

    /**
     * @brief.description:device id: FTP:ip MTP: device name DLNA: udn
     */
    private String deviceId = null;

    /**
     * @brief.description: folder ID
     */
    private String folderId = null;

    /**
     * @brief.description:Associated categories ID (just like parent File ID)
     */
    private String refId = null;

    /**
     * @brief.description: used for thumbnail
     */
    private String albumartUri = null;

    /**
     * Start and end times are kept only in memory and printed by toString; compress leaves them
     * out.
     */
    private long startTime = 0;

    private long endTime = 0;

    /**
     * @brief.description:device type
     */
    private int deviceType = -1;

    /**
     * Child records; clone copies only the reference, so a clone and its source share one list.
     */
    private List<MediaInfo> mSonList = null;

    /**
     * The MediaInfo constructor calls the overridden setPp, so setMi runs once there and once more
     * in MediaInfo itself; a null provider is only logged and leaves the record unbound.
     */
    public MediaFileInfo(ProjectionProvider PP)
    {
        super(PP);

    }


    @Override
    public Bundle compress()
    {
        // Packs ten values; decompress on the receiving side sets exactly these and leaves the
        // receiver's other fields as they were.
        Bundle bundle = new Bundle();

        bundle.putInt(MediaFileInfo.ID, this.getId());
        bundle.putInt(MediaFileInfo.MEDIA_TYPE, this.getMediaType());
        bundle.putInt(MediaFileInfo.DEVICE_TYPE_COLUMN, this.getDeviceType());
        bundle.putInt(MediaFileInfo.DATE_MODIFIED, this.getDateModified());
        bundle.putString(MediaFileInfo.DEVICE_ID, this.getDeviceId());
        bundle.putString(MediaFileInfo.DISPLAY_NAME, this.getDisplayName());
        bundle.putString(MediaFileInfo.DATA, this.getData());
        bundle.putString(MediaFileInfo.THUMB_NAIL_URL, this.getAlbumartUri());
        bundle.putString(MediaFileInfo.TITLE, this.getTitle());
        bundle.putString(MediaFileInfo.PATH, this.getPath());

        return bundle;
    }


    @Override
    public void decompress(Bundle bundle)
    {
        if (bundle == null)
        {
            // A null Bundle leaves every field untouched.
            Log.E(TAG,"class mediafileinfo function decompress : input parameter bundle is null");
        }
        else
        {
            // Missing int keys fall back to -1 for id, media type and device type and to 0 for the
            // date, so a missing media type gives -1, not the field's initial 9.
            this.setId(bundle.getInt(MediaFileInfo.ID, -1));
            this.setMediaType(bundle.getInt(MediaFileInfo.MEDIA_TYPE, -1));
            this.setDeviceType(bundle.getInt(MediaFileInfo.DEVICE_TYPE_COLUMN, -1));
            this.setDateModified(bundle.getInt(MediaFileInfo.DATE_MODIFIED, 0));
            this.setDeviceId(bundle.getString(MediaFileInfo.DEVICE_ID));
            this.setDisplayName(bundle.getString(MediaFileInfo.DISPLAY_NAME));
            this.setData(bundle.getString(MediaFileInfo.DATA));
            this.setAlbumartUri(bundle.getString(MediaFileInfo.THUMB_NAIL_URL));
            this.setTitle(bundle.getString(MediaFileInfo.TITLE));
            this.setPath(bundle.getString(MediaFileInfo.PATH));
        }
    }

    public void setPath(String path) 
    {
    	mPath = path;
    }
    
    public String getPath()
    {
    	return mPath;
    }

    /**
     * @return the mediaType
     */
    @Override
    public int getMediaType()
    {
        // Overrides the base version, which always returns -1, so this class reports its own
        // field, initially 9.
        return mediaType;
    }


    /**
     * @param mediaType
     *            the mediaType to set
     */
    public void setMediaType(int mediaType)
    {
        this.mediaType = mediaType;
    }


    /**
     * @param pp
     *            the pp to set
     */
    @Override
    public void setPp(ProjectionProvider pp)
    {
        // super.setPp must run first so that getPp returns the new provider before setMi passes
        // this object to it.
        super.setPp(pp);

        getPp().setMi(this);
    }

    protected String getTableName()
    {
        return null;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return this.id;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    public String getData()
    {
        return this.data;
    }

    public void setSize(int size)
    {
        this.size = size;
    }

    public int getSize()
    {
        return this.size;
    }


    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }


    public String getDisplayName()
    {
        return this.displayName;
    }


    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }


    public String getMimeType()
    {
        return this.mimeType;
    }


    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return this.title;
    }


    public void setDateAdded(int dateAdded)
    {
        this.dateAdded = dateAdded;

    }

    public int getDateAdded()
    {
        return this.dateAdded;
    }


    public void setDateModified(int dateModified)
    {
        this.dateModified = dateModified;
    }


    public int getDateModified()
    {
        return this.dateModified;
    }


    public void setDeviceId(String id)
    {
        this.deviceId = id;
    }


    public String getDeviceId()
    {
        return this.deviceId;
    }


    public void setFolderId(String id)
    {
        this.folderId = id;
    }


    public String getFolderId()
    {
        return this.folderId;
    }


    public void setRootId(int id)
    {
        this.rootId = id;
    }

    public int getRootId()
    {
        return this.rootId;
    }


    public void setRefId(String refId)
    {
        this.refId = refId;
    }

    public String getRefId()
    {
        return this.refId;
    }

    public void setAlbumartUri(String s)
    {
        this.albumartUri = s;
    }


    public String getAlbumartUri()
    {
        return this.albumartUri;
    }


    @Override
    public Uri getUri()
    {
        return null;
    }


    public void setDeviceType(int deviceType)
    {
        this.deviceType = deviceType;
    }


    public int getDeviceType()
    {
        return this.deviceType;
    }

    public void setDmsId(int dmsId)
    {
        this.dmsId = dmsId;
    }

    public int getDmsId()
    {
        return this.dmsId;
    }


    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(1024);

        // Debug text split into three lines with CRLF; id, data, title and path are not included.
        sb.append("DISPLAYNAME: ").append(this.getDisplayName()).append("| ");
        sb.append("SUM: ").append(this.getSum()).append("| ");
        sb.append("ARTIST: ").append(this.getArtist()).append("| ");
        sb.append("ALBUM: ").append(this.getAlbum()).append("| ");
        sb.append("SUM: ").append(this.getSum()).append("| ");
        sb.append("DATEMODIFIED: ").append(this.dateModified).append("| ");
        sb.append("DEVICEID: ").append(this.getDeviceId()).append("| \r\n");
        sb.append("DMSID: ").append(this.getDmsId()).append("| ");
        sb.append("AlbumArt_Uri: ").append(this.getAlbumartUri()).append("| \r\n");
        sb.append("Start time: ").append(this.getStartTime()).append("| ");
        sb.append("End time: ").append(this.getEndTime()).append("| ");
        sb.append("DEV TYPE: ").append(this.getDeviceType()).append("| ");
        sb.append("YEAR : ").append(this.getYear()).append("| \r\n");
        sb.append("-------------------------------\r\n");

        return sb.toString();
    }


    public void setStartTime(long startime)
    {
        this.startTime = startime;
    }


    public long getStartTime()
    {
        return this.startTime;
    }


    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }


    public long getEndTime()
    {
        return this.endTime;
    }

    /**
     * Set by the date-classify providers: the month provider stores a fixed marker value after
     * import and the other-year provider stores the year column read from the cursor.
     */
    private int year;


    public void setYear(int intColumn)
    {
        this.year = intColumn;
    }


    public int getYear()
    {
        return this.year;
    }


    public void setSum(int sum)
    {
        this.sum = sum;
    }


    public int getSum()
    {
        return this.sum;
    }


    @Override
    public Object clone() throws CloneNotSupportedException
    {
        MediaFileInfo ret = null;
        try
        {
            // Object.clone makes a shallow copy, so strings, the provider and the child list are
            // shared with the original.
            ret = (MediaFileInfo) super.clone();
            // Passing the shared provider again runs setMi with the copy.
            ret.setPp(getPp());
        }
        catch (CloneNotSupportedException e)
        {
            // On failure the exception is logged and the method returns null instead of throwing.
            Log.E(TAG,"class mediafileinfo function CloneNotSupportedException: exception :"+e.getLocalizedMessage());
        }

        return ret;
    }

    // Album Name
    private String album;


    public void setAlbum(String album)
    {
        this.album = album;
    }


    public String getAlbum()
    {
        return this.album;
    }

    // Artist Name
    private String artist;


    public void setArtist(String artist)
    {
        this.artist = artist;
    }


    public String getArtist()
    {
        return artist;
    }


    @Override
    public boolean equals(Object o)
    {
        // Records are equal only if both have non-null data and device ids and the same device
        // type; the device id values themselves are not compared. Then the ids decide, e.g. id 7
        // on both sides with device type 3 is equal even if data differs, while device type -11
        // ignores the id and compares the data strings.
        boolean ret = false;

        if (o != null)
        {
            MediaFileInfo mbi = (MediaFileInfo) o;

            if ((this.data != null) && (mbi.getData() != null)
                    && (this.getDeviceId() != null)
                    && (mbi.getDeviceId() != null)
                    && (this.getDeviceType() == mbi.getDeviceType()))//use device type
            {
                ret = (this.getId() == mbi.getId());
                // this device type is compared by data instead of id
                if (this.getDeviceType() == -11)
                {
                    ret = this.getData().equals(mbi.getData());
                }
            }
        }
        
        return ret;
    }

    
    /**
     * Returns the stored list itself, or null if none was set.
     */
    public List<MediaInfo> getSonList()
    {
        return mSonList;
    }
    
    public void setSonList(List<MediaInfo> sonList)
    {
        mSonList = sonList;
    }
}
