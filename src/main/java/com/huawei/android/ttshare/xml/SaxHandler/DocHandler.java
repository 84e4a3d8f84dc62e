/*
 * Routes a DIDL-Lite browse result to per-element handlers and holds what they produce. The
 * constructor gives ContainerHandler and ItemHandler the same reader, device id and
 * statement/value lists, so every container and item appends to one pair of lists. Each child
 * handler ORs its table flag into the event byte through getEvent and setEvent.
 */
package com.huawei.android.ttshare.xml.SaxHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * use: handler of DIDL-Lite element from xml that get from UPnP service.
 */
public class DocHandler extends DefaultHandler {

	private XMLReader reader;

	private List<String> sqls;
	
	private List<String[]> values;

	private ContainerHandler containerHandler;

	private ItemHandler itemHandler;
	
	private byte event;
	
	public DocHandler(XMLReader _reader,int _deviceID) {
		reader = _reader;

		this.sqls = new ArrayList<String>(50);
		
		this.values = new ArrayList<String[]>(50);
		
		containerHandler = new ContainerHandler();
		containerHandler.setXMLReader(_reader).setDeviceID(_deviceID).setParentHandler(this).setSQLList(this.sqls).setValueList(this.values);

		itemHandler = new ItemHandler();
		itemHandler.setXMLReader(_reader).setDeviceID(_deviceID).setParentHandler(this).setSQLList(this.sqls).setValueList(this.values);
	}

	@Override
	public void startElement(String uri, String localName, String qname,
			Attributes attr) throws SAXException {
		// The reader has already delivered this start tag here, so after swapping the content
		// handler the event is forwarded by hand; the child returns control at its matching end
		// tag.
		if (qname != null && reader != null && containerHandler != null
				&& qname.trim().equals("container")) {
			reader.setContentHandler(containerHandler);
			containerHandler.startElementFromParentHandler(uri, localName,
					qname, attr);
		}

		if (qname != null && reader != null && itemHandler != null
				&& qname.trim().equals("item")) {
			reader.setContentHandler(itemHandler);
			itemHandler.startElementFromParentHandler(uri, localName, qname,
					attr);
		}

		if (qname != null && attr != null
				&& qname.trim().equals("DIDL-Lite")) {
			for (int i = 0; i < attr.getLength(); i++) {
				String attrName = attr.getQName(i);
				String attrValue = attr.getValue(i);
				String[] ss = new String[] { attrName, attrValue };
			} 
		}

	}
	
	/**
	 * Returns the live shared list that both child handlers append to.
	 */
	public List<String> getSQLs(){
	    return sqls;
	}
	
	public List<String[]> getValues(){
        return values;
    }

	
	/**
	 * Bit flags set by the child handlers: 1 container, 2 image, 4 video, 8 audio.
	 */
	public byte getEvent(){
	    return event;
	}
	
	public void setEvent(byte _event){
	    event = _event;
	}

}
