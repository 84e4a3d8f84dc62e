// Stand-in for the vendor cloud service's AIDL media record (com.huawei.stb.cloud.aidl.MediaInfo),
// which is not available here: a plain holder of the fields the app copies.
package com.huawei.stb.cloud.aidl;

/**
 * A media item of a cloud account: account id, folder, name and URL.
 */
public class MediaInfo
{
    private int accountId;

    private String folderName;

    private String mediaName;

    private String mediaUrl;

    public int getAccountId()
    {
        return accountId;
    }

    public void setAccountId(int accountId)
    {
        this.accountId = accountId;
    }

    public String getFolderName()
    {
        return folderName;
    }

    public void setFolderName(String folderName)
    {
        this.folderName = folderName;
    }

    public String getMediaName()
    {
        return mediaName;
    }

    public void setMediaName(String mediaName)
    {
        this.mediaName = mediaName;
    }

    public String getMediaUrl()
    {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl)
    {
        this.mediaUrl = mediaUrl;
    }
}
