/*
 * Parses the update server's XML text into a DOM Document and reads values out of its elements.
 * Parse failures are logged and become null, so callers must check the Document before walking it.
 */
package com.huawei.multiscreen.update.util;

import com.huawei.android.ttshare.util.LogUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * DOM helpers for the update server's XML lists.
 */
public final class XMLParser
{
    private static final String TAG = "XMLParser";

    private XMLParser()
    {
    }

    /**
     * Parses the XML text; null when it is not well-formed.
     */
    public static Document getDomElement(String xml)
    {
        try
        {
            // A fresh factory is used for each call, and the text goes in through a StringReader,
            // so no byte encoding has to be guessed.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        }
        catch (ParserConfigurationException e)
        {
            LogUtil.e(TAG, e.getMessage());
        }
        catch (SAXException e)
        {
            LogUtil.e(TAG, e.getMessage());
        }
        catch (IOException e)
        {
            LogUtil.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Text of the first child element named tag, or "" when there is none.
     */
    public static String getValue(Element item, String tag)
    {
        // getElementsByTagName searches all descendants in document order, not only direct
        // children, so a nested element of the same name can be the first match.
        NodeList nodes = item.getElementsByTagName(tag);
        if (nodes.getLength() == 0)
        {
            return "";
        }
        // getTextContent joins the text of the element and all its descendants, so
        // <name>a<b>c</b></name> gives ac.
        return nodes.item(0).getTextContent();
    }
}
