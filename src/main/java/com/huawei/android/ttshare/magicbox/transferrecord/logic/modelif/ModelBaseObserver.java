package com.huawei.android.ttshare.magicbox.transferrecord.logic.modelif;

/**
 * Receives data-change callbacks from ModelBase.hookAfterDataValueChanged.
 */
public interface ModelBaseObserver {

    /**
     * Method ：当data model数据发生改变的时候，返回这个信息与改变的值
     * 
     * @param dataId data model 数据ID
     * @param newValue data model 数据新值
     */
    public void onModelDataChanged(int dataId, Object newValue);

}
