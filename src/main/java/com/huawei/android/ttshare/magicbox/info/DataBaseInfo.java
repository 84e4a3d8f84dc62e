package com.huawei.android.ttshare.magicbox.info;

import com.huawei.android.ttshare.info.DLNAMediaInfo;
import com.huawei.android.ttshare.magicbox.Contents;
import com.huawei.android.ttshare.magicbox.atp.DeviceFinderByATP;
import com.huawei.android.ttshare.util.LogUtil;

import java.io.Serializable;

public class DataBaseInfo extends DLNAMediaInfo  implements Serializable{
    public static final String TAG = "DataBaseInfo";
    private static final long serialVersionUID = -5583358919205739065L;

    /**
     * Int codes kept in mFileType; UNKNOWN (0) stays in place when the no-argument constructor is
     * used and setFileType is never called.
     */
    public static final class DataInfoType {
        /**
     * 未知类型
     */
        public static final int UNKNOWN = 0;
        /**
     * 图片
     */
        public static final int PHOTO = 1;
        /**
     * 音频文件
     */
        public static final int AUDIO = 2;
        /**
     * 视频文件
     */
        public static final int VIDEO = 3;
        /**
     * 文件夹
     */
        public static final int FOLDER = 4;
        /**
     * 文件
     */
        public static final int FILE = 5;
    }

    protected String mTitle = null;
    protected int mFileType = DataInfoType.UNKNOWN;
    /**
     * Both URL fields stay null when a constructor gets a null or empty path, so getAlbumArtUri
     * and getData can return null.
     */
    protected String mThumailImageUrl = null;
    protected String mImageUrl = null;
    /**
     * Boxed Boolean starting at false; setChecked stores null as given, and getChecked then hands
     * that null back.
     */
    private Boolean checked = false;
    /**
     * Default 0 and empty string unless a constructor, a setter or a subclass constructor writes
     * these fields directly.
     */
    protected int mDuration = 0;
    protected String mDateName = "";

    public int getmDuration() {
        return mDuration;
    }

    public String getmDateName() {
        return mDateName;
    }

    public void setmDateName(String dateName) {
        this.mDateName = dateName;
    }

    public void setmDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    /**
     * Routes the DLNA album-art accessor to the thumbnail URL, so DLNA-side code sees the built
     * http URL.
     */
    @Override
    public String getAlbumArtUri() {
        return getThumailImageUrl();
    }

    /**
     * Routes the DLNA data accessor to the main media URL built by the constructors.
     */
    @Override
    public String getData() {
        return getImageUrl();
    }

