package com.huawei.android.ttshare.magicbox.info;

/**
 * 文件夹信息
 * @hide
 */
public class FloderDataInfo extends DataBaseInfo {
    public static final String TAG = "FloderDataInfo";
    private static final long serialVersionUID = 2154901695360829458L;
    /**
     * Stays 0 unless a constructor or setmCount sets it.
     */
    protected int mCount = 0;
    /**
     * Stays -1 until the four-argument constructor or setmFloderType sets it.
     */
    protected int mFloderType = -1;

    /**
     * 获取文件夹中的文件个数
     * @return 文件个数
     */
    public int getmCount() {
        return mCount;
    }

    /**
     * 设置文件夹类型
     * @param type 文件夹类型
     */
    public void setmFloderType(int type) {
        this.mFloderType = type;
    }

    /**
     * 获取文件夹类型
     * @return 文件夹类型
     */
    public int getmFloderType() {
        return mFloderType;
    }

    /**
     * 设置文件夹中的文件个数
     * @param count 文件个数
     */
    public void setmCount(int count) {
        this.mCount = count;
    }

    /**
     * 简单的构造方法
     * @param name 文件夹名称
     */
    public FloderDataInfo(String name) {
        // No URLs are built and mCount stays 0.
        super(name, DataInfoType.FOLDER);
    }

    /**
     *
     * 构造方法
     * @param name           文件夹名称
     * @param thumailUrl     略缩图url
     * @param imageUrl       图片 url
     */
    public FloderDataInfo(String name, String thumailUrl, String imageUrl) {
        super(name, DataInfoType.FOLDER, thumailUrl, imageUrl);
    }

    /**
     *
     * 构造方法
     * @param name           文件夹名称
     * @param thumailUrl     略缩图url
     * @param count          文件夹中的文件个数
     */
    public FloderDataInfo(String name, String thumailUrl, int count) {
        // This base constructor builds only the thumbnail URL, so getData returns null for folders
        // made this way.
        super(name, thumailUrl, DataInfoType.FOLDER);
        this.mCount = count;
    }

    /**
     *
     * 构造方法
     * @param name           文件夹名称
     * @param thumailUrl     略缩图url
     * @param count          文件夹中的文件个数
     * @param type           文件夹类型
     */
    public FloderDataInfo(String name, String thumailUrl, int count, int type) {
        super(name, thumailUrl, DataInfoType.FOLDER);
        this.mCount = count;
        this.mFloderType = type;
    }
}
