package com.huawei.android.ttshare.magicbox.info;

/**
 * 视频信息
 * @hide
 */
public class VideoDataInfo extends DataBaseInfo {
    private static final long serialVersionUID = -5305288420176821024L;

    /**
     * 构造方法
     */
    public VideoDataInfo() {
        // The title stays null and no URLs are built.
        this(null);
    }

    /**
     * 构造方法
     * @param name        视频名称
     */
    public VideoDataInfo(String name) {
        super(name, DataInfoType.VIDEO);
    }

    /**
     *  构造方法
     * @param name        视频名称
     * @param thumailUrl  略缩图URL地址
     * @param imageUrl    视频URL地址
     */
    public VideoDataInfo(String name, String thumailUrl, String imageUrl) {
        super(name, DataInfoType.VIDEO, thumailUrl, imageUrl);
    }

    /**
     *  构造方法
     * @param name        视频名称
     * @param thumailUrl  略缩图URL地址
     * @param imageUrl    视频URL地址
     * @param duration       视频时长
     * @param dateName       时间名称
     */
    public VideoDataInfo(String name, String thumailUrl, String imageUrl, int duration, String dateName) {
        // Uses the constructor that also stores the duration, then replaces the "" date name
        // default.
        super(name, DataInfoType.VIDEO, thumailUrl, imageUrl, duration);
        this.mDateName = dateName;
    }

}
