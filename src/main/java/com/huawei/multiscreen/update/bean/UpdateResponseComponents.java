/*
 * Holds one component entry of an update response: name, description, version, version ID,
 * creation time and URL. It is filled either through the full constructor or by parsing a JSON
 * object with those exact lower-case keys, then read through the getters.
 */
package com.huawei.multiscreen.update.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateResponseComponents
{
    private String name = "";

    private String description = "";

    private String version = "";

    private String versionID = "";

    private String createTime = "";

    private String url = "";

    /**
     * The no-argument form leaves every field as an empty string until parseJsonString succeeds.
     */
    public UpdateResponseComponents()
    {

    }

    public UpdateResponseComponents(String name, String description,
            String version, String versionID, String createTime, String url)
    {
        this.name = name;
        this.description = description;
        this.version = version;
        this.versionID = versionID;
        this.createTime = createTime;
        this.url = url;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public String getVersion()
    {
        return version;
    }

    public String getVersionID()
    {
        return versionID;
    }

    public String getCreateTime()
    {
        return createTime;
    }

    public String getUrl()
    {
        return url;
    }

    public void parseJsonString(String jsonString)
    {
        try
        {
            JSONObject json = new JSONObject(jsonString);
            // Keys are read in order and getString throws at the first missing one, so earlier
            // fields are already overwritten while later ones keep their previous values; the
            // exception is only printed.
            name = json.getString("name");
            description = json.getString("description");
            version = json.getString("version");
            versionID = json.getString("versionID");
            createTime = json.getString("createTime");
            url = json.getString("url");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

}
