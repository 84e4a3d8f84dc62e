/*
 * Runnable executed on the ThreadPoolManager pool that passes the stored feedback and listener to
 * Feedback.addFeedback.
 */
package com.huawei.multiscreen.feedback;

import com.huawei.multiscreen.feedback.FeedbackManager.OnSubmitStateListener;
import com.huawei.multiscreen.feedback.bean.FeedbackBaseInfo;

public class FeedbackSubmitTask implements Runnable {
    
    private FeedbackBaseInfo mFeedbackInfo = null;
    
    private OnSubmitStateListener mListener = null;
    
    public FeedbackSubmitTask(FeedbackBaseInfo feedbackInfo, OnSubmitStateListener listener) {
        this.mFeedbackInfo = feedbackInfo;
        this.mListener = listener;
    }
    
    public void run() {
        add();
    }
    
    private void add() {
        // With null feedback the task does nothing, and the listener is not called here.
        if (mFeedbackInfo != null) {
            Feedback.addFeedback(mFeedbackInfo, mListener);
        }
    }
}
