package com.huawei.android.ttshare.magicbox.info;

/**
 * 文件信息
 * @hide
 */
public class FileDataInfo extends DataBaseInfo {
    private static final long serialVersionUID = 732868155107104130L;

    /**
     * 构造方法
     */
    public FileDataInfo() {
        this(null);
    }

    /**
     * 构造方法
     * @param name        文件名称
     */
    public FileDataInfo(String name) {
        super(name, DataInfoType.FILE);
    }

    /**
     *  构造方法
     * @param name        文件名称
     * @param imageUrl    图片URL地址
     */
    public FileDataInfo(String name, String imageUrl) {
        // No thumbnail path is passed, so mThumailImageUrl and getAlbumArtUri stay null.
        super(name, DataInfoType.FILE, null, imageUrl);
    }

    /**
     *  构造方法
     * @param name        文件名称
     * @param imageUrl    图片URL地址
     * @param duration       时长
     * @param dateName       时间名称
     */
    public FileDataInfo(String name, String imageUrl, int duration, String dateName) {
        // Same as above, plus the duration. dateName replaces the "" default.
        super(name, DataInfoType.FILE, null, imageUrl, duration);
        this.mDateName = dateName;
    }
}
