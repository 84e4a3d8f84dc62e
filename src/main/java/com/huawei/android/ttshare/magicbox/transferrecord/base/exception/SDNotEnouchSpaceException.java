/*
 * Checked exception for low SD space; the constructor stores the text, and the getMessage override
 * returns it.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.exception;

/**
 * SD空间不足异常
 *
 * @hide
 */
public class SDNotEnouchSpaceException extends Exception {
    private String msg = null;

    public SDNotEnouchSpaceException(String msg) {
        this.msg = msg;
    }

    @Override
    public String getMessage() {
        return msg;
    }

}
