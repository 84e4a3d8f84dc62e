/*
 * Parses a DIDL-Lite browse result string with a SAX reader and returns the insert statements,
 * their bound values and the table flags collected by DocHandler. DocHandler and its child
 * handlers swap themselves in as the reader's content handler while parsing, so the results are
 * read from the same DocHandler instance after parse returns. Empty input and any exception give
 * null.
 */
package com.huawei.android.ttshare.xml;

import android.text.TextUtils;

import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.xml.SaxHandler.DocHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class XmlSAXParser {
    
    private static final String TAG = "XmlSAXParser";
    /**
     * use: parse xml from dlna.
     * @param  xml   xml data
     * @param  deviceID device id
     * 
     * @return the sql statements, their values and the affected table event, or null on failure
     */
    public static ParseResult parseXML(String xml, int deviceID) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        // The string is encoded with the platform default charset before the parser reads it as
        // bytes.
        ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes());
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            if (parser == null) {
                return null;
            }
            XMLReader reader = parser.getXMLReader();
            if (reader == null) {
                return null;
            }
            // external entities resolve to empty content instead of outside resources
            reader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // Each call builds its own handler, so statement lists and event flags never carry
            // over between parses.
            DocHandler handler = new DocHandler(reader,deviceID);
            reader.setContentHandler(handler);
            InputSource is = new InputSource(stream);
            // Parsing runs synchronously; every handler callback has finished before the lists and
            // event are read.
            reader.parse(is);
            List<String> sqls = handler.getSQLs();
            List<String[]>values = handler.getValues();
            byte event = handler.getEvent();
            ParseResult result = new ParseResult(sqls, values, event);
            return result;
        } catch (Exception e) {
            LogUtil.e(TAG,"XmlSAXParser.parseXml",e);
            return null;
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
               LogUtil.w(TAG, e);
            }
         } 
    }

}
