/*
 * Holds the columns common to media rows and fills them from the cursor's current row through
 * getInfo, which subclasses extend by calling super first and then reading their own columns. Most
 * fields also have setters, so items built from files rather than rows can be filled by hand;
 * createdDate and metaData have only getters. Dimensions, orientation, download status and save
 * path are never read from the cursor here.
 */
package com.huawei.android.ttshare.info;

import android.database.Cursor;

/**
 * Fields shared by media rows (path, names, size, dates, type). getMetaData is null for items
 * that carry no DIDL metadata, which marks them as local.
 */
public class DLNAMediaInfo extends DLNAInfo {

    public static final String DATA = "_data";

    public static final String DISPLAY_NAME = "_display_name";

    public static final String TITLE = "title";

    public static final String DATE_MODIFIED = "date_modified";

    public static final String DATE_CREATED = "date_created";

    public static final String PARENT_ID = "parent_id";

    public static final String SIZE = "_size";

    public static final String ALBUMART_URI = "albumart_uri";

    public static final String MIME_TYPE = "mime_type";

    private String data;

    private String name;

    private String title;

    private String modifyDate;

    private String createdDate;

    /** File time in milliseconds, set for files found on disk. */
    private long lastModifiedTime;

    private String parentId;

    private long fileSize;

    private String albumArtUri;

    private String mimeType;

    /**
     * Exposed only through getMetaData; nothing in this class assigns it.
     */
    private String metaData;

    /**
     * Set only through setOrientation; getInfo leaves it as it was.
     */
    private int orientation;

    /**
     * Protected so subclasses can fill it from their own columns; getInfo here does not set it.
     */
    protected int height;

    protected int width;

    /**
     * Pocket cinema download state, see Contents.ItemDownloadStatus.
     */
    private int itemDownloadStatus;

    private String serverSavePath;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getAlbumArtUri() {
        return albumArtUri;
    }

    public void setAlbumArtUri(String albumArtUri) {
        this.albumArtUri = albumArtUri;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMetaData() {
        return metaData;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getItemDownloadStatus() {
        return itemDownloadStatus;
    }

    public void setItemDownloadStatus(int itemDownloadStatus) {
        this.itemDownloadStatus = itemDownloadStatus;
    }

    public String getServerSavePath() {
        return serverSavePath;
    }

    public void setServerSavePath(String serverSavePath) {
        this.serverSavePath = serverSavePath;
    }

    /**
     * Reads the base columns and then the shared media columns. A missing size reads as -1.
     */
    @Override
    public void getInfo(Cursor cursor) {
        // A null cursor returns before the superclass read, so nothing changes. With a cursor, the
        // caller must already have moved it to the row to read.
        if (cursor == null) {
            return;
        }
        super.getInfo(cursor);
        // Columns are looked up by name through getStringColumn, so the column order of the
        // projection does not matter.
        data = getStringColumn(DATA, cursor);
        name = getStringColumn(DISPLAY_NAME, cursor);
        title = getStringColumn(TITLE, cursor);
        modifyDate = getStringColumn(DATE_MODIFIED, cursor);
        createdDate = getStringColumn(DATE_CREATED, cursor);
        parentId = getStringColumn(PARENT_ID, cursor);
        albumArtUri = getStringColumn(ALBUMART_URI, cursor);
        mimeType = getStringColumn(MIME_TYPE, cursor);
        // Reset before the lookup so an item read twice never keeps the size of an earlier row:
        // with no _size column the result is -1, and with one holding 2048 it is 2048.
        fileSize = -1;
        // getColumnIndex gives -1 for a column not in the projection, which is why the index is
        // checked instead of read directly.
        int idx = cursor.getColumnIndex(SIZE);
        if (idx >= 0) {
            fileSize = cursor.getLong(idx);
        }
    }
}
