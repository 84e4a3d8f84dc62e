/*
 * Extends the common media-file provider with audio columns and adds a duplicate check.
 * getProjList and importRecord add item_id, artist, album and duration on top of what
 * CommonProjectionProvider selects and reads, and store them into the AudioInfo returned by
 * getMfi. isExisted builds a parameterized selection from a given MediaFileInfo. It then asks a
 * ContentResolver whether any row at the held AudioInfo's URI matches.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.content.ContentResolver;
import android.database.Cursor;

import com.huawei.iptv.stb.dlna.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CommonAudioProjectionProvider extends CommonProjectionProvider {
    private final String TAG = "DATADRIVER";

    public CommonAudioProjectionProvider() {
    }

    public List<String> getProjList() {
        List<String> lst = super.getProjList();
        SqlQueryTool.insertUniqElementIntoList(lst, "item_id");
        SqlQueryTool.insertUniqElementIntoList(lst, "artist");
        SqlQueryTool.insertUniqElementIntoList(lst, "album");
        SqlQueryTool.insertUniqElementIntoList(lst, "DURATION");
        return lst;
    }

    public void importRecord(Cursor cursor) {
        super.importRecord(cursor);
        // item_id is read again after the base call, so the id ends up as the item_id value.
        getMfi().setId(SqlQueryTool.getIntColumn("item_id", cursor));
        getMfi().setArtist(SqlQueryTool.getStringColumn("artist", cursor));
        getMfi().setAlbum(SqlQueryTool.getStringColumn("album", cursor));
        getMfi().setDuration(SqlQueryTool.getIntColumn("DURATION", cursor));
    }

    /**
     * Returns true only when the query yields at least one row; a null mfi or a null cursor gives
     * false. The URI comes from the held AudioInfo, not from mfi, so setMi must have been called
     * first.
     */
    public boolean isExisted(ContentResolver cr, MediaFileInfo mfi) {
        Cursor cursor_favorite = null;
        if (mfi == null) {
            Log.E(TAG, "class favoriteaudiodata function isexisted: input-parameter mfi is null");
            return false;
        } else {
            StringBuilder sb_criteria = new StringBuilder(128);
            List<String> arglist = new ArrayList<String>();

            // Each non-null field appends its clause and its argument in the same order, which
            // keeps the ? markers and arglist aligned. Null fields are left out of the match.
            if (mfi.getArtist() != null) {
                sb_criteria.append("artist" + " = ? ");
                arglist.add(mfi.getArtist());
                Log.D(TAG, "Artist:" + mfi.getArtist());
            }

            if (mfi.getAlbum() != null) {
                if (sb_criteria.toString().length() > 0) {
                    sb_criteria.append(" AND ");
                }
                sb_criteria.append("album" + " = ? ");
                arglist.add(mfi.getAlbum());
                Log.D(TAG, "Album:" + mfi.getAlbum());
            }

            if (mfi.getTitle() != null) {
                if (sb_criteria.toString().length() > 0) {
                    sb_criteria.append(" AND ");
                }
                // Opens a group that must be closed either by the display-name branch or by the
                // else-if below.
                sb_criteria.append("(" + "title" + " = ? ");
                arglist.add(mfi.getTitle());
                Log.D(TAG, "Title:" + mfi.getTitle());
            }

            // Title and display name form one parenthesized OR group
            if (mfi.getDisplayName() != null) {
                // For example, artist "A", title "T", display name "D" and no album give "artist =
                // ? AND (title = ? OR _display_name = ? ) " with arguments A, T, D. A display name
                // alone gives "(_display_name = ? ) ".
                if (mfi.getTitle() != null) {
                    sb_criteria.append(" OR ");
                } else {
                    if (sb_criteria.toString().length() > 0) {
                        sb_criteria.append(" AND ");
                    }
                    sb_criteria.append("(");
                }
                sb_criteria.append("_display_name" + " = ? ) ");
                arglist.add(mfi.getDisplayName());
                Log.D(TAG, "DisplayName:" + mfi.getDisplayName());
            } else if (mfi.getTitle() != null) {
                // Closes the group opened for the title when there is no display name.
                sb_criteria.append(") ");
            }

            String[] argparam = null;

            // With no criteria, argparam stays null and the selection text is empty.
            if (!arglist.isEmpty()) {
                argparam = new String[arglist.size()];
                Log.D(TAG, "class favoriteaudiodata function isExisted: print: arglist: "
                        + arglist.toArray().toString());
                argparam = arglist.toArray(argparam);
            }

            Log.D(TAG, "class favoriteaudiodata function isExisted: print: sb: " + sb_criteria.toString());

            // Projecting the constant 1 fetches no column data; only the row count is used.
            String projName[] = { "1" };
            cursor_favorite = cr.query(getMfi().getUri(), projName, sb_criteria.toString(), argparam, null);

            if (cursor_favorite == null) {
                Log.E(TAG, "class favoriteaudiodata function isExisted : query return cursor_favorite is null");
                return false;
            } else {
                // The cursor is closed on both outcomes before returning.
                if (cursor_favorite.getCount() > 0) {
                    cursor_favorite.close();
                    Log.D(TAG, "class favoriteaudiodata function isExisted : query return true");
                    return true;
                } else {
                    cursor_favorite.close();
                    return false;
                }
            }
        }
    }

    /**
     * Casts the held object, so it throws ClassCastException if that object is not an AudioInfo.
     */
    public AudioInfo getMfi() {
        return (AudioInfo) super.getMi();
    }
}
