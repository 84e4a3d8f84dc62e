/*
 * Gathers one DIDL-Lite item into name/value pairs and turns them into one insert statement with
 * its values. DocHandler hands the reader over at the item start tag and forwards that event to
 * startElementFromParentHandler; later start, text and end events arrive here. Attributes of most
 * elements and the text at their end tags go straight into tagAttrList, while res and
 * upnp:albumArtURI elements are held as Res objects until the item ends. There, the table type
 * from upnp:class picks which resources to keep, the flag bit is ORed into the parent's event, the
 * statement is added to the shared lists, and control returns to DocHandler.
 */
package com.huawei.android.ttshare.xml.SaxHandler;

import com.huawei.android.ttshare.db.BrowseResultDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * use: handler of item element from xml that get from UPnP.
 */
public class ItemHandler extends DefaultHandler {
    public static final String STRING_ITEM = "item";
    public static final String STRING_RES = "res";
    public static final String STRING_UPNP_CLASS = "upnp:class";
    public static final String STRING_UPNP_ALBUMARTURI = "upnp:albumArtURI";
    public static final String TAG = "IShare.XML";
    
    /**
     * JPEG thumbnail marker inside protocolInfo, such as
     * protocolInfo="http-get:*:image/jpeg:...;DLNA.ORG_PN=JPEG_TN". <br/>
     */
    public static final String STRING_DLNA_ORG_JPEG_TN = "DLNA.ORG_PN=JPEG_TN;";
    /**
     * PNG thumbnail marker inside protocolInfo, such as
     * protocolInfo="http-get:*:image/png:...;DLNA.ORG_PN=PNG_TN". <br/>
     */
    public static final String STRING_DLNA_ORG_PNG_TN = "DLNA.ORG_PN=PNG_TN;";
    public static final String STRING_DLNA_PROFILEID = "dlna:profileID";
    public static final String STRING_JPEG_TN = "JPEG_TN";
    public static final String STRING_PNG_TN = "PNG_TN";
    
    public static final String STRING_PROTOCOLINFO = "protocolInfo";
    public static final String STRING_RESOLUTION = "resolution";
    public static final String STRING_VIDEO = "video";
    public static final String STRING_AUDIO = "audio";
    public static final String STRING_COLON = ":";
    /**
     * resolution="xxx x xxx". Such as 640x480; <br/>
     */
    public static final String STRING_MULTIPLE = "x";
    
    public static final String STRING_HTTP_127_0_0_1 = "http://127.0.0.1";
   
    private DocHandler parentHandler;

    private List<String[]> tagAttrList;

    private XMLReader reader;

    /**
     * Table type from the last upnp:class seen; 2 video, 3 audio and 4 image select the resource
     * handling when the item ends.
     */
    private int tableType = -1;

    private int deviceID;

    private List<String> sqls;

    private List<String[]> values;

    /**
     * Tag codes: 0 item, 1 res or upnp:albumArtURI, 2 upnp:class; other names have no entry.
     */
    private Map<String, Integer> map;
    
    private int curTag = -1;
    
    private String tagName;
    
    /**
     * One buffered res or upnp:albumArtURI element: its tag name, its attributes keyed by
     * qualified name, and its text.
     */
    private class Res {
        private String tagName;
        private Map<String, String> attributes = new HashMap<String, String>();
        private String tagText;
    }
    
    private List<Res> resList = null;
    private Res res = null;
    
    /**
     * Text of the current element, accumulated across characters calls and replaced with an empty
     * builder at every end tag.
     */
    private StringBuilder temp = new StringBuilder(0);
    
    public ItemHandler() {
        map = new HashMap<String, Integer>();
        map.put(STRING_ITEM, 0);
        map.put(STRING_RES, 1);
        map.put(STRING_UPNP_ALBUMARTURI, 1);
        map.put(STRING_UPNP_CLASS, 2);
    }

