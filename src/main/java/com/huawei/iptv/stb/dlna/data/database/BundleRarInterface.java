/*
 * Contract for packing an object's fields into a Bundle and restoring them.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.os.Bundle;

public interface BundleRarInterface
{
    /**
     * 
     * 传递数据的打包
     */
    public Bundle compress();

    /**
     * 
     * 传递数据的接包
     */
    public void decompress(Bundle bundle);
}
