/*
 * Turns the update check answer into a status and an array of UpdateResponseComponents, each
 * filled from its own JSON object. Failures are printed, not thrown, so callers judge the result
 * from getStatus and getComponents.
 */
package com.huawei.multiscreen.update.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The update server's answer to a version check: {"status":0,"components":[{...}]}, each
 * component read by UpdateResponseComponents.
 */
public class UpdateResponse
{
    private int status = -1;

    private UpdateResponseComponents[] components = null;

    public UpdateResponse()
    {

    }

    /**
     * 0 means the check succeeded; -1 until an answer is parsed.
     */
    public int getStatus()
    {
        return status;
    }

    /**
     * The offered components, or null when the answer held none.
     */
    public UpdateResponseComponents[] getComponents()
    {
        return components;
    }

    public void parseJsonString(String jsonString)
    {
        try
        {
            JSONObject json = new JSONObject(jsonString);
            // status is required: if it is absent, parsing stops here and both status and
            // components keep their values.
            status = json.getInt("status");
            // components is optional; without it the field keeps its earlier value, null on a
            // fresh object.
            JSONArray array = json.optJSONArray("components");
            if (array != null)
            {
                // The array is sized first, so if one element fails to read, the slots after it
                // stay null while status is already set.
                components = new UpdateResponseComponents[array.length()];
                for (int i = 0; i < array.length(); i++)
                {
                    components[i] = new UpdateResponseComponents();
                    // Each element is turned back into text because UpdateResponseComponents
                    // parses from a string.
                    components[i].parseJsonString(array.getJSONObject(i).toString());
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
