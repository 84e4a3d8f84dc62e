package com.huawei.android.ttshare.magicbox.transferrecord.logic.modelif;

import android.util.SparseArray;

public abstract class ModelBase {
    private SparseArray<Object> mDataMap;
    private ModelBaseObserver mObserver;

    public ModelBase(ModelBaseObserver observer) {
        mObserver = observer;
        mDataMap = new SparseArray<Object>();
    }

    /**
     * Method 初始化 ，在创建之后必须被调用
     * 
     * @return 是否初始化成功
     */
    public abstract boolean init();

    /**
     * 获取内部数据的值
     * 
     * @param dataTagId 数据id
     * @return 数据值
     */
    protected final Object getDataVal(int dataTagId) {
        return mDataMap.get(dataTagId);
    }

    /**
     * 数据值改变后的预留处理方法
     * 
     * @param dataTagId 数据id
     * @param value 改变后的数据值
     */
    protected void hookAfterDataValueChanged(int dataTagId, Object value) {

        // A null observer makes this throw NullPointerException. Overrides should call super to
        // keep the observer informed.
        mObserver.onModelDataChanged(dataTagId, value);
    }

    /**
     * 添加数据及其初始值
     * 
     * @param dataTagId 数据id
     * @param initValue 初始数据值
     */
    protected final void addData(int dataTagId, Object initValue) {
        // An id mapped to null counts as absent, so it can be added again.
        if (mDataMap.get(dataTagId) == null) {
            mDataMap.append(dataTagId, initValue);
        } else {
            // Only fires when assertions are enabled. Otherwise a repeated id is silently ignored
            // and the first value is kept.
            assert (false);
        }
    }

    /**
     * 设置数据model数据值
     * 
     * @param dataTagId 数据id
     * @param value 需要设置的数据值
     */
    protected final void setDataVal(int dataTagId, Object value) {
        Object curVal = mDataMap.get(dataTagId);
        // An id that was never added, or was added with null, rejects writes; the value stays
        // unchanged.
        if (curVal == null) {
            assert (false);
        } else {
            mDataMap.put(dataTagId, value);
            hookAfterDataValueChanged(dataTagId, value);
        }
    }
}
