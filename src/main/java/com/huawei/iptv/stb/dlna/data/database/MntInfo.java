/*
 * Plain holder for one mounted storage volume: UUID, mount path, label, type and time, all kept as
 * strings and set one by one with no checks. toString joins them with "|" in the order UUID,
 * label, mount path, time, type, and prints null for any field never set.
 */
package com.huawei.iptv.stb.dlna.data.database;

public class MntInfo  
{
	private String mUUID;
	
	public void setUUID(String uUID)
	{
		mUUID = uUID;
	}
	
	public String getUUID()
	{
		return mUUID;
	}
	
	private String mMountPath;
	
	public void setMountPath(String mountPath)
	{
		mMountPath = mountPath;
	}
	
	public String getMountPath()
	{
		return mMountPath;
	}
	
	private String mLabel;
	
	public void setLabel(String label)
	{
		mLabel = label;
	}
	
	public String getLabel()
	{
		return mLabel;
	}
	
	private String mType;
	
	public void setType(String type)
	{
		mType = type;
	}
	
	public String getType()
	{
		return mType;
	}
	
	private String mTime;
	
	public void setTime(String time)
	{
		mTime = time;
	}
	
	public String getTime()
	{
		return mTime;
	}

	@Override
	public String toString()
    {
        StringBuilder sb = new StringBuilder(512);

        sb.append(this.mUUID).append("|");
        sb.append(this.mLabel).append("|");
        sb.append(this.mMountPath).append("|");
        sb.append(this.mTime).append("|");
        sb.append(this.mType).append("|");

        return sb.toString();
    }
	
}
