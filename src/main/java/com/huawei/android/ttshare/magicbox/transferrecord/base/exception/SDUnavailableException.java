/*
 * Checked exception for an SD card that cannot be used; getMessage returns the text given to the
 * constructor.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.exception;

/**
 * SD不可用异常
 *
 * @hide
 */
public class SDUnavailableException extends Exception {
    private String msg = null;

    public SDUnavailableException(String msg) {
        this.msg = msg;
    }

    @Override
    public String getMessage() {
        return msg;
    }
}
