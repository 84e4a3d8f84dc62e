package com.huawei.android.ttshare.magicbox.info;

/**
 * 图片信息
 * @hide
 */
public class ImageDataInfo extends DataBaseInfo {

    private static final long serialVersionUID = 2010809732409133944L;

    /**
     * 构造方法
     */
    public ImageDataInfo() {
        // The title is "" here, while the other types' no-argument constructors leave it null.
        super("", DataInfoType.PHOTO);
    }

    /**
     * 构造方法
     * @param name        图片名称
     */
    public ImageDataInfo(String name) {
        super(name, DataInfoType.PHOTO);
    }

    /**
     *  构造方法
     * @param name        图片名称
     * @param thumailUrl  略缩图URL地址
     * @param imageUrl    图片URL地址
     * @param dateName    时间名称
     */
    public ImageDataInfo(String name, String thumailUrl, String imageUrl, String dateName) {
        // dateName replaces the "" default after the URLs are built.
        super(name, DataInfoType.PHOTO, thumailUrl, imageUrl);
        this.mDateName = dateName;
    }
}
