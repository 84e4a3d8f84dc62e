/*
 * Gives the DIDL-Lite element names used for parsing and four lists of upnp:class values.
 * BrowseResultDao.getTableType trims a class string and checks it for exact equality against the
 * lists in the order video, audio, image, folder, returning the first table that matches. An
 * unlisted class such as object.item.textItem matches no list and yields -1. The lists are mutable
 * ArrayLists filled once in the static initializer.
 */
package com.huawei.android.ttshare.constant;

import java.util.ArrayList;

/**
 * 定义DIDL-Lite XML解析相关常量
 */
public class DLNAXMLConst {

    // parsing type
    public final static String TYPE_DIDLLITE = "DIDL-Lite";
    /**
     * A container element describes a folder-like node and an item element describes a media
     * object.
     */
    public final static String TYPE_CONTAINER = "container";
    public final static String TYPE_ITEM = "item";

    // 视频类的Class
    public final static ArrayList<String> VIDEO_CLASS = new ArrayList<String>();
    // 音频类的Class
    public final static ArrayList<String> AUDIO_CLASS = new ArrayList<String>();
    // 图片类的Class
    public final static ArrayList<String> IMAGE_CLASS = new ArrayList<String>();
    // 目录类的Class
    public final static ArrayList<String> FOLDER_CLASS = new ArrayList<String>();

    static {
        // for video class
        VIDEO_CLASS.add("object.item.videoItem");
        // The match is exact, so a subtype is recognised only when its full class string appears
        // in the list.
        VIDEO_CLASS.add("object.item.videoItem.movie");
        VIDEO_CLASS.add("object.item.videoItem.videoBroadcast");
        VIDEO_CLASS.add("object.item.videoItem.musicVideoClip");
        // for audio class
        AUDIO_CLASS.add("object.item.audioItem");
        AUDIO_CLASS.add("object.item.audioItem.musicTrack");
        AUDIO_CLASS.add("object.item.audioItem.audioBroadcast");
        AUDIO_CLASS.add("object.item.audioItem.audioBook");
        // for image class
        IMAGE_CLASS.add("object.item.imageItem");
        // Both plain images and photos resolve to the Image table.
        IMAGE_CLASS.add("object.item.imageItem.photo");
        // for folder class
        FOLDER_CLASS.add("object.container");
        // Person, album, genre, channel and storage containers are all treated as folders, so a
        // musicAlbum container is stored as a Folder row.
        FOLDER_CLASS.add("object.container.person");
        FOLDER_CLASS.add("object.container.person.musicArtist");
        FOLDER_CLASS.add("object.container.playlistContainer");
        FOLDER_CLASS.add("object.container.album");
        FOLDER_CLASS.add("object.container.album.musicAlbum");
        FOLDER_CLASS.add("object.container.album.photoAlbum");
        FOLDER_CLASS.add("object.container.genre");
        FOLDER_CLASS.add("object.container.genre.musicGenre");
        FOLDER_CLASS.add("object.container.genre.movieGenre");
        FOLDER_CLASS.add("object.container.channelGroup");
        FOLDER_CLASS.add("object.container.channelGroup.audioChannelGroup");
        FOLDER_CLASS.add("object.container.channelGroup.videoChannelGroup");
        FOLDER_CLASS.add("object.container.epgContainer");
        FOLDER_CLASS.add("object.container.storageSystem");
        FOLDER_CLASS.add("object.container.storageVolume");
        FOLDER_CLASS.add("object.container.storageFolder");
        FOLDER_CLASS.add("object.container.bookmarkFolder");
        FOLDER_CLASS.add("object.container.audio");
        FOLDER_CLASS.add("object.container.video");
        FOLDER_CLASS.add("object.container.image");
    }

}
