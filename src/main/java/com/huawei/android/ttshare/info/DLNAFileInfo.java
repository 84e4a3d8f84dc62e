/*
 * Subtype of DLNAAVInfo that adds no fields or behaviour of its own.
 */
package com.huawei.android.ttshare.info;

public class DLNAFileInfo extends DLNAAVInfo{
}
