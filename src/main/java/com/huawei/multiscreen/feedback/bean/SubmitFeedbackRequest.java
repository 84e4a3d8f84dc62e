/*
 * Holds the form-field names used as multipart part names in a feedback submission request.
 */
package com.huawei.multiscreen.feedback.bean;

public class SubmitFeedbackRequest
{
    
    public static final String QUESTION_LABEL = "question";
    
    public static final String DEVICE_TYPE_LABEL = "deviceType";
    
    public static final String VERSION_ID = "versionID";
    
    public static final String QUESTION_TYPE_LABEL = "questionType";
    
    public static final String DEVICE_TOKEN_LABEL = "deviceToken";
    
    public static final String CONTACT_LABEL = "contactAddress";
    
    public static final String DEVICE_ID_LABEL = "deviceID";
    
    public static final String SYS_VERSION_LABEL = "sysVersion";
    
    /**
     * Names the part that carries the zipped screenshot archive written by
     * UploadFile.addImagesField.
     */
    public static final String LOG_LABEL = "log";
}
