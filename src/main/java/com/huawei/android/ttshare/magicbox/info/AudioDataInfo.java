package com.huawei.android.ttshare.magicbox.info;

/**
 * 音频信息
 * @hide
 */
public class AudioDataInfo extends DataBaseInfo {
    private static final long serialVersionUID = 3276209123202917339L;
    /**
     * 表演者
     */
    public String mArtist;
    /**
     * 专辑
     */
    public String mAlbum;

    /**
     * 获取表演者信息
     * @return 表演者
     */
    public String getmArtist() {
        return mArtist;
    }

    /**
     * 获取专辑
     * @return 专辑
     */
    public String getmAlbum() {
        return mAlbum;
    }

    /**
     * 构造方法
     */
    public AudioDataInfo() {
        // The title stays null and no URLs are built.
        this(null);
    }

    /**
     * 构造方法
     * @param name audio 名称
     */
    public AudioDataInfo(String name) {
        super(name, DataInfoType.AUDIO);
    }

    /**
     *
     * 构造方法
     * @param name           audio 名称
     * @param thumail_url    audio 略缩图url
     * @param image_url      audio url
     */
    public AudioDataInfo(String name, String thumail_url, String image_url) {
        super(name, DataInfoType.AUDIO, thumail_url, image_url);
    }

    /**
     *
     * 构造方法
     * @param name           audio 名称
     * @param thumail_url    audio 略缩图url
     * @param image_url      audio url
     * @param artist         表演者
     * @param album          专辑
     * @param duration       音频时长数
     * @param dateName       时间名称
     */
    public AudioDataInfo(String name, String thumail_url, String image_url, String artist, String album, int duration,
            String dateName) {
        // Goes through the URL-building constructor, so both paths get the host prefix and path
        // rewrite. The remaining fields are set only after that.
        this(name, thumail_url, image_url);
        mArtist = artist;
        mAlbum = album;
        mDuration = duration;
        mDateName = dateName;
    }

}
