/*
 * Stores an update configuration entirely as strings: several flags defaulting to "0" or "1",
 * spare start and end times, and a maximum check count. Nothing here parses or checks any value;
 * callers read them through the getters and may replace any of them with the setters.
 */
package com.huawei.multiscreen.update.bean;

public class UpdateResponseConfig
{
    /**
     * The only constructor assigns every field, so these initial values are always replaced;
     * passing null stores null.
     */
    private String showDownloadTip = "0";

    private String autoDownload = "0";

    private String forceRemind = "0";

    private String autoInstall = "0";

    private String autoRun = "0";

    private String forceUpgrade = "0";

    private String schedule = "0";

    /**
     * The spare start and end times are kept as strings without any format check, and the empty
     * default says nothing about a valid range.
     */
    private String spareStartTime = "";

    private String spareEndTime = "";

    private String downloadInSpare = "1";

    /**
     * Kept as a string; a caller that needs a number must parse it and deal with a non-numeric or
     * null value itself.
     */
    private String maxCheckTimes = "3";

    /**
     * Arguments are stored in parameter order, and all are Strings, so swapping two of them at a
     * call site still compiles but mixes up settings.
     */
    public UpdateResponseConfig(String showDownloadTip, String autoDownload,
            String forceRemind, String autoInstall, String autoRun,
            String forceUpgrade, String schedule, String spareStartTime,
            String spareEndTime, String downloadInSpare, String maxCheckTimes)
    {
        // No validation happens, so values other than "0" or "1" for the flags pass straight
        // through to whatever reads them.
        this.showDownloadTip = showDownloadTip;
        this.autoDownload = autoDownload;
        this.forceRemind = forceRemind;
        this.autoInstall = autoInstall;
        this.autoRun = autoRun;
        this.forceUpgrade = forceUpgrade;
        this.schedule = schedule;
        this.spareStartTime = spareStartTime;
        this.spareEndTime = spareEndTime;
        this.downloadInSpare = downloadInSpare;
        this.maxCheckTimes = maxCheckTimes;
    }

    public String getShowDownloadTip()
    {
        return showDownloadTip;
    }

    public void setShowDownloadTip(String showDownloadTip)
    {
        this.showDownloadTip = showDownloadTip;
    }

    public String getAutoDownload()
    {
        return autoDownload;
    }

    public void setAutoDownload(String autoDownload)
    {
        this.autoDownload = autoDownload;
    }

    public String getForceRemind()
    {
        return forceRemind;
    }

    public void setForceRemind(String forceRemind)
    {
        this.forceRemind = forceRemind;
    }

    public String getAutoInstall()
    {
        return autoInstall;
    }

    public void setAutoInstall(String autoInstall)
    {
        this.autoInstall = autoInstall;
    }

    public String getAutoRun()
    {
        return autoRun;
    }

    public void setAutoRun(String autoRun)
    {
        this.autoRun = autoRun;
    }

    public String getForceUpgrade()
    {
        return forceUpgrade;
    }

    public void setForceUpgrade(String forceUpgrade)
    {
        this.forceUpgrade = forceUpgrade;
    }

    public String getSchedule()
    {
        return schedule;
    }

    public void setSchedule(String schedule)
    {
        this.schedule = schedule;
    }

    public String getSpareStartTime()
    {
        return spareStartTime;
    }

    public void setSpareStartTime(String spareStartTime)
    {
        this.spareStartTime = spareStartTime;
    }

    public String getSpareEndTime()
    {
        return spareEndTime;
    }

    public void setSpareEndTime(String spareEndTime)
    {
        this.spareEndTime = spareEndTime;
    }

    public String getDownloadInSpare()
    {
        return downloadInSpare;
    }

    public void setDownloadInSpare(String downloadInSpare)
    {
        this.downloadInSpare = downloadInSpare;
    }

    public String getMaxCheckTimes()
    {
        return maxCheckTimes;
    }

    public void setMaxCheckTimes(String maxCheckTimes)
    {
        this.maxCheckTimes = maxCheckTimes;
    }
}
