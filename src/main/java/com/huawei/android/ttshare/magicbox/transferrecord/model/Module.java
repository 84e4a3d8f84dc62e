/*
 * Abstract base class that gives subclasses a public integer id.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.model;

public abstract class Module
{
    public int id;
}
