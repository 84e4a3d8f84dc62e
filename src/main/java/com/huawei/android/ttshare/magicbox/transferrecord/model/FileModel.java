/*
 * Holds data about one file or directory entry: name, path, type, child counts, times, size,
 * thumbnail, and check and click flags. compareTo returns 0 for every pair, so it gives no
 * ordering.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.model;

public class FileModel implements Comparable<FileModel>
{
    public int _id;

    public String fileName;

    public String filePath;

    public String filetype;

    public boolean isDirectory;

    public int fileCount;

    public int dirCount;

    public String fileParent;

    public String modifyTime;

    public String createTime;

    public long fileSize;

    public boolean isGetedInfo;
    public boolean isPhotoSupport;


    public String fileThumbnailPath;

    public boolean isThumbDownloaded;

    public boolean isClicked;


    public boolean isLocal = false;

    public boolean isChecked;

    public int systemType;

    public int fileType;

    @Override
    public int compareTo(FileModel another)
    {
        return 0;
    }

    public String fileMD5;
}
