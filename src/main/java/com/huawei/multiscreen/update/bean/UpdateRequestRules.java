/*
 * Wraps an UpdateRequest so it serialises as {"rules": {...}} and parses that same shape back into
 * the wrapped request.
 */
package com.huawei.multiscreen.update.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRequestRules
{
    private UpdateRequest rules;

    public UpdateRequestRules(UpdateRequest rules)
    {
        this.rules = rules;
    }

    public String getJsonString()
    {
        JSONObject jsonObj = new JSONObject();
        try
        {
            // add jsonobject contained node rules
            jsonObj.put("rules", rules.getJsonObj());
            return jsonObj.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /** parse JsonString to get json object of rules node */
    public void parseJsonString(String jsonString)
    {
        try
        {
            JSONObject json = new JSONObject(jsonString);
            // The inner object is turned back into text and reparsed by UpdateRequest, which needs
            // the non-null rules passed to the constructor.
            json = json.getJSONObject("rules");
            rules.parseJsonString(json.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

}
