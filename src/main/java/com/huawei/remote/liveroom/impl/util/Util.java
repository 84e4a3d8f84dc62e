/*
 * Parses an XML command string and, for each cmd child element of the root whose text matches
 * SHOW_SOFT_KEYBOARD ignoring case, posts LiveRoom.MSG_SHOW_SOFT_KEYBOARD to the given handler;
 * other content is ignored.
 */
package com.huawei.remote.liveroom.impl.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.huawei.remote.liveroom.LiveRoom;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Util {

    private static InputStream string2InputStream(String str) {
        // Encodes with the platform default charset.
        ByteArrayInputStream stream = new ByteArrayInputStream(str.getBytes());
        return stream;
    }

    public static void parseCmdXML(String cmd, Handler handler) {
        if (handler == null || cmd == null || cmd.equals("")) {
            return;
        }
        DocumentBuilderFactory xmlparser = DocumentBuilderFactory.newInstance();
        try {
            // reject DOCTYPE declarations so no external entities get resolved
            xmlparser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
        InputStream in = string2InputStream(cmd);
        Document xmlDOC;

        try {
            DocumentBuilder builder = xmlparser.newDocumentBuilder();
            // Any parse or configuration failure lands in the outer catch and only prints a stack
            // trace; no message is sent.
            xmlDOC = builder.parse(in);
            Node root = xmlDOC.getDocumentElement();
            if (root != null) {
                NodeList list = root.getChildNodes();
                int listSize = list.getLength();
                // Only direct children of the root are checked, so
                // <root><cmd>show_soft_keyboard</cmd><cmd>SHOW_SOFT_KEYBOARD</cmd></root> sends
                // two messages, while cmd elements nested deeper are not visited.
                for (int i = 0; i < listSize; i++) {
                    Node param = list.item(i);
                    if (param.getNodeType() == Node.ELEMENT_NODE) {
                        if (param.getNodeName().equalsIgnoreCase("cmd")) {
                            // An empty <cmd/> has no first child, so this throws a
                            // NullPointerException; the outer catch takes it and the remaining
                            // children are not checked.
                            String cmdMsg = param.getFirstChild().getNodeValue();
                            Log.i("TEST", "cmdMsg=" + cmdMsg);
                            if (cmdMsg.equalsIgnoreCase("SHOW_SOFT_KEYBOARD")) {
                                Message msg = handler.obtainMessage(LiveRoom.MSG_SHOW_SOFT_KEYBOARD);
                                handler.sendMessage(msg);
                            }
                        }
                    }
                }
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
