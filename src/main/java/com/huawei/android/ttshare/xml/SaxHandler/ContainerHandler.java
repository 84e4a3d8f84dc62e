/*
 * Collects the attributes and non-blank text of one DIDL-Lite container element, then turns them
 * into one insert statement with its bound values. DocHandler switches the XMLReader to this
 * handler at a container start tag and forwards that start event through
 * startElementFromParentHandler; nested elements then arrive here directly. At the container's end
 * tag, the upnp:class text picks the table type, a flag bit is set on the parent's event, the
 * statement is appended to the shared lists, and the reader is handed back to the parent.
 */
package com.huawei.android.ttshare.xml.SaxHandler;

import com.huawei.android.ttshare.db.BrowseResultDao;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * handler of container element from xml that get from UPnP.
 */
public class ContainerHandler extends DefaultHandler{
	private DocHandler parentHandler;

	/**
	 * Name/value pairs for the current container, in document order; it is recreated for each
	 * container, and attributes or text arriving while it is null are dropped.
	 */
	private List<String[]> tagAttrList;

	private XMLReader reader;

	private int deviceID;
	
	private List<String> sqls;

	private List<String[]> values;
	
	private String tagName;
	
	private String itemClass;

	public ContainerHandler setParentHandler(DocHandler _parentHandler) {
		parentHandler = _parentHandler;
		return this;
	}

	public ContainerHandler setXMLReader(XMLReader _reader) {
		reader = _reader;
		return this;
	}

	public ContainerHandler setDeviceID(int _deviceID) {
		deviceID = _deviceID;
		return this;
	}

	public ContainerHandler setSQLList(List<String> sqls) {
		this.sqls = sqls;
		return this;
	}

	public ContainerHandler setValueList(List<String[]> values) {
		this.values = values;
		return this;
	}




	/**
	 * Starts a new container: the fresh list discards pairs from any earlier container before the
	 * container's own attributes are added.
	 */
	public void startElementFromParentHandler(String uri,String localName,String qname,
			Attributes attr)
		throws SAXException{
		tagName = qname;
		tagAttrList = new ArrayList<String[]>();
		parseAttr(attr);
	}
	
	@Override
	public void startElement(String uri,String localName,String qname,
			Attributes attr) 
		throws SAXException{
		tagName = qname;
		parseAttr(attr);
	}

	@Override
	public void characters(char[] ch,int start,int length)
		throws SAXException{
		if(ch==null||length<0||start<0||start+length>ch.length)
			return;

		String tagText = new String(ch,start,length);
		StringBuffer tagTextBuffer=new StringBuffer();
		if (!tagText.trim().equals("")) {
			tagTextBuffer.append(tagText);
			// The upnp:class text is kept apart because it selects the target table when the
			// container ends.
			if(tagName!=null&&tagName.trim().equals("upnp:class")){
			    itemClass = tagTextBuffer.toString();
			}
			if(tagAttrList!=null)
				tagAttrList.add(new String[] { tagName, tagText });	
		}
	}

	public void parseAttr(Attributes attr){
		if(attr==null||tagAttrList==null)
			return;
		for (int i = 0; i < attr.getLength(); i++) {
			String[] attrArray=new String[2];
			String attrName = attr.getQName(i);
			String attrValue = attr.getValue(i);
			attrArray[0] = attrName;
			attrArray[1] = attrValue;
			tagAttrList.add(attrArray);
		}
	}
	
	@Override
	public void endElement(String uri,String localName,String qname)
		throws SAXException{
		// Only the container's own end tag finishes it; end tags of nested elements are ignored
		// here.
		if(reader!=null&&qname!=null&&qname.trim().equals("container")){
		    setAffectedTable(itemClass);
		    addSQL(tagAttrList,itemClass);
			reader.setContentHandler(parentHandler);
		} 
	}
	
	private void setAffectedTable(String item_class){
	    int type = BrowseResultDao.getTableType(item_class);
	    if(parentHandler!=null){
	        byte event = parentHandler.getEvent();
	        switch(type){
	        // Table type 1 sets bit 1 of the shared event byte; other types leave it unchanged,
	        // and the OR keeps bits set by earlier elements.
	        case 1:
	            event |= 1;
	            break;
	        }
	        parentHandler.setEvent(event);
	    }
	}
	
	/**
	 * Deal item Class by Class type,and add the String of sql statement in ArrayList.
	 */
	public void addSQL(List<String[]> tagAttrList,String itemClass) {
	     int type = BrowseResultDao.getTableType(itemClass);
	     String[][] ret = BrowseResultDao.getIntance().createInsertDataSql(tagAttrList,type,deviceID);
	     // The DAO result holds the statement at [0][0] and its values in row 1; adding both
	     // together keeps sqls and values index-aligned.
	     if(ret!=null&&sqls!=null&&values!=null&&ret.length>1){
	         String sql = ret[0][0];
	         String[] value = ret[1];
	         sqls.add(sql);
	         values.add(value);
	     }

	}
}
