package com.huawei.remote.liveroom.impl.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Json parse function
 *
 */
public class SimpleJson {
    private Map<String, String> mItems;

    public SimpleJson() {
        mItems = new HashMap<String, String>();
    }

    /**
     * Func: getJson(args) Desc: Get json data
     *
     * @return json
     */
    public String getJson() {
        // Returns null rather than "{}" when there are no items. Pair order follows HashMap
        // iteration and is unspecified.
        String result = "{";
        if (mItems.size() > 0) {

            // iterate the mItems and construct the json string
            Iterator<?> iter = mItems.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();

                // Any value containing a comma is wrapped in braces without quotes. All other
                // values are quoted, so numbers come out as strings, and a null value becomes
                // "null".
                if (val != null && ((String) val).contains(",")) {
                    // must be object, object won't have ""
                    result += "\"" + key + "\"" + ":";
                    result += "{" + (String) val + "}";
                } else {
                    result += "\"" + key + "\"" + ":";
                    result += "\"" + val + "\"";
                }

                if (iter.hasNext()) {
                    result += ",";
                }
            }

            result += "}";
            return result;
        }
        return null;
    }

    /**
     * Func: add(args) Desc: kind of add
     *
     * @param key
     *            key
     * @param value
     *            value
     */
    public void add(String key, String value) {
        mItems.put(key, value);
    }

    /**
     * Func: add(args) Desc: kind of add
     *
     * @param json
     *            json
     */
    public void add(String json) {
    }

    /**
     * Func: getVaule(args) Desc: kind of get
     *
     * @param key
     *            key
     */
    public String getVaule(String key) {
        return mItems.get(key);
    }

    public void setSimpleJson(String json) {
        // {"MSG":{"KEY_X":297,"KEY_Y":526,"KEY_CODE":0},"CODE":"MOVE"}
        int begin, end;
        // Text between the first '{' and the last '}' is read, and the pairs of a nested object
        // are read as if they stood at the top level. The example above yields KEY_X=297,
        // KEY_Y=526, KEY_CODE=0 and CODE=MOVE. A null json throws.
        begin = json.indexOf("{");
        end = json.lastIndexOf("}");
        if (begin < 0 || end < 0 || begin > end) {
            return;
        }
        json = json.substring(begin + 1, end);
        String[] keyValue = json.replace("{", ",").replace("}", ",").split(",");
        for (int i = 0; i < keyValue.length; i++) {
            String[] msg = keyValue[i].split(":");
            // A pair whose value contains ':' is skipped. Parsed pairs are merged into existing
            // items and never clear them.
            if (msg.length == 2 && msg[0] != null && msg[1] != null) {
                msg[0] = stripString(msg[0], "\"");
                msg[1] = stripString(msg[1], "\"");
                mItems.put(msg[0].trim(), msg[1].trim());
            }
        }
    }

    public Map<String, String> getItems() {
        return mItems;
    }

    private String stripString(String originalString, String strippedString) {
        if (originalString == null || "".equalsIgnoreCase(originalString)) {
            return "";
        }
        // Removes every occurrence, not just the ends.
        return originalString.replace(strippedString, "");
    }
}
