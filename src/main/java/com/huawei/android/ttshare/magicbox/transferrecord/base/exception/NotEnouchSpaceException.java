/*
 * Checked exception whose constructor keeps the text in its own field, which getMessage returns in
 * place of Throwable's message.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.exception;

/**
 * 空间不足异常
 *
 * @hide
 */
public class NotEnouchSpaceException extends Exception {
    private String msg = null;

    public NotEnouchSpaceException(String msg) {
        this.msg = msg;
    }

    @Override
    public String getMessage() {
        return msg;
    }
}
