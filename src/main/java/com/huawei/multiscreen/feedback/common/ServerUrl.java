/*
 * Holds the feedback server base addresses and the submit endpoint, built by appending the action
 * path to the base.
 */
package com.huawei.multiscreen.feedback.common;

/**
 * 服务器地址
 * 
 * 
 */
public final class ServerUrl
{
	public static final String FEEDBACK_HTTPS_URL = "https://feedback.example:443/osg/";    
    public static final String FEEDBACK_HTTP_URL = "https://feedback.example:443/osg/";
    
    /**
     * 提交反馈的服务器地址
     */
    public static final String SUBMIT_FEEDBACK_URL = FEEDBACK_HTTP_URL + "feedbackAction!addQuestion.htm";
}
