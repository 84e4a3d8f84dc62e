package com.huawei.android.ttshare.ui.fragment;

/**
 * Strategy that a BaseFragment uses to load its media list. Constant values repeat across groups,
 * so compare each value only within its own group.
 */
public interface FragmentContentHelper<D> {
    /**
     * 选择模式
     */
    public static final int NORMAL_MODE = 0;
    /**
     * 编辑模式
     */
    public static final int EDIT_MODE = 1;
    /**
     * 异常模式
     */
    public static final int UNNORMAL_MODE = 2;
    /**
     * 播放模式
     */
    public static final int PLAY_MODE = 3;
    /**
     * 根据时间段获取媒体文件
     */
    public static final int SORT_BY_DATE = 0;

    /**
     * 根据本机分享获取媒体文件
     */
    public static final int SORT_BY_SHARE = 1;

    /**
     * 根据云端分享获取媒体文件
     */
    public static final int SORT_BY_CLOUD = 2;

    /**
     * 当前设备为远端
     */
    public static final int REMOTE_FLAG = 1;

    /**
     * 当前设备为本机
     */
    public static final int LOCAL_FLAG = 0;

    /**
     * 今天
     */
    public static final int TODAY = 1;

    /**
     * 昨天
     */
    public static final int YESETERDAY = 2;

    /**
     * 更前面
     */
    public static final int AGO = 3;
    /**
     * 当前排序方式
     * 
     * @return
     */
    public int getMediaSortType();

    /**
     * 当前数据类型
     * 
     * @return
     */
    public String getMediaType();
    
    public int getLoadDatasPage();

    /**
     * 当前共享的媒体文件数量标题
     * 
     * @return
     */
    public String getMediaFileCountTitle();

    /**
     * 媒体文件子目录标题
     * 
     * @return
     */
    public String getTitle();

    /**
     * 获取当前模式
     * 
     * @return
     */
    public int getCurrentModel();

    /**
     * 获取当前设备类型
     * 
     * @return
     */
    public int getDeviceFlag();

    /**
     * 加载指定类型的媒体文件列表
     * 
     * @return
     */

    D loadItemList();

    /**
     * 通过媒体文件按时间段排序获取模式类型
     * @return
     */
    D loadItemListByDate();
    
    /**
     * 通过分页获取媒体文件列表
     * 
     * @param page
     * @return
     */
    public D loadItemListByPage(int page);
    /**
     * 通过分页获取媒体文件列表
     * 
     * @param page
     * @return
     */
    public D loadItemListToPage(int page);
    /**
     * 通过媒体文件按时间段排序获取模式类型
     * @return
     */
    D loadItemListByDate(int position);
    
    /**
     * 通过起始位置和数量获取媒体文件集合
     * @return
     */
    D loadItemListWithStartAndLimit(int start,int limit);    

    /**
     * 获取指定媒体包下的媒体文件列表
     * 
     * @param storeDir
     * @return
     */

    D loadItemListByStoreDir(String storeDir);


    /**
     * 获取当前共享媒体下的所有文件
     * 
     * @return
     */
    int getDataSize();

    /**
     * 获取当前加载到的媒体数量
     * 
     * @return
     */
    int getCurrentDataSize();

    /**
     * 获取当前媒体存储目录
     * 
     * @return
     */
    String getStoreDir();

    /**
     * 清除临时数据
     */
    void clear();

}
