package com.huawei.android.ttshare.info;

import android.graphics.Bitmap;

import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.protocol.DIDLiteHeaderManager;

/**
 * One entry of a play list. A media entry uses item; a folder entry uses folderItemNode. Nothing
 * in this class keeps the two exclusive or ties them to isContainer.
 */
public class PlayListItemInfo{
	private boolean activeFlag = false;
	private int id;
	/**
	 * transient only affects serializers that honour the modifier; plain getters and setters still
	 * carry the device.
	 */
	private transient Device device;
	private boolean isContainer;
	private String containerId;
	private int childCountOfContainer;
	private DLNAMediaInfo item; //store information of media item.
	private String folderId;
	private String parentFolderId;
	private Bitmap iconBitmap; //Item icon
	private String iconUri; //the Uri of icon 
	private String itemName;//the name of item
	private String itemMediaType; // the type of item. 
	private String dMSUDNSource;
	private DLNAFolderInfo folderItemNode; //store information of folder item.
	/**
	 * This is a boxed Boolean, so setChecked(null) makes getChecked return null. Callers that
	 * unbox the result then throw NullPointerException.
	 */
	private Boolean checked = false;
	
	public PlayListItemInfo(){}
	public PlayListItemInfo(String iconUri, String itemName) {
		this.iconUri = iconUri;
		this.itemName = itemName;
	}
	public PlayListItemInfo(String iconUri, String itemName, Bitmap iconBitmap) {
		this.iconUri = iconUri;
		this.itemName = itemName;
		this.iconBitmap = iconBitmap;
	}
	public PlayListItemInfo(String iconUri, String itemName, Bitmap iconBitmap, String itemMediaType) {
		this.iconUri = iconUri;
		this.itemName = itemName;
		this.iconBitmap = iconBitmap;
		this.itemMediaType = itemMediaType;
	}
	
	/*
	 * Returns the item's metadata wrapped in the device's DIDL-Lite header and footer,
	 * or null when the device or the item is not set.
	 */
	public String getItemNodeMetaData1() {
		String itemMetaData = null;
		if (device != null && item != null){
			int deviceId = device.getDeviceID();
			String header = DIDLiteHeaderManager.getInstance().getDeviceDIDLLiteHeader(deviceId);
			// The header is taken as the device's opening DIDL-Lite element, and only the closing
			// tag is added here. The result is one document only when getMetaData returns no
			// wrapper of its own.
			String deviceHeaderFootMetaData = header + (item.getMetaData()) + "</DIDL-Lite>";
			itemMetaData = deviceHeaderFootMetaData;
		}
		return itemMetaData;
	}
	
	/*
	* @return Returns the folderId.
	*/
	public String getFolderId() {
		return folderId;
	}
	/*
	* param folderId The folderId to set.
	*/
	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}
	
	 /*
	* @return Returns the parentFolderId.
	*/
	public String getParentFolderId() {
		return parentFolderId;
	}
	/*
	* param folderId The parentFolderId to set.
	*/
	public void setParentFolderId(String folderId) {
		this.parentFolderId = folderId;
	}
	
	
	/*
	* @return Returns the id.
	*/
	public int getId() {
		return id;
	}
	/*
	* param id The id to set.
	*/
	public void setId(int id) {
		this.id = id;
	}
	
	public Device getDevice() {
        return device;
    }
    public void setDevice(Device device) {
        this.device = device;
    }
	
    public boolean isContainer() {
        return isContainer;
    }
    public void setContainer(boolean isContainer) {
        this.isContainer = isContainer;
    }
    public String getContainerId() {
        return containerId;
    }
    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }
    public int getChildCountOfContainer() {
        return childCountOfContainer;
    }
	public void setChildCountOfContainer(int count) {
		this.childCountOfContainer = count;
	}

	/*
	* @return Returns the iconUri.
	*/
	public String getIconUri() {
		return iconUri;
	}
	/*
	* param iconUri The iconUri to set.
	*/
	public void setIconUri(String iconUri) {
		this.iconUri = iconUri;
	}
	/*
	 * @return Returns the itemName.
	 */
	public String getItemName() {
		return itemName;
	}
	/*
	 * param itemName The itemName to set.
	 */
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	/*
	 * @return Returns the iconBitmap.
	 */
	public Bitmap getIconBitmap() {
		return iconBitmap;
	}
	/*
	 * param iconBitmap The iconBitmap to set.
	 */
	public void setIconBitmap(Bitmap iconBitmap) {
		this.iconBitmap = iconBitmap;
	}
	/*
	* @return Returns the itemMediaType.
	*/
	public String getItemMediaType() {
		return itemMediaType;
	}
	/*
	 * param itemMediaType The itemMediaType to set.
	 */
	public void setItemMediaType(String itemMediaType) {
		this.itemMediaType = itemMediaType;
	}
	public String getDMSUDNSource() {
		return dMSUDNSource;
	}
	public void setDMSUDNSource(String dMSUDNSource) {
		this.dMSUDNSource = dMSUDNSource;
	}
	public DLNAMediaInfo getItemNode() {
		return item;
	}
	public void setItemNode(DLNAMediaInfo item) {
		this.item = item;
	}
	public void setFolderItemNode(DLNAFolderInfo item) {
		this.folderItemNode = item;
	}
	public DLNAFolderInfo getFolderItemNode() {
	    return folderItemNode;
	}
	public boolean getActiveFlag(){
		return activeFlag;
	}
	public void setActiveFlag(boolean activeFlag){
		this.activeFlag = activeFlag;
	}
	
	public void setChecked(Boolean checked) {
		this.checked = checked;
	}
	public Boolean getChecked() {
		return this.checked;
	}
	
    @Override
    public String toString() {
        // Prints only id, name, media type and item; device, icon and folder fields are left out.
        // Null fields print as "null".
        StringBuffer sb = new StringBuffer();
        sb.append("{id:" + id + ", ");
        sb.append("itemName:" + itemName + ", ");
        sb.append("itemMediaType:" + itemMediaType + ", ");
        sb.append("itemNode:" + item);
        sb.append("}");
        return sb.toString();
    }
}
