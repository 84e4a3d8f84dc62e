package com.huawei.iptv.stb.dlna.data.datamgr;

import com.huawei.iptv.stb.dlna.data.database.MediaInfo;

/**
 * Receives media info objects from queries, one item per call.
 */
public interface IOnMediaQuery {

    /**
     * get query callback
     * 
     * @param mi The queried media info.
     */
    void OnMediaQuery(MediaInfo mi);
    
  void  OnOneMediaInfoFetchFinished( MediaInfo mi);

}