    /**
     * Stores the value as given, with no IP prefix or path rewrite, unlike the URL-building
     * constructors.
     */
    public void setImageUrl(String image_url) {
        mImageUrl = image_url;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    @Override
    public void setTitle(String name) {
        mTitle = name;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setFileType(int type) {
        mFileType = type;
    }

    public int getFileType() {
        return mFileType;
    }

    public void setThumailImageUrl(String image_url) {
        mThumailImageUrl = image_url;
    }

    public String getThumailImageUrl() {
        return mThumailImageUrl;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public Boolean getChecked() {
        return checked;
    }

    /**
     * 构造方法
     */
    public DataBaseInfo() {

    }

    /**
     * 构造方法
     * @param name        名称
     * @param type        类型
     */
    public DataBaseInfo(String name, int type) {
        // Sets only title and type: no device IP lookup happens, and the URL fields keep their
        // null defaults.
        this.mTitle = name;
        this.mFileType = type;
    }

    /**
     *  构造方法
     * @param name        名称
     * @param type        类型
     * @param thumailUrl  略缩图URL地址
     * @param imageUrl    图片URL地址
     */
    public DataBaseInfo(String name, int type, String thumailUrl, String imageUrl) {
        LogUtil.d(TAG, "DataBaseInfo.java........DataBaseInfo(String name,int type,String thumail_url,String image_url)..enter");
        // Looked up on every construction. A null or empty result falls back to Contents.SERVER_IP.
        String serverIp = DeviceFinderByATP.getInstance().getDeviceIp();
        if (serverIp == null || serverIp.equals("")) {
            serverIp = Contents.SERVER_IP;
        }
        this.mTitle = name;
        this.mFileType = type;

        if (imageUrl != null && !"".equalsIgnoreCase(imageUrl)) {
            String imgUrlNew = imageUrl;
            if (imgUrlNew.startsWith("/storage/emulated/0")) {
                // String.replace swaps every occurrence of the text in the path; startsWith only
                // decides whether the swap runs at all.
                imgUrlNew = imgUrlNew.replace("/storage/emulated/0", "/mnt/sdcard");
            }
            LogUtil.d(TAG, "DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url = " + imageUrl);
            this.mImageUrl = "http://" + serverIp + imgUrlNew;
            LogUtil.d(TAG, "DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url) after mImageUrl = " + mImageUrl);
        }

        // The thumbnail follows the same rule on its own, so one URL can be set while the other
        // stays null.
        if (thumailUrl != null && !"".equalsIgnoreCase(thumailUrl)) {
            String thumailUrlNew = thumailUrl;
            if (thumailUrlNew.startsWith("/storage/emulated/0")) {
                thumailUrlNew = thumailUrlNew.replace("/storage/emulated/0", "/mnt/sdcard");
            }
            LogUtil.d(TAG, "DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url) thumail_url = " + thumailUrl);
            this.mThumailImageUrl = "http://" + serverIp + thumailUrlNew;
            LogUtil.d(TAG, "DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url) after mThumailImageUrl = "
                    + mThumailImageUrl);
        }
    }

    /**
     *  构造方法
     * @param name        名称
     * @param type        类型
     * @param thumailUrl  略缩图URL地址
     * @param imageUrl    图片URL地址
     * @param duration       音频时长数
     */
    public DataBaseInfo(String name, int type, String thumailUrl, String imageUrl, int duration) {
        // Repeats the four-argument constructor's steps and then stores the duration; a change to
        // the URL rule has to be made in both bodies.
        LogUtil.d(TAG, "DataBaseInfo.java........DataBaseInfo(String name,int type,String thumail_url,String image_url)..enter");
        String serverIp = DeviceFinderByATP.getInstance().getDeviceIp();
        if (serverIp == null || serverIp.equals("")) {
            serverIp = Contents.SERVER_IP;
        }
        this.mTitle = name;
        this.mFileType = type;

        if (imageUrl != null && !"".equalsIgnoreCase(imageUrl)) {
            String imgUrlNew = imageUrl;
            if (imgUrlNew.startsWith("/storage/emulated/0")) {
                imgUrlNew = imgUrlNew.replace("/storage/emulated/0", "/mnt/sdcard");
            }
            LogUtil.d(TAG, "DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url = " + imageUrl);
            this.mImageUrl = "http://" + serverIp + imgUrlNew;
            LogUtil.d(TAG, "DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url) after mImageUrl = " + mImageUrl);
        }

        if (thumailUrl != null && !"".equalsIgnoreCase(thumailUrl)) {
            String thumailUrlNew = thumailUrl;
            if (thumailUrlNew.startsWith("/storage/emulated/0")) {
                thumailUrlNew = thumailUrlNew.replace("/storage/emulated/0", "/mnt/sdcard");
            }
            LogUtil.d(TAG, "DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url) thumail_url = " + thumailUrl);
            this.mThumailImageUrl = "http://" + serverIp + thumailUrlNew;
            LogUtil.d(TAG, "DataBaseInfo.java...DataBaseInfo(String name,int type,String thumail_url,String image_url) after mThumailImageUrl = "
                    + mThumailImageUrl);
        }
        // Duration is stored with no range check, so zero or negative values pass through
        // unchanged.
        this.mDuration = duration;
    }

    /**
     *  构造方法
     * @param name        名称
     * @param thumailUrl  略缩图URL地址
     * @param type        类型
     */
    public DataBaseInfo(String name, String thumailUrl, int type) {
        // This variant builds only the thumbnail URL; mImageUrl stays null, so getData returns
        // null for entries built this way.
        String serverIp = DeviceFinderByATP.getInstance().getDeviceIp();
        if (serverIp == null || serverIp.equals("")) {
            serverIp = Contents.SERVER_IP;
        }
        this.mTitle = name;
        this.mFileType = type;
        LogUtil.d(TAG, "DataBaseInfo.java........DataBaseInfo(String name,String thumail_url,int type)..enter");
        if (thumailUrl != null && !"".equalsIgnoreCase(thumailUrl)) {
            String thumailUrlNew = thumailUrl;
            if (thumailUrlNew.startsWith("/storage/emulated/0")) {
                thumailUrlNew = thumailUrlNew.replace("/storage/emulated/0", "/mnt/sdcard");
            }
            LogUtil.d(TAG, "DataBaseInfo.java...XXXX 11" + thumailUrl);
            this.mThumailImageUrl = "http://" + serverIp + thumailUrlNew;
            LogUtil.d(TAG, "DataBaseInfo.java...DataBaseInfo(String name,String thumail_url,int type)....leave " + mThumailImageUrl);
        }
    }

}
