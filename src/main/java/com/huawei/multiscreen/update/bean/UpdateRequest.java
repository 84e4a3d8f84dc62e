/*
 * Carries device and package details for an update check and converts them to and from a flat JSON
 * object whose keys are the capitalised field names. UpdateRequestRules nests that object under
 * "rules" for sending and unwraps it again when parsing.
 */
package com.huawei.multiscreen.update.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRequest
{
    /** request rules node */
    private String deviceName = "";

    private String IMEI = "";

    private String firmWare = "";

    private String language = "";

    private String OS = "";

    private String packageName;

    private String packageVersionCode;

    private String packageVersionName;

    /**
     * Arguments are stored as given, so a null replaces the empty-string default of that field.
     */
    public UpdateRequest(String deviceName, String IMEI, String firmWare,
            String language, String OS, String packageName,
            String packageVersionCode, String packageVersionName)
    {
        this.deviceName = deviceName;
        this.IMEI = IMEI;
        this.firmWare = firmWare;
        this.language = language;
        this.OS = OS;
        this.packageName = packageName;
        this.packageVersionCode = packageVersionCode;
        this.packageVersionName = packageVersionName;
    }

    /** rules data get jsonObject */
    public JSONObject getJsonObj()
    {
        // org.json removes a key when put is given null, so a null field is simply absent from the
        // output rather than written as null.
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("DeviceName", deviceName);
            jsonObj.put("IMEI", IMEI);
            jsonObj.put("FirmWare", firmWare);
            jsonObj.put("Language", language);
            jsonObj.put("OS", OS);
            jsonObj.put("PackageName", packageName);
            jsonObj.put("PackageVersionCode", packageVersionCode);
            jsonObj.put("PackageVersionName", packageVersionName);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // Returns null on failure, and UpdateRequestRules passes that null on into its own
            // output.
            return null;
        }
        return jsonObj;
    }

    /** parse JsonString to get json Object of rules node */
    public void parseJsonString(String jsonString)
    {
        try
        {
            // Fields are assigned in order and getString throws on the first missing key, so a
            // partial object leaves earlier fields updated and later ones unchanged; the exception
            // is only printed.
            JSONObject json = new JSONObject(jsonString);
            deviceName = json.getString("DeviceName");
            IMEI = json.getString("IMEI");
            firmWare = json.getString("FirmWare");
            language = json.getString("Language");
            OS = json.getString("OS");
            packageName = json.getString("PackageName");
            packageVersionCode = json.getString("PackageVersionCode");
            packageVersionName = json.getString("PackageVersionName");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
