/*
 * Holds the app's feature switches as static flags in nested holder classes and fills them from an
 * XML capability stream. readXMLToCapabilitySet walks the stream with a pull parser. Section tags
 * (mycubic, myphone, file_backup) open and close a section through its Init flag. Each feature
 * tag's text sets the matching flag in whichever sections are open at that moment. The parser
 * overwrites only the flags whose tags appear, so clearCapabilitySet, which writes back the values
 * the fields start with, is what returns everything to defaults. All state is static and shared by
 * every caller.
 */
package com.huawei.android.ttshare.magicbox;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class CapabilitySetInfo {
    
    /**
     * Tag names for the top-level switches; among these, readXMLToCapabilitySet matches only
     * CS_TOP_POCKETCINEMA.
     */
    public static final String CS_TOP_MYCUBIC              = "mycubic_enabled";
    public static final String CS_TOP_MYPHONE              = "myphone_enabled";
    public static final String CS_TOP_REMOTE               = "remote_enabled";
    public static final String CS_TOP_POCKETCINEMA         = "pocket_cinema_enabled";
    public static final String CS_TOP_FILEBACKUP           = "file_backup_enabled";
    public static final String CS_TOP_TRANSMISSIONLOG      = "transmission_log_enabled";
    public static final String CS_TOP_USERMANAGER          = "user_manager_enabled";
    
    /**
     * Section tag for the MyCubic holder; like CS_SECOND_MYPHONE and CS_SECOND_FILEBACKUP it
     * carries no value of its own, and its start and end tags only open and close the section.
     */
    public static final String CS_SECOND_MYCUBIC           = "mycubic";
    /**
     * Feature tags whose text ("1" means enabled) goes to the MyCubic holder, the MyPhone holder,
     * or both, depending on which sections are open when the tag is read.
     */
    public static final String CS_SECOND_PICTURE           = "picture_enabled";
    public static final String CS_SECOND_VIDEO             = "video_enabled";
    public static final String CS_SECOND_MUSIC             = "music_enabled";
    public static final String CS_SECOND_FOLDER            = "folder_enabled";
    
    public static final String CS_SECOND_MYPHONE           = "myphone";
    public static final String CS_SECOND_FILEBACKUP        = "file_backup";
    /**
     * Feature tags applied only to the file backup holder, and only while a file_backup section is
     * open.
     */
    public static final String CS_SECOND_FILEBACKUP_MANUAL = "manual_enabled";
    public static final String CS_SECOND_FILEBACKUP_AUTO   = "auto_enabled";
    public static final String CS_SECOND_FILEBACKUP_SELECTMENU   = "select_menu_enabled";
    
    /**
     * Top-level switches, all enabled by default; the parser sets only the pocket cinema one.
     */
    public static class TopLevel {
        private static boolean m_bMyCubic = true;
        private static boolean m_bMyPhone = true;
        private static boolean m_bRemote = true;
        private static boolean m_bPocketcinema = true;
        private static boolean m_bFilebackup = true;
        private static boolean m_bTransmission = true;
        private static boolean m_bUsermanager = true;
        
        public static boolean isbMyCubic() {
            return m_bMyCubic;
        }
        public static void setbMyCubic(boolean bmycubic) {
            TopLevel.m_bMyCubic = bmycubic;
        }
        public static boolean isbMyPhone() {
            return m_bMyPhone;
        }
        public static void setbMyPhone(boolean bmyphone) {
            TopLevel.m_bMyPhone = bmyphone;
        }
        public static boolean isbRemote() {
            return m_bRemote;
        }
        public static void setbRemote(boolean bremote) {
            TopLevel.m_bRemote = bremote;
        }
        public static boolean isbPocketcinema() {
            return m_bPocketcinema;
        }
        public static void setbPocketcinema(boolean bpocketcinema) {
            TopLevel.m_bPocketcinema = bpocketcinema;
        }
        public static boolean isbFilebackup() {
            return m_bFilebackup;
        }
        public static void setbFilebackup(boolean bfilebackup) {
            TopLevel.m_bFilebackup = bfilebackup;
        }
        public static boolean isbTransmission() {
            return m_bTransmission;
        }
        public static void setbTransmissionLog(boolean btransmissionlog) {
            TopLevel.m_bTransmission = btransmissionlog;
        }
        public static boolean isbUsermanager() {
            return m_bUsermanager;
        }
        public static void setbUsermanager(boolean busermanager) {
            TopLevel.m_bUsermanager = busermanager;
        }
    }
    
    /**
     * Feature flags for the MyCubic section; m_bInit is not a feature but marks that the parser is
     * inside a mycubic element, and it gates every write to this holder during parsing.
     */
    public static class SecondLevel_MyCubic {
        private static boolean m_bInit = false;
        private static boolean m_bPicture = true;
        private static boolean m_bVideo = true;
        private static boolean m_bMusic = true;
        /**
         * Folder starts disabled, unlike the other three features, and clearCapabilitySet restores
         * that.
         */
        private static boolean m_bFolder = false;
        
        public static boolean isInit() {
            return m_bInit;
        }
        public static void setbInit(boolean init) {
            SecondLevel_MyCubic.m_bInit = init;
        }
        
        public static boolean isbPicture() {
            return m_bPicture;
        }
        public static void setbPicture(boolean picture) {
            SecondLevel_MyCubic.m_bPicture = picture;
        }
        public static boolean isbVideo() {
            return m_bVideo;
        }
        public static void setbVideo(boolean video) {
            SecondLevel_MyCubic.m_bVideo = video;
        }
        public static boolean isbMusic() {
            return m_bMusic;
        }
        public static void setbMusic(boolean music) {
            SecondLevel_MyCubic.m_bMusic = music;
        }
        public static boolean isbFolder() {
            return m_bFolder;
        }
        public static void setbFolder(boolean folder) {
            SecondLevel_MyCubic.m_bFolder = folder;
        }
    }
    
    /**
     * Same layout and defaults as SecondLevel_MyCubic; the parser writes the shared picture,
     * video, music and folder tags into both holders whenever both sections are open at once, such
     * as when one is nested in the other.
     */
    public static class SecondLevel_MyPhone {
        private static boolean m_bInit = false;
        private static boolean m_bPicture = true;
        private static boolean m_bVideo = true;
        private static boolean m_bMusic = true;
        private static boolean m_bFolder = false;
        
        public static boolean isInit() {
            return m_bInit;
        }
        public static void setbInit(boolean init) {
            SecondLevel_MyPhone.m_bInit = init;
        }
        
        public static boolean isbPicture() {
            return m_bPicture;
        }
        public static void setbPicture(boolean picture) {
            SecondLevel_MyPhone.m_bPicture = picture;
        }
        public static boolean isbVideo() {
            return m_bVideo;
        }
        public static void setbVideo(boolean video) {
            SecondLevel_MyPhone.m_bVideo = video;
        }
        public static boolean isbMusic() {
            return m_bMusic;
        }
        public static void setbMusic(boolean music) {
            SecondLevel_MyPhone.m_bMusic = music;
        }
        public static boolean isbFolder() {
            return m_bFolder;
        }
        public static void setbFolder(boolean folder) {
            SecondLevel_MyPhone.m_bFolder = folder;
        }
    }
    
    /**
     * Backup options; m_bInit marks an open file_backup element, select menu starts disabled, and
     * manual and auto start enabled.
     */
    public static class SecondLevel_FileBackup {
        private static boolean m_bInit = false;
        private static boolean m_bManual = true;
        private static boolean m_bAuto = true;
        private static boolean m_bSelectMenu = false;
        
        public static boolean isInit() {
            return m_bInit;
        }
        public static void setbInit(boolean init) {
            SecondLevel_FileBackup.m_bInit = init;
        }
        
        public static boolean isbManual() {
            return m_bManual;
        }
        public static void setbManual(boolean picture) {
            SecondLevel_FileBackup.m_bManual = picture;
        }
        public static boolean isbAuto() {
            return m_bAuto;
        }
        public static void setbAuto(boolean video) {
            SecondLevel_FileBackup.m_bAuto = video;
        }
        public static boolean isbSelectMenu() {
            return m_bSelectMenu;
        }
        public static void setbSelectMenu(boolean bselectmenu) {
            SecondLevel_FileBackup.m_bSelectMenu = bselectmenu;
        }
    }
    
    /**
     * Reads the stream as UTF-8 and applies each recognised tag until END_DOCUMENT, matching tag
     * names case-insensitively. Any parser or IO exception propagates, leaving the flags written
     * so far in place and possibly a section's Init flag still true until clearCapabilitySet runs.
     */
    public static void readXMLToCapabilitySet(InputStream inStream) throws Exception{
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(inStream, "UTF-8");               //设置输入流 并指明编码方式
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    // getName is non-null on a START_TAG, so the equalsIgnoreCase chain below runs
                    // for every element; unrecognised tags match nothing and are skipped.
                    String namestart = parser.getName();
                    if (namestart.equalsIgnoreCase(CS_TOP_POCKETCINEMA)) {
                        // nextText reads the element's text and leaves the parser on that
                        // element's END_TAG. Only the exact text "1" enables, so "0", "true", " 1"
                        // or an empty element all disable.
                        String cs_pocketcinema_status = parser.nextText();
                        TopLevel.setbPocketcinema("1".equals(cs_pocketcinema_status));
                    }
                    // Section start tags only set Init; the flag stays set until the matching end
                    // tag, so feature tags read in between are routed to this section.
                    if (namestart.equalsIgnoreCase(CS_SECOND_MYCUBIC)) {
                        SecondLevel_MyCubic.setbInit(true);
                    }
                    if (namestart.equalsIgnoreCase(CS_SECOND_MYPHONE)) {
                        SecondLevel_MyPhone.setbInit(true);
                    }
                    if (namestart.equalsIgnoreCase(CS_SECOND_FILEBACKUP)) {
                        SecondLevel_FileBackup.setbInit(true);
                    }
                    
                    // Example: <mycubic><picture_enabled>0</picture_enabled></mycubic> sets
                    // MyCubic picture to false and leaves MyPhone unchanged, because only
                    // MyCubic's Init is true at that moment. The same tag outside any section is
                    // read and discarded.
                    if (namestart.equalsIgnoreCase(CS_SECOND_PICTURE)) {
                        String cs_picture_status = parser.nextText();
                        if (SecondLevel_MyCubic.isInit()) {
                            SecondLevel_MyCubic.setbPicture("1".equals(cs_picture_status));
                        }
                        if (SecondLevel_MyPhone.isInit()) {
                            SecondLevel_MyPhone.setbPicture("1".equals(cs_picture_status));
                        }
                    }
                    if (namestart.equalsIgnoreCase(CS_SECOND_VIDEO)) {
                        String cs_video_status = parser.nextText();
                        if (SecondLevel_MyCubic.isInit()) {
                            SecondLevel_MyCubic.setbVideo("1".equals(cs_video_status));
                        }
                        if (SecondLevel_MyPhone.isInit()) {
                            SecondLevel_MyPhone.setbVideo("1".equals(cs_video_status));
                        }
                    }
                    if (namestart.equalsIgnoreCase(CS_SECOND_MUSIC)) {
                        String cs_music_status = parser.nextText();
                        if (SecondLevel_MyCubic.isInit()) {
                            SecondLevel_MyCubic.setbMusic("1".equals(cs_music_status));
                        }
                        if (SecondLevel_MyPhone.isInit()) {
                            SecondLevel_MyPhone.setbMusic("1".equals(cs_music_status));
                        }
                    }
                    if (namestart.equalsIgnoreCase(CS_SECOND_FOLDER)) {
                        String cs_folder_status = parser.nextText();
                        if (SecondLevel_MyCubic.isInit()) {
                            SecondLevel_MyCubic.setbFolder("1".equals(cs_folder_status));
                        }
                        if (SecondLevel_MyPhone.isInit()) {
                            SecondLevel_MyPhone.setbFolder("1".equals(cs_folder_status));
                        }
                    }
                    // Backup options are applied only inside an open file_backup element; outside
                    // it the text is consumed and ignored.
                    if (namestart.equalsIgnoreCase(CS_SECOND_FILEBACKUP_MANUAL)) {
                        String cs_backup_status = parser.nextText();
                        if (SecondLevel_FileBackup.isInit()) {
                            SecondLevel_FileBackup.setbManual("1".equals(cs_backup_status));
                        }
                    }
                    if (namestart.equalsIgnoreCase(CS_SECOND_FILEBACKUP_AUTO)) {
                        String cs_backup_status = parser.nextText();
                        if (SecondLevel_FileBackup.isInit()) {
                            SecondLevel_FileBackup.setbAuto("1".equals(cs_backup_status));
                        }
                    }
                    if (namestart.equalsIgnoreCase(CS_SECOND_FILEBACKUP_SELECTMENU)) {
                        String cs_backup_status = parser.nextText();
                        if (SecondLevel_FileBackup.isInit()) {
                            SecondLevel_FileBackup.setbSelectMenu("1".equals(cs_backup_status));
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String nameend = parser.getName(); //当前事件获取标签名字
                    // Closing a section clears its Init, so later feature tags stop reaching it.
                    // End tags of elements not read with nextText also arrive here but match no
                    // section name.
                    if (nameend.equalsIgnoreCase(CS_SECOND_MYCUBIC)) {
                        SecondLevel_MyCubic.setbInit(false);
                    }
                    if (nameend.equalsIgnoreCase(CS_SECOND_MYPHONE)) {
                        SecondLevel_MyPhone.setbInit(false);
                    }
                    if (nameend.equalsIgnoreCase(CS_SECOND_FILEBACKUP)) {
                        SecondLevel_FileBackup.setbInit(false);
                    }
                    
                    break;
            }
            // After a nextText call the parser sits on that element's END_TAG, so this step moves
            // past it and the END_TAG case never sees feature elements.
            eventType = parser.next();
        }        
    }
    
    /**
     * Resets every flag to its field initializer value and closes all three sections. Call it
     * before readXMLToCapabilitySet so that flags absent from the new stream do not keep values
     * from an earlier read.
     */
    public static void clearCapabilitySet() {
        TopLevel.setbMyCubic(true);
        TopLevel.setbMyPhone(true);
        TopLevel.setbRemote(true);
        TopLevel.setbPocketcinema(true);
        TopLevel.setbFilebackup(true);
        TopLevel.setbTransmissionLog(true);
        TopLevel.setbUsermanager(true);
        
        SecondLevel_MyCubic.setbInit(false);
        SecondLevel_MyCubic.setbPicture(true);
        SecondLevel_MyCubic.setbVideo(true);
        SecondLevel_MyCubic.setbMusic(true);
        SecondLevel_MyCubic.setbFolder(false);
        
        SecondLevel_MyPhone.setbInit(false);
        SecondLevel_MyPhone.setbPicture(true);
        SecondLevel_MyPhone.setbVideo(true);
        SecondLevel_MyPhone.setbMusic(true);
        SecondLevel_MyPhone.setbFolder(false);
        
        SecondLevel_FileBackup.setbInit(false);
        SecondLevel_FileBackup.setbManual(true);
        SecondLevel_FileBackup.setbAuto(true);
        SecondLevel_FileBackup.setbSelectMenu(false);        
    }
}
