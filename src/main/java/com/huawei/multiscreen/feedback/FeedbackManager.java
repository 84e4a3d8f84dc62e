/*
 * Builds a FeedbackBaseInfo from the message, contact and image paths and queues it on the shared
 * pool as a FeedbackSubmitTask, returning before the upload runs.
 */
package com.huawei.multiscreen.feedback;

import com.huawei.multiscreen.feedback.bean.FeedbackBaseInfo;

import java.util.List;

public class FeedbackManager {
    
    /**
     * Status values passed to OnSubmitStateListener.onSubmitFinish.
     */
    public static final int SUBMIT_STATE_SUCCESS = 0;
    
    public static final int SUBMIT_STATE_FAILED = 1;
    
    public static interface OnSubmitStateListener {
        public void onSubmitFinish(int status);
    };
    
    public static void submitFeedback(String content, String contact,
            List<String> images, OnSubmitStateListener listener) {
        FeedbackBaseInfo feedbackInfo = new FeedbackBaseInfo();
        feedbackInfo.setContent(content);
        feedbackInfo.setContact(contact);
        
        // Images are set only when there is at least one path.
        if(images != null && !images.isEmpty()) {
            feedbackInfo.setImages(images);
        }
        
        ThreadPoolManager.getInstance().execute(new FeedbackSubmitTask(feedbackInfo, listener));
    }
}
