/*
 * Reads the feedback server's answer text into a status code. parse's return value says whether
 * reading worked, and getStatus says what the server answered.
 */
package com.huawei.multiscreen.feedback.bean;

import com.huawei.multiscreen.feedback.common.ErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The feedback server's answer, a JSON object whose "status" is 0 on success.
 */
public class SubmitFeedbackResponse
{
    private static final String STATUS_LABEL = "status";

    private int status = -1;

    /**
     * Reads the answer; returns ErrorCode.SUCCESS, INPUT_PARAM_INVALID for an empty answer or
     * JSON_EXCEPTION when it is not a JSON object with a numeric status.
     */
    public int parse(String response)
    {
        // Text of only whitespace counts as empty, and status keeps its last value on either
        // error.
        if (null == response || response.trim().length() == 0)
        {
            return ErrorCode.INPUT_PARAM_INVALID;
        }
        try
        {
            // A missing status field throws just as malformed JSON does, so both cases give
            // JSON_EXCEPTION.
            status = new JSONObject(response).getInt(STATUS_LABEL);
            return ErrorCode.SUCCESS;
        }
        catch (JSONException e)
        {
            return ErrorCode.JSON_EXCEPTION;
        }
    }

    /**
     * 0 means the feedback was accepted; -1 until an answer is parsed.
     */
    public int getStatus()
    {
        return status;
    }
}
