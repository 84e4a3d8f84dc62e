/*
 * Builds a login request body as a JSON object with a "csrf" part holding the param and token and
 * a "data" part holding user name and password.
 */
package com.huawei.android.ttshare.magicbox.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonCreator {

    private static final String CSRF_PARAM = "csrf_param";

    private static final String CSRF_TOKEN = "csrf_token";

    private static final String USERNAME = "UserName";

    private static final String USERPWD = "Password";

    private static final String LOGINFLAG = "LoginFlag";

    private static final int LOGINFLAG_1 = 1;

    /**
     * Null arguments are written as empty strings, so all four keys are always present, and
     * LoginFlag is added as 1 only when requested. Shape:
     * {"csrf":{"csrf_param":..,"csrf_token":..},"data":{"UserName":..,"Password":..}}. If a
     * JSONException is thrown, null is returned instead of a partial object.
     */
    public static JSONObject createCSRFJson(String param, String token, String username,
            String pwd, boolean isneedLoginFlag) {
        JSONObject requestdata = new JSONObject();

        try {
            JSONObject csrf = new JSONObject();
            if (null != param) {
                csrf.put(CSRF_PARAM, param);
            } else {
                csrf.put(CSRF_PARAM, "");
            }

            if (null != token) {
                csrf.put(CSRF_TOKEN, token);
            } else {
                csrf.put(CSRF_TOKEN, "");
            }

            JSONObject data = new JSONObject();

            if (null != username) {

                data.put(USERNAME, username);

            } else {
                data.put(USERNAME, "");

            }

            if (null != pwd) {

                data.put(USERPWD, pwd);

            } else {
                data.put(USERPWD, "");

            }
            if (isneedLoginFlag) {
                data.put(LOGINFLAG, LOGINFLAG_1);
            }
            requestdata.put("csrf", csrf);
            requestdata.put("data", data);
        } catch (JSONException e) {
            requestdata = null;
            e.printStackTrace();
        }

        return requestdata;

    }

}
