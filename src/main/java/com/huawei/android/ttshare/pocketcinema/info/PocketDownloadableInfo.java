/*
 * A DataBaseInfo whose constructors all fix the type to VIDEO and otherwise reuse the superclass's
 * URL building. The six-argument form also fills the inherited file size, modify date and server
 * save path.
 */
package com.huawei.android.ttshare.pocketcinema.info;

public class PocketDownloadableInfo extends DataBaseInfo {
	
    private static final long serialVersionUID = -2848780941672779231L;

    public PocketDownloadableInfo(String name) {
        super(name, DataBaseInfo.DataInfoType.VIDEO);
    }

    public PocketDownloadableInfo() {
        // Delegates with a null title, so the item is VIDEO-typed with no URLs.
        this(null);
    }

    public PocketDownloadableInfo(String name, String thumail_url, String image_url) {
        super(name, DataBaseInfo.DataInfoType.VIDEO, thumail_url, image_url);
    }
    public PocketDownloadableInfo(String name, String thumail_url, String image_url, int _duration,String dateName) {
        super(name, DataBaseInfo.DataInfoType.VIDEO, thumail_url, image_url, _duration);
        // Set after the super call, because no superclass constructor takes a date name.
        this.mDateName = dateName;
    }
    
    public PocketDownloadableInfo(String name, String thumail_url, String image_url, int _duration,String dateName, long filesize) {
        super(name, DataBaseInfo.DataInfoType.VIDEO, thumail_url, image_url, _duration);
        this.mDateName = dateName;
        super.setFileSize (filesize);
        super.setModifyDate(dateName);
        // Receives the raw image_url, not the host-prefixed, rewritten mImageUrl.
        super.setServerSavePath(image_url);
    }
}
