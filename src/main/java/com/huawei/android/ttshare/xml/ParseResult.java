/*
 * Holds the output of one parse. Its fields are set only in the constructor, and getSqls and
 * getValues are read together: entry i of values holds the bind arguments of statement i.
 */
package com.huawei.android.ttshare.xml;

import java.util.List;

/**
 * What XmlSAXParser got from one DIDL-Lite document: SQL statements with their index-aligned
 * values, and the bit set of tables they touch (1 container, 2 image, 4 video, 8 audio).
 */
public class ParseResult {
    private List<String> sqls;
    private List<String[]> values;
    /**
     * The bits are ORed together, e.g. 6 means the image and video tables changed.
     */
    private byte event;

    public ParseResult(List<String> sqls, List<String[]> values, byte event) {
        this.sqls = sqls;
        this.values = values;
        this.event = event;
    }

    public List<String> getSqls() {
        return sqls;
    }

    public List<String[]> getValues() {
        return values;
    }

    public byte getEvent() {
        return event;
    }
}