    public void startElementFromParentHandler(String uri, String localName,
            String qname, Attributes attr) throws SAXException {
        // Fresh lists for each item; the item's own attributes become the first pairs, and both
        // lists are cleared and set to null when the item ends.
        tagAttrList = new ArrayList<String[]>();
        resList = new ArrayList<ItemHandler.Res>();
        int length = attr.getLength();
        for (int i = 0; i < length; i++) {
            tagAttrList.add(new String[] { attr.getQName(i), attr.getValue(i) });
        }
    }

    @Override
    public void startElement(String uri, String localName, String qname,
            Attributes attr) throws SAXException {
        tagName = qname;
        try {
            // Unboxing a missing map entry throws NullPointerException, which is caught so that
            // unmapped tags get -1.
            curTag = map.get(qname);
        } catch (Exception e) {
            curTag = -1;
        }
        int length = attr.getLength();
        
        switch (curTag) {
        // Both res and upnp:albumArtURI open a new Res buffer; its attributes stay out of
        // tagAttrList until a dealItem method picks that resource.
        case 1:     // <res>
            res = new Res();
            res.tagName = qname;
                for (int i = 0; i < length; i++) {
                    res.attributes.put(attr.getQName(i), attr.getValue(i));
                }
            break;  // break for res
            
        default:
            for (int i = 0; i < length; i++) {
                tagAttrList.add(new String[] {attr.getQName(i), attr.getValue(i)});
            }
            break;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Text outside any open element, after an end tag has reset tagName, is ignored.
        if (tagName == null)
            return;
        String cs = new String(ch, start, length);
        // One trailing newline per chunk is dropped, so a value followed by a line break before
        // its end tag is stored without it.
        if (cs.endsWith("\n")) {
            cs = cs.substring(0, cs.length() - 1);
        }
        temp.append(cs);
    }

    @Override
    public void endElement(String uri, String localName, String qname)
            throws SAXException {
        try {
            curTag = map.get(qname);
        } catch (Exception e) {
            curTag = -1;
        }
        String value = temp.toString();
        switch (curTag) {
        case 0:     // </item>
            // <item>with tableType of video=2,audio=3,image=4.
            switch (tableType) {
            // Video, audio and image items each choose their resources differently; other table
            // types add no res pairs.
            case 2:
                dealItemVideo();
                break;
            case 3:
                dealItemAudio();
                break;
            case 4:
                dealItemImage();
                break;
            default:
                break;
            }
            // Order matters: the chosen resource pairs must be in tagAttrList before addSQL builds
            // the statement, and the lists are cleared only afterwards.
            setAffectedTable();
            addSQL(tagAttrList);  //add sqls with tag attributes
            reader.setContentHandler(parentHandler);
            tagAttrList.clear();
            tagAttrList = null;
            resList.clear();
            resList = null;
            break; // break for </item>
            
        case 1:     // </res>
            // A res whose URL starts with the loopback address is not buffered, so it can never be
            // chosen for the item.
            if (value.startsWith(STRING_HTTP_127_0_0_1)) {
                break;
            }
            res.tagText = value;
            resList.add(res);
            break;
            
        case 2:     // </upnp:class>
            // The class text is both converted to the table type and kept as a pair for the
            // statement.
            tableType = BrowseResultDao.getTableType(value);
            tagAttrList.add(new String[] { qname, value });
            break;
        default:
            tagAttrList.add(new String[] { qname, value });
            break;
        }
        // Resetting tagName and the buffer keeps whitespace between elements out of the next
        // value.
        tagName = null;
        curTag = -1;
        temp = new StringBuilder(0);
    }

    /**
     * Keeps at most one video resource and one thumbnail: the first res whose MIME type starts
     * with video, and the first thumbnail found either as a res with a JPEG_TN or PNG_TN marker in
     * protocolInfo or as an albumArtURI with that dlna:profileID. The loop stops once both are
     * found.
     */
    private void dealItemVideo() {
        boolean gotThumb = false;
        boolean gotVideo = false;
        for (Res res : resList) {
            if (STRING_RES.equals(res.tagName)) {        // </res>
                String protocolInfo = res.attributes.get(STRING_PROTOCOLINFO);
                if (protocolInfo == null) {
                    continue;
                }
                // protocolInfo has the form protocol:network:mime:extra, so index 2 is the MIME
                // type; for http-get:*:video/mp4:* it is video/mp4, which matches. A res matched
                // here as video is never also taken as the thumbnail.
                if (gotVideo == false
                        && protocolInfo.split(STRING_COLON)[2].startsWith(STRING_VIDEO)) {
                    // Video
                    tagAttrList.add(new String[] { STRING_RES, res.tagText });
                    // The chosen res text is stored under the name res, followed by each of its
                    // attributes as separate pairs.
                    for (Map.Entry<String, String> entry : res.attributes.entrySet()) {
                        tagAttrList.add(new String[] {entry.getKey(), entry.getValue()});
                    }
                    gotVideo = true;
                    if (gotThumb == true) {
                        break;
                    }
                } else if (gotThumb == false
                        && (protocolInfo.contains(STRING_DLNA_ORG_JPEG_TN) || protocolInfo
                                .contains(STRING_DLNA_ORG_PNG_TN))) {
                    // Thumb
                    tagAttrList.add(new String[] { STRING_UPNP_ALBUMARTURI,
                            res.tagText });
                    gotThumb = true;
                    if (gotVideo == true) {
                        break;
                    }
                }
            } else if (STRING_UPNP_ALBUMARTURI.equals(res.tagName)) {       // <upnpalbumArtURI> 
                String dlna_profileID = res.attributes.get(STRING_DLNA_PROFILEID);
                if (dlna_profileID == null) {
                    continue;
                }
                if (gotThumb == false
                        && (STRING_JPEG_TN.equals(dlna_profileID) || STRING_PNG_TN
                                .equals(dlna_profileID))) {
                    tagAttrList.add(new String[] { STRING_UPNP_ALBUMARTURI,
                            res.tagText });
                    gotThumb = true;
                    if (gotVideo == true) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same selection as for video, except that a thumbnail comes only from upnp:albumArtURI with a
     * JPEG_TN or PNG_TN profile; res entries are checked only for an audio MIME type.
     */
    private void dealItemAudio() {
        boolean gotThumb = false;
        boolean gotAudio = false;
        for (Res res : resList) {
            if (STRING_RES.equals(res.tagName)) {           // <res> with tagText of url
                String protocolInfo = res.attributes.get(STRING_PROTOCOLINFO);
                if (protocolInfo == null) {
                    continue;
                }
                if (gotAudio == false
                        && protocolInfo.split(STRING_COLON)[2]
                                .startsWith(STRING_AUDIO)) {
                    // Audio
                    tagAttrList.add(new String[] { res.tagName, res.tagText });
                    for (Map.Entry<String, String> entry : res.attributes.entrySet()) {
                        tagAttrList.add(new String[] {entry.getKey(), entry.getValue()});
                    }
                    gotAudio = true;
                    if (gotThumb == true) {
                        break;
                    }
                }
            } else if (STRING_UPNP_ALBUMARTURI.equals(res.tagName)) {       // <upnpalbumArtURI> with tagText of url 
                String dlna_profileID = res.attributes.get(STRING_DLNA_PROFILEID);
                if (dlna_profileID == null) {
                    continue;
                }
                if (gotThumb == false
                        && (STRING_JPEG_TN.equals(dlna_profileID) || STRING_PNG_TN
                                .equals(dlna_profileID))) {
                    tagAttrList.add(new String[] { STRING_UPNP_ALBUMARTURI,
                            res.tagText });
                    gotThumb = true;
                    if (gotAudio == true) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Keeps the first res marked as a JPEG_TN or PNG_TN thumbnail as album art and, among the
     * other resources, the one with the largest width times height from its resolution attribute.
     */
    private void dealItemImage() {
        boolean gotThumb = false;
        Res max_resolution_res = null;
        long max_resolution = 0;
        for (Res res : resList) {
            String protocolInfo = res.attributes.get(STRING_PROTOCOLINFO);
            if (protocolInfo == null) {
                continue;
            }
            if (gotThumb == false
                    && (protocolInfo.contains(STRING_DLNA_ORG_JPEG_TN) || protocolInfo
                            .contains(STRING_DLNA_ORG_PNG_TN))) {
                tagAttrList.add(new String[] { STRING_UPNP_ALBUMARTURI,
                        res.tagText });
                gotThumb = true;
            } else {
                //Image
                if (max_resolution_res == null) {
                    String resolution = res.attributes.get(STRING_RESOLUTION);
                    if (resolution == null) {
                        max_resolution_res = res;
                        continue;
                    }
                    try {
                        // resolution is WIDTHxHEIGHT, so 640x480 gives an area of 307200.
                        String[] data = resolution.split(STRING_MULTIPLE);
                        max_resolution = Integer.valueOf(data[0])
                                * Integer.valueOf(data[1]);
                        max_resolution_res = res;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                
                // Later resources replace the candidate only with a strictly larger area:
                // 1920x1080 (2073600) beats 640x480 (307200), a tie keeps the earlier one, and a
                // missing or malformed resolution is passed over without output.
                String resolution = res.attributes.get(STRING_RESOLUTION);
                try {
                    String[] data = resolution.split(STRING_MULTIPLE);
                    int resolution_tmp = Integer.valueOf(data[0])
                            * Integer.valueOf(data[1]);
                    if (resolution_tmp > max_resolution) {
                        max_resolution = resolution_tmp;
                        max_resolution_res = res;
                    }
                } catch (Exception e) {
                }
            }
        }

        // The winner is stored under its own tag name and text, followed by each of its
        // attributes.
        if (max_resolution_res != null) {
            tagAttrList.add(new String[] { max_resolution_res.tagName,
                    max_resolution_res.tagText });
            for (Map.Entry<String, String> entry : max_resolution_res.attributes
                    .entrySet()) {
                tagAttrList.add(new String[] { entry.getKey(),
                        entry.getValue() });
            }
        }
    }
    
    /**
     * Flags: video 4, audio 8, image 2, ORed into the parent's event so that flags from earlier
     * items and containers are kept.
     */
    private void setAffectedTable(){
        if(parentHandler!=null){
            byte event = parentHandler.getEvent();
            switch(tableType){
            case 2:
                event |= 4;
                break;
            case 3:
                event |= 8;
                break;
            case 4:
                event |= 2;
                break;
            }
            parentHandler.setEvent(event);
        }
    }

    /**
     * Deal item Class by Class type,and add the String of sql statement in
     * ArrayList.
     */
    public void addSQL(List<String[]> tagAttrList) {
        String[][] ret = BrowseResultDao.getIntance().createInsertDataSql(
                tagAttrList, tableType, deviceID);
        // The statement at [0][0] and its values in row 1 are added together so sqls and values
        // stay index-aligned.
        if (ret != null && sqls != null && values != null && ret.length > 1) {
            String sql = ret[0][0];
            String[] value = ret[1];
            sqls.add(sql);
            values.add(value);
        }

    }

    public ItemHandler setParentHandler(DocHandler _parentHandler) {
        parentHandler = _parentHandler;
        return this;
    }

    public ItemHandler setXMLReader(XMLReader _reader) {
        reader = _reader;
        return this;
    }

    public ItemHandler setDeviceID(int _deviceID) {
        deviceID = _deviceID;
        return this;
    }

    public ItemHandler setSQLList(List<String> sqls) {
        this.sqls = sqls;
        return this;
    }

    public ItemHandler setValueList(List<String[]> values) {
        this.values = values;
        return this;
    }

}
