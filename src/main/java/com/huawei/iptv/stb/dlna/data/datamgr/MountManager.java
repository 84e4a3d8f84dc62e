/*
 * Builds a list of mounted storage volumes from two strings returned by the native library
 * "mntmgr": an XML block-device table and a plain-text mount listing. getMountInfo fetches both
 * strings, retrying once if either is empty, and passes them to parseXml. parseXml makes one
 * MntInfo per XML element from its UUID, TIME, LABEL and TYPE attributes. It then looks up the
 * element's text in the mount listing through getMountPathByDevInfo, and keeps the entry only when
 * a path under /mnt/mmcblk or /mnt/sd is found. All members are static and no state is kept
 * between calls.
 */
package com.huawei.iptv.stb.dlna.data.datamgr;

import android.util.Log;

import com.huawei.iptv.stb.dlna.data.database.MntInfo;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MountManager
{
    private static final String TAG = "MountManager";
    
    /**
     * Attribute names recognised on each XML element; names are compared after trimming, and any
     * other attribute is only logged.
     */
    private static final String UUID = "UUID";
    
    private static final String TIME = "TIME";
    
    private static final String LABEL = "LABEL";
    
    private static final String TYPE = "TYPE";
    
    private static final String DEVNO = "DEVNO";
    
    /**
     * Ends the mount path after a device match; getMountPathByDevInfo assumes exactly one
     * character separates the device text from the path.
     */
    private static final String SEPARATOR = " ";
    
    static
    {
        // Loaded once at class initialization, before either native method below can be called.
        System.loadLibrary("mntmgr");
    }
    
    /**
     * Returns the block-device table that parseXml reads as XML; an empty result makes
     * getMountInfo try again.
     */
    public static native String nativegetblkidtabinfo();
    
    /**
     * Returns the mount listing that getMountPathByDevInfo searches as plain text.
     */
    public static native String nativegetmountsinfo();
    
    
    /**
     * Returns null when both attempts give an empty string for either source; a successful parse
     * may still return an empty list.
     */
    public static List<MntInfo> getMountInfo()
    {
        String strInfoBlkidtab = null;
        String strInfoMounts = null;
        
        // The post-decrement test lets the loop run while nRetry is 2 and then 1, so at most two
        // attempts are made.
        int nRetry = 2;
        
        /* 读取挂载信息和blkidtab信息，任一为空时重试，最多两次 */
        while ( nRetry-- > 0 )
        {
            // Both strings are read again on every attempt, even if one was non-empty the previous
            // time.
            strInfoMounts = nativegetmountsinfo();
            strInfoBlkidtab = nativegetblkidtabinfo();
            
            if ( StringUtils.isEmpty( strInfoBlkidtab ) )
            {
                continue;
            }
            
            if ( StringUtils.isEmpty( strInfoMounts ) )
            {
                continue;
            }
            
            List<MntInfo> mountInfList = parseXml( strInfoBlkidtab, strInfoMounts );
            
            return mountInfList;
        }
        
        return null;
    }
    
    /**
     * Walks the XML events and turns each start tag into a candidate MntInfo, keeping only
     * candidates whose element text maps to an accepted mount path. Any exception during parsing
     * ends the walk, and the entries collected so far are returned instead of the error.
     */
    public static List<MntInfo> parseXml( String strBlkidtabInfo, String strMounts )
    {
        Log.e( TAG, "parseXml 1" );
        MntInfo mi = null;
        
        List<MntInfo> mountInfList = new ArrayList<MntInfo>();
        
        Log.e( TAG, "parseXml 2" );
        
        XmlPullParser xmlPullParser = null;
        try
        {
            xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
        }
        catch ( XmlPullParserException e1 )
        {
            e1.printStackTrace();
        }
        // The XML reaches the parser as bytes, which setInput below decodes as UTF-8.
        ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
                strBlkidtabInfo.getBytes() );
        
        try
        {
            xmlPullParser.setInput( tInputStringStream, "utf-8" );
            int eventType;
            
            eventType = xmlPullParser.getEventType();
            
            while ( eventType != XmlPullParser.END_DOCUMENT )
            {
                Log.e( TAG, "parseXml eventType:" + eventType );
                switch ( eventType )
                {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    
                    case XmlPullParser.START_TAG:
                        // A new MntInfo is made for every start tag; it is kept only if the steps
                        // below find a mount path for it.
                        mi = new MntInfo();
                        
                        int itagCount = xmlPullParser.getAttributeCount();
                        
                        String attrName;
                        String attrValue;
                        
                        for ( int i = 0; i < itagCount; i++ )
                        {
                            attrName = xmlPullParser.getAttributeName( i );
                            attrValue = xmlPullParser.getAttributeValue( i );
                            // Trimming tolerates whitespace around attribute names; unmatched
                            // attributes are ignored apart from the log line.
                            if ( attrName.trim().equals( UUID ) )
                            {
                                mi.setUUID( attrValue );
                            }
                            else if ( attrName.trim().equals( TIME ) )
                            {
                                mi.setTime( attrValue );
                            }
                            else if ( attrName.trim().equals( LABEL ))
                            {
                                mi.setLabel( attrValue );
                            }
                            else if ( attrName.trim().equals( TYPE ) )
                            {
                                mi.setType( attrValue );
                            }
                            
                            com.huawei.iptv.stb.dlna.util.Log.D( TAG, "xmlPullParser attrName = "
                                    + attrName + " attrValue = " + attrValue );
                        }
                        
                        attrName = xmlPullParser.getName();
                        // nextText reads the element's text and leaves the parser on its end tag,
                        // so the next() call at the bottom of the loop moves past that tag.
                        attrValue = xmlPullParser.nextText();
                        
                        com.huawei.iptv.stb.dlna.util.Log.D( TAG, "xmlPullParser TAG attrName = " + attrName
                                + " attrValue = " + attrValue );
                        
                        // Elements with empty text are dropped without a lookup.
                        if ( StringUtils.isNotEmpty( attrValue ) )
                        {
                            String strPath = getMountPathByDevInfo( strMounts,
                                    attrValue );
                            if ( StringUtils.isEmpty( strPath ) )
                            {
                                com.huawei.iptv.stb.dlna.util.Log.D( TAG, "xmlPullParser strPath is empty" );
                                // This break only leaves the switch, so the MntInfo is dropped and
                                // parsing continues with the next event.
                                break;
                            }
                            
                            mi.setMountPath( strPath );
                            mountInfList.add( mi );
                            
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
            
        }
        catch ( Exception e )
        {
            // Returns the partial list gathered before the exception.
            return mountInfList;
        }
        
        return mountInfList;
    }
    
    /**
     * Finds devInfo in strMountInfo and takes the text from the second character after it up to
     * the next space, returning it when it has an accepted prefix and otherwise searching on from
     * that space. Example: in "sda1 /mnt/sda1 vfat" with devInfo "sda1", index1 is 0, the space
     * search starts at 5 and finds 14, and substring(5, 14) gives "/mnt/sda1", which is returned.
     * Returns null for empty input or when no accepted match remains.
     */
    public static String getMountPathByDevInfo( String strMountInfo,
            String devInfo )
    {
        int index1 = 0;
        int index2 = 0;

        if ( StringUtils.isEmpty( strMountInfo )
                || StringUtils.isEmpty( devInfo ) )
        {
            com.huawei.iptv.stb.dlna.util.Log.E( TAG, "getMountPathByDevInfo input-param empty" );
            return null;
        }

        com.huawei.iptv.stb.dlna.util.Log.D( TAG, "getMountPathByDevInfo strMountInfo: " + strMountInfo
                + "  devInfo:" + devInfo );

        while ( true )
        {
            // Each round starts at the end of the previously rejected path, so a rejected match is
            // not found again.
            index1 = strMountInfo.indexOf( devInfo, index2 );

            if ( -1 == index1 )
            {
                com.huawei.iptv.stb.dlna.util.Log.D( TAG, "getMountPathByDevInfo can't find : " + devInfo );
                break;
            }

            com.huawei.iptv.stb.dlna.util.Log.D( TAG, "getMountPathByDevInfo index 1: " + index1 );

            // The +1 skips the single separator assumed to follow devInfo.
            index2 = strMountInfo.indexOf( SEPARATOR, index1 + devInfo.length()
                    + 1 );

            com.huawei.iptv.stb.dlna.util.Log.D( TAG, "getMountPathByDevInfo index 2: " + index2 );

            String strRlt = strMountInfo.substring( index1 + devInfo.length()
                    + 1, index2 );

            // An empty result means the character after the skipped one is already a space; the
            // search resumes from that space.
            if ( StringUtils.isEmpty( strRlt ) )
            {
                com.huawei.iptv.stb.dlna.util.Log.D( TAG, "getMountPathByDevInfo not found" );
                continue;
            }

            // A path without an accepted prefix is rejected, and the loop looks for the next
            // occurrence of devInfo.
            if ( islegally( strRlt ) )
            {
                com.huawei.iptv.stb.dlna.util.Log.D( TAG, "getMountPathByDevInfo result: -" + strRlt );
                return strRlt;
            }
        }
        return null;
    }
    
    /*只处理sd卡和mmcblk的路径*/
    private static boolean islegally( String strRlt )
    {
        // The prefix checks are literal, so "/mnt/sd" accepts any path that starts with it, such
        // as "/mnt/sdb1" or "/mnt/sdcard".
        return ( strRlt.startsWith( "/mnt/mmcblk" ) 
                || strRlt.startsWith( "/mnt/sd" ) );
    }
}
