/*
 * Image item model that adds bucket, date-taken, orientation, description and privacy data to
 * DLNAMediaInfo. It can be filled from a cursor row or from a Parcel. getInfo reads the superclass
 * fields first and then the image columns, and the getImages overloads walk a whole cursor into a
 * list with the dlna flag the caller chooses. writeToParcel and the Parcel constructor must keep
 * the same field order, because Parcel values are read back by position. setRorate turns the
 * orientation in quarter turns.
 */
package com.huawei.android.ttshare.info;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class DLNAImageInfo extends DLNAMediaInfo {

	/**
	 * Column names looked up by name in getInfo.
	 */
	public static final String BUCKET_ID = "bucket_id";

	public static final String BUCKET_NAME = "bucket_display_name";
	
	public static final String MINI_THUMB_MAGIC = "mini_thumb_magic";
	
	public static final String ORIENTATION = "orientation";
	
	public static final String DATE_TAKEN = "datetaken";
	
	public static final String DESCRIPTION = "description";
	
	public static final String PICASA_ID = "picasa_id";
	
	public static final String IS_PRIVATE = "isprivate";
	
	private String bucketId;

	private String bucketName;

	private int miniThumbMagic;
	
	
	/**
	 * Stays -1 after getInfo when the datetaken column is absent.
	 */
	private long dateTaken;
	
	/**
	 * Held in degrees and changed by setRorate in steps of 90.
	 */
	private int orientation;
	
	private String description;
	
	private String picasaId;
	
	private int isPrivate;
	
	private String tempPath;
	
	private boolean isFromDatabase = false;
	
	/**
	 * Starts true. setRorate does not read this flag.
	 */
	private boolean canRorate = true;
	
    private boolean isDmr = false;
    
    private boolean isQuery;

    /**
     * Starts as an empty string, not null.
     */
    private String thumbnailsdata = "";
	
	public DLNAImageInfo() {
		super();
	}
	
	

	/**
     * @return the isDmr
     */
    public boolean isDmr() {
        return isDmr;
    }



    /**
     * @param isDmr the isDmr to set
     */
    public void setDmr(boolean isDmr) {
        this.isDmr = isDmr;
    }



    /**
     * @return the isQuery
     */
    public boolean isQuery() {
        return isQuery;
    }



    /**
     * @param isQuery the isQuery to set
     */
    public void setQuery(boolean isQuery) {
        this.isQuery = isQuery;
    }



    /**
     * @return the thumbnailsdata
     */
    public String getThumbnailsdata() {
        return thumbnailsdata;
    }



    /**
     * @param thumbnailsdata the thumbnailsdata to set
     */
    public void setThumbnailsdata(String thumbnailsdata) {
        this.thumbnailsdata = thumbnailsdata;
    }



    /**
     * Reads the fields in the order written by writeToParcel.
     */
    public DLNAImageInfo(Parcel source) {
        super();
        // A null parcel leaves every field at its default, for example orientation 0 and
        // thumbnailsdata empty.
        if (source == null) {
            return;
        }
        bucketId = source.readString();
        bucketName = source.readString();
        dateTaken = source.readLong();
        description = source.readString();
        isPrivate = source.readInt();
        miniThumbMagic = source.readInt();
        orientation = source.readInt();
        picasaId = source.readString();
        // data, name and modify date go through inherited setters, at the same positions where
        // writeToParcel uses the matching getters.
        setData(source.readString());
        setName(source.readString());
        setModifyDate(source.readString());
        // tempPath is the last value on both sides. isDmr, isQuery, thumbnailsdata, width, height,
        // canRorate and isFromDatabase are not written to or read from the parcel.
        setTempPath(source.readString());
    }



    @Override
	public void setHeight(int height) {
		this.height = height;

	}

	@Override
	public int getHeight() {

		return this.height;
	}

	@Override
	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public int getWidth() {

		return this.width;
	}

	public void setFromDatabase(boolean isFromDatabase) {
		this.isFromDatabase = isFromDatabase;
	}

	public boolean isFromDatabase() {
		return this.isFromDatabase;
	}

	/**
	 * Writes twelve values in the order the Parcel constructor reads them. A new field must be
	 * added at the same position in both methods, or every later value is read into the wrong
	 * field.
	 */
	public void writeToParcel(Parcel parcel, int i) {
	    
	    // A null parcel gets nothing written.
	    if (parcel == null) {
	        return;
	    }
	    parcel.writeString(bucketId);
        parcel.writeString(bucketName);
        parcel.writeLong(dateTaken);
        parcel.writeString(description);
        parcel.writeInt(isPrivate);
        parcel.writeInt(miniThumbMagic);
        parcel.writeInt(orientation);
        parcel.writeString(picasaId);
	    parcel.writeString(getData());
        parcel.writeString(getName());
        parcel.writeString(getModifyDate());
        parcel.writeString(tempPath);
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPicasaId() {
		return picasaId;
	}

	public void setPicasaId(String picasaId) {
		this.picasaId = picasaId;
	}

	public int getIsPrivate() {
		return isPrivate;
	}

	public void setIsPrivate(int isPrivate) {
		this.isPrivate = isPrivate;
	}
	
	/**
	 * Adds next quarter turns and corrects the result once in each direction. For example, 0 with
	 * next -1 gives -90, which becomes 270; 270 with next 1 gives 360, which is kept because only
	 * values above 360 are reduced; 360 with next 1 gives 450, which becomes 90.
	 */
	public void setRorate(int next) {
        this.orientation += (next*90);
        if (this.orientation < 0) {
            this.orientation += 360;
        }
        if (this.orientation > 360) {
            this.orientation -= 360;
        }
    }
	
	public void setCanRorate(boolean canRorate) {
        this.canRorate = canRorate;
    }
	
	public boolean getCanRorate() {
        return canRorate;
    }
	
	public long getDateTaken() {
		return dateTaken;
	}

	public void setDateTaken(long dateTaken) {
		this.dateTaken = dateTaken;
	}

	@Override
	public int getOrientation() {
		return orientation;
	}
	
	/**
     * set the temporary path
     * 
     * @param tempPath
     */
	public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }
	
    /**
     * get the temporary path
     * 
     * @return
     */
    public String getTempPath() {
        return tempPath;
    }

	@Override
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getMiniThumbMagic() {
		return miniThumbMagic;
	}

	public void setMiniThumbMagic(int miniThumbMagic) {
		this.miniThumbMagic = miniThumbMagic;
	}

	public String getBucketId() {
		return bucketId;
	}

	public void setBucketId(String bucketId) {
		this.bucketId = bucketId;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}
	
	@Override
	public void getInfo(Cursor cursor) {
		if (cursor == null){
			return;
		}
		super.getInfo(cursor);
		
		
		description = getStringColumn(DESCRIPTION,cursor);
		picasaId = getStringColumn(PICASA_ID,cursor);
		bucketId = getStringColumn(BUCKET_ID,cursor);
		bucketName = getStringColumn(BUCKET_NAME,cursor);
		isPrivate =  getIntColumn(IS_PRIVATE,cursor);
		// Milliseconds since 1970, too large for an int.
		dateTaken = -1;
		int dateTakenIndex = cursor.getColumnIndex(DATE_TAKEN);
		if (dateTakenIndex >= 0) {
			dateTaken = cursor.getLong(dateTakenIndex);
		}
		orientation = getIntColumn(ORIENTATION,cursor);
		// deviceId is read again after the superclass read, so this value is the one that stays.
		deviceId = getIntColumn(DEVICE_ID, cursor);

	}
	
	/**
	 * Closes the cursor after the last row. An exception ends the loop and returns the images read
	 * so far.
	 */
	public static List<DLNAImageInfo> getImages(Cursor cursor,boolean dlna){
		List<DLNAImageInfo> images = new ArrayList<DLNAImageInfo>();
		try {			
			if (cursor != null) {
			    cursor.moveToFirst();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					DLNAImageInfo image = new DLNAImageInfo();
					image.getInfo(cursor);
					image.setDlna(dlna);
					images.add(image);
					cursor.moveToNext();
				}
				cursor.close();
			}
			
		} catch (Exception e) {
			// rows read so far are returned
		}
		return images;
	}
	
	/**
	 * Runs the same loop as the two-argument form, but the close sits in finally, so the cursor is
	 * closed even when a row fails to read.
	 */
	public static List<DLNAImageInfo> getImages(Cursor cursor,boolean dlna, Context context){
		List<DLNAImageInfo> images = new ArrayList<DLNAImageInfo>();
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					DLNAImageInfo image = new DLNAImageInfo();
					image.getInfo(cursor);
					image.setDlna(dlna);
					images.add(image);
					cursor.moveToNext();
				}
				
			} catch (Exception e) {
				// rows read so far are returned
			} finally {
			    cursor.close();
			}
		}
		return images;
	}
	
	/**
	 * Marks items dlna false and uses the overload that closes the cursor in finally.
	 */
	public static List<DLNAImageInfo> getImages(Cursor cursor,Context context){
		return getImages(cursor, false, context);
	}
	
	/**
	 * Marks items as DLNA and uses the overload that closes the cursor after the loop.
	 */
	public static List<DLNAImageInfo> getImages(Cursor cursor){		
	    return getImages(cursor, true);
	}
}
