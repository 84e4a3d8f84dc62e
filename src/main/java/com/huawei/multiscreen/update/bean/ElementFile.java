/*
 * Holds one file entry's attributes as plain strings: source and destination paths, size, MD5, an
 * operation, and the owning package's name and version codes. The public constants spell the key
 * name for each field, and the class is Serializable so a whole entry can be passed or stored as
 * one object.
 */
package com.huawei.multiscreen.update.bean;

import java.io.Serializable;

public class ElementFile implements Serializable
{

    /**
     * Fixed at 1, so serialized data stays readable only while the field set stays compatible;
     * changing fields without care breaks reading data saved earlier.
     */
    private static final long serialVersionUID = 1L;

    public static final String SIZE = "size";

    public static final String SPATH = "spath";

    public static final String MD5 = "md5";

    public static final String DPATH = "dpath";

    public static final String OPERATION = "operation";

    public static final String PACKAGE_NAME = "packageName";

    public static final String VERSION_NAME = "versionName";

    public static final String VERSION_CODE = "versionCode";

    private String size;

    private String md5;

    private String spath;

    private String dpath;

    private String operation;

    private String packageName;

    private String versionName;

    private String versionCode;

    /**
     * Only spath is set here; every other field stays null until its setter runs, so readers must
     * handle null.
     */
    public ElementFile(String mSpath)
    {
        this.spath = mSpath;
    }

    public String getSpath()
    {
        return spath;
    }

    public void setSpath(String mSpath)
    {
        this.spath = mSpath;
    }

    public String getOperation()
    {
        return operation;
    }

    public void setOperation(String mOperation)
    {
        this.operation = mOperation;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public void setPackageName(String mPackageName)
    {
        this.packageName = mPackageName;
    }

    public String getVersionName()
    {
        return versionName;
    }

    public void setVersionName(String mVersionName)
    {
        this.versionName = mVersionName;
    }

    public String getVersionCode()
    {
        return versionCode;
    }

    public void setVersionCode(String mVersionCode)
    {
        this.versionCode = mVersionCode;
    }

    public String getDpath()
    {
        return dpath;
    }

    public void setDpath(String mDpath)
    {
        this.dpath = mDpath;
    }

    /**
     * The getter and setter for md5 use the upper-case MD5 spelling, unlike the lower-case key
     * constant.
     */
    public String getMD5()
    {
        return md5;
    }

    public void setMD5(String mMD5)
    {
        this.md5 = mMD5;
    }

    public String getSize()
    {
        return size;
    }

    public void setSize(String mSize)
    {
        this.size = mSize;
    }
}
