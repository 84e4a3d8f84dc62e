/*
 * Base for controllers that broadcast events to registered Handlers. notify builds one Message per
 * listener from the id, two ints and an object, then sends it, so each listener receives it later
 * on its own thread.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.logic.modelif;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;

/**
 * 模块的普通业务数据监听
 */
public abstract class ControllerBase  {

    private LinkedList<Handler> mHandlerListeners = new LinkedList<Handler>();

    public void onApplicationStartup() {
        // 应用启动时调用，若有需要在该方法中初始化业务Controller
    }

    /**
     * 注册相关数据的监听Handler对像，并且监听这个Handler等待外抛出消息
     * 
     * @param listener 相关数据的监听Handler对像
     */
    public final void registerListener(Handler listener) {
        // The contains check keeps duplicates out, so a Handler registered twice still gets each
        // notification only once.
        if ((mHandlerListeners != null)
                && !mHandlerListeners.contains(listener)) {
            mHandlerListeners.add(listener);
        }
    }

    /**
     * 注销相关数据的监听Handler对像
     * 
     * @param listener 相关数据的监听Handler对像
     */
    public final void unregisterListener(Handler listener) {
        if ((mHandlerListeners != null)
                && mHandlerListeners.contains(listener)) {
            mHandlerListeners.remove(listener);
        }
    }

    /**
     * 通知监听者
     * 
     * @param id 消息id
     * @param obj 消息对象
     * @param arg1 参数1
     * @param arg2 参数2
     */
    protected final void notify(int id, Object obj, int arg1, int arg2) {
        if (mHandlerListeners != null) {
            for (Handler handler : mHandlerListeners) {
                // A null listener can be registered once, and it is skipped here.
                if (handler != null) {
                    // obtainMessage sets what to id. Each Handler gets its own Message, because
                    // one Message cannot be queued twice.
                    Message msg = handler.obtainMessage(id, arg1, arg2, obj);
                    handler.sendMessage(msg);
                }
            }
        }
    }
}
