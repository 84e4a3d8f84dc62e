/*
 * Reads, counts and deletes audio, video and image rows in the Android MediaStore external content
 * provider, using static helpers that share fixed projections and filter clauses. Listing calls
 * build a selection, run one ContentResolver query, and pass the cursor to DLNAAudioInfo,
 * DLNAVideoInfo or DLNAImageInfo to turn rows into objects. The selection is one of: a shared base
 * filter, a directory LIKE pattern, an exact path, a date window or a page offset. Deletes and
 * thumbnail lookups dispatch on an integer media type (1 audio, 2 video, 3 image) to per-type
 * helpers that assemble an IN clause. Every field is a static constant, so calls share no changing
 * state and need no particular order.
 */
package com.huawei.android.ttshare.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.huawei.android.ttshare.info.DLNAAudioInfo;
import com.huawei.android.ttshare.info.DLNAImageInfo;
import com.huawei.android.ttshare.info.DLNAVideoInfo;
import com.huawei.android.ttshare.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Database operation class.
 */
public final class DLNAProvider {

    /**
     * Log tag passed to LogUtil by the count helper and the path-reading helper.
     */
    private static final String TAG = "DLNAProvider";

    /**
     * Smallest image size, in bytes, that the base image filter accepts: 1024 * 2 = 2048.
     */
    private static final int MIN_PHOTO_SIZE = 1024 * 2;

    /**
     * Base image filter: a row passes only if its path is non-null and non-empty and its size is
     * at least MIN_PHOTO_SIZE, so a 1500-byte picture is left out. The full, paged, dated and
     * count image queries and the image path list use it. The directory and exact-path lookups do
     * not.
     */
    private static final String mImagesSelections = MediaStore.Images.Media.DATA + " is not null "
            + "and " + MediaStore.Images.Media.DATA + " <> '' "
            + "and " + MediaStore.Images.Media.SIZE + " >= " + MIN_PHOTO_SIZE;

    /**
     * Projection for the image listing queries whose cursors go to DLNAImageInfo.getImages; a
     * column left out here cannot be read from those cursors.
     */
    private final static String[] mImageColumnStrings = new String[] {
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.TITLE,
        MediaStore.Images.Media.DESCRIPTION,
        MediaStore.Images.Media.BUCKET_ID,
        MediaStore.Images.Media.DATE_TAKEN,
        MediaStore.Images.Media.MINI_THUMB_MAGIC,
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.PICASA_ID,
        MediaStore.Images.Media.IS_PRIVATE,
        MediaStore.Images.Media.ORIENTATION,
        MediaStore.Images.Media.DATE_ADDED,
        MediaStore.Images.Media.SIZE,
        MediaStore.Images.Media.DISPLAY_NAME,
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
    };
    /**
     * Lower bound for video duration in the base video filter. At 0 it admits every row that has a
     * duration. In SQL a null duration fails the comparison, so such rows are left out.
     */
    private static final int MIN_VIDEO_DURATION = 0;
    /**
     * Base video filter: non-null, non-empty path and a duration at or above MIN_VIDEO_DURATION.
     * The full, paged, dated and count video queries and the video path list share it.
     */
    private static final String mVideoSelections = MediaStore.Video.Media.DATA + " is not null "
            + "and " + MediaStore.Video.Media.DATA + " <> '' "
            + "and " + MediaStore.Video.Media.DURATION + " >= " + MIN_VIDEO_DURATION;

    /**
     * Projection for the video listing queries whose cursors go to DLNAVideoInfo.getVideos.
     */
    private final static String[] mVideoColumnStrings = new String[] {
        MediaStore.Video.Media._ID,
        MediaStore.Video.Media.TITLE,
        MediaStore.Video.Media.ARTIST,
        MediaStore.Video.Media.DURATION,
        MediaStore.Video.Media.BOOKMARK,
        MediaStore.Video.Media.DESCRIPTION,
        MediaStore.Video.Media.BUCKET_ID,
        MediaStore.Video.Media.DATE_TAKEN,
        MediaStore.Video.Media.MINI_THUMB_MAGIC,
        MediaStore.Video.Media.RESOLUTION,
        MediaStore.Video.Media.TAGS,
        MediaStore.Video.Media.CATEGORY,
        MediaStore.Video.Media.LANGUAGE,
        MediaStore.Video.Media.DATA,
        MediaStore.Video.Media.DATE_ADDED,
        MediaStore.Video.Media.SIZE,
        MediaStore.Video.Media.DISPLAY_NAME,
        MediaStore.Video.Media.TITLE
        };

    /**
     * Shortest audio duration kept by the base audio filter, in the milliseconds MediaStore uses:
     * 1000 * 8 = 8000, eight seconds.
     */
    private static final int MIN_AUDIO_DURATION = 1000 * 8;

    /**
     * Base audio filter: non-empty path and either a duration of at least 8000 ms or no duration
     * at all. The is-null branch keeps rows without a duration, which the comparison alone would
     * drop. A 5000 ms clip is excluded and a 9000 ms one is kept.
     */
    private static final String mAudioSelections = MediaStore.Audio.Media.DATA + " is not null "
            + "and " + MediaStore.Video.Media.DATA + " <> '' "
            + "and ((" + MediaStore.Audio.Media.DURATION + " >= " + MIN_AUDIO_DURATION
            + ") or (" + MediaStore.Audio.Media.DURATION + " is null))";

    /**
     * Projection for the audio listing queries whose cursors go to DLNAAudioInfo.getAudios.
     */
    private final static String[] mAudioColumnStrings = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.COMPOSER,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.YEAR,
            MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.BOOKMARK,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.TITLE_KEY,
            MediaStore.Audio.Media.IS_PODCAST,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.TITLE_KEY
    };

    /**
     * Delete media files by the path parameters.
     * 
     * @param context
     *            Application's context object.
     * @param filePath
     *            The path parameter of media files.
     * @param mediaType
     *            The type of media (1 audio, 2 video, 3 photo).
     * @return Returns -1 if the deleted failed.
     */
    public static int deleteMediaFiles(Context context, String[] filePath, int mediaType) {
        // Starts at -1, so a null context and an unrecognised media type both report -1. Otherwise
        // the result is the row count returned by the provider's delete, which is 0 when no path
        // matched.
        int successCount = -1;
        if (context == null) {
            return successCount;
        }
        // Dispatch on the media type code: 1 audio, 2 video, 3 image. Each helper removes the
        // MediaStore rows whose path equals one of filePath.
        switch (mediaType) {
        case 1:
            successCount = deleteAudiosFromMediaStore(context, filePath);
            break;
        case 2:
            successCount = deleteVideosFromMediaStore(context, filePath);
            break;
        case 3:
            successCount = deleteImagesFromMediaStore(context, filePath);
            break;
        default:
            break;
        }
        return successCount;
    }

    /**
     * Delete thumbnail information by resourceIds.
     * 
     * @param context
     *            Application's context object.
     * @param mediaType
     *            The type of media (2 video, 3 photo).
     * @return Returns -1 if the deleted failed.
     */
    public static int deleteMediaThumbnails(Context context, int[] resourceIds, int mediaType) {
        // Same -1 convention as deleteMediaFiles. Audio (1) has no thumbnail branch, so it falls
        // to default and returns -1.
        int imageCount = -1;
        if (context == null) {
            return imageCount;
        }
        switch (mediaType) {
        case 2:
            imageCount = deleteVideoThumbnails(context, resourceIds);
            break;
        case 3:
            imageCount = deleteImageThumbnails(context, resourceIds);
            break;
        default:
            break;
        }

        return imageCount;
    }

    public static String[] getMediaFilesThumbnailPath(Context context, int[] resourceIds, int mediaType) {
        String[] thumbnailDataPath = null;

        // Only 2 and 3 are handled; any other type, audio included, leaves the result null.
        switch (mediaType) {
        case 2:
            thumbnailDataPath = getVideoIconPath(context, resourceIds);
            break;
        case 3:
            thumbnailDataPath = getImagesIconPath(context, resourceIds);
            break;
        default:
            break;
        }

        return thumbnailDataPath;
    }

    /** # icon path of videos*/
    private static String[] getVideoIconPath(Context mContext, int[] resourceIds) {
        // Builds the id list as quoted text instead of bound arguments: ids {5, 9} produce
        // ("5","9"). The opening parenthesis comes before the first id and the closing one after
        // the last.
        final StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < resourceIds.length) {
            if (i == 0) {
                sb.append("(");
            }
            sb.append("\"");
            sb.append(resourceIds[i]);
            sb.append("\"");
            if (i != resourceIds.length - 1) {
                sb.append(",");
            } else {
                sb.append(")");
            }
            i++;
        }

        // Only the thumbnail file path column is fetched.
        final String[] columnsStrings = new String[] { MediaStore.Video.Thumbnails.DATA };
        // With the ids above, the clause reads video_id IN("5","9"), with IN joined directly to
        // the parenthesised list.
        final String whereClause = MediaStore.Video.Thumbnails.VIDEO_ID + " IN" + sb.toString();
        final Cursor cursor = mContext.getContentResolver().query(
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, columnsStrings, whereClause,
                null, null);
        String[] videoIconFilePath = null;
        if (cursor != null) {
            // The array holds one entry per matching thumbnail row, so its length can differ from
            // resourceIds. Its order follows the provider's row order, not the order of
            // resourceIds. Null is returned only when the query gives no cursor.
            videoIconFilePath = new String[cursor.getCount()];
            if (cursor.moveToFirst()) {
                do {
                    // The 0-based cursor position serves as the array index, so the forward walk
                    // fills slots 0 to getCount - 1.
                    videoIconFilePath[cursor.getPosition()] = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                } while (cursor.moveToNext());
            }
            // The cursor is closed once every path is read; the returned array does not depend on
            // it.
            cursor.close();
        }
        return videoIconFilePath;
    }

    /** # icon path of images*/
    private static String[] getImagesIconPath(Context mContext, int[] resourceIds) {
        // Same quoted-id list as getVideoIconPath, built with a for loop: the single id {3} gives
        // ("3").
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < resourceIds.length; i++) {
            if (i == 0) {
                sb.append("(");
            }
            sb.append("\"");
            sb.append(resourceIds[i]);
            sb.append("\"");
            if (i != resourceIds.length - 1) {
                sb.append(",");
            } else {
                sb.append(")");
            }
        }

        final String[] columnsStrings = new String[] { MediaStore.Images.Thumbnails.DATA };
        // Matches image thumbnails by image_id; every matching thumbnail row adds one path to the
        // result.
        final String whereClause = MediaStore.Images.Thumbnails.IMAGE_ID + " IN" + sb.toString();
        final Cursor cursor = mContext.getContentResolver().query(
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columnsStrings, whereClause,
                null, null);
        String[] imageIconFilePath = null;
        if (cursor != null) {
            // Sized by the row count and filled by cursor position, as in getVideoIconPath.
            imageIconFilePath = new String[cursor.getCount()];
            if (cursor.moveToFirst()) {
                do {
                    imageIconFilePath[cursor.getPosition()] = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return imageIconFilePath;
    }

    private static int deleteAudiosFromMediaStore(Context mContext, String[] audioFilePath) {
        // Returns -1 without querying when there is no context or resolver, which matches the
        // caller's failure value.
        if (mContext == null || mContext.getContentResolver() == null) {
            return -1;
        }

        // one bound placeholder per path
        final StringBuffer audioPathCon = new StringBuffer();
        // For two paths the loop yields (?,?). The path array itself is passed as the selection
        // arguments, so there is one placeholder per path and paths need no quoting.
        for (int i = 0; i < audioFilePath.length; i++) {
            if (i == 0) {
                audioPathCon.append("(");
            }
            audioPathCon.append("?");
            if (i != audioFilePath.length - 1) {
                audioPathCon.append(",");
            } else {
                audioPathCon.append(")");
            }
        }

        final String whereClause = MediaStore.Audio.Media.DATA + " IN" + audioPathCon.toString();
        // Deletes every audio row whose _data column equals one of the paths and returns how many
        // rows the provider removed.
        return mContext.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                whereClause, audioFilePath);
    }

    private static int deleteImagesFromMediaStore(Context mContext, String[] imageFilePath) {
        if (mContext == null || mContext.getContentResolver() == null) {
            return -1;
        }

        // one bound placeholder per path
        final StringBuffer imagePathCon = new StringBuffer();
        // Same placeholder list as the audio delete: three paths give (?,?,?).
        for (int i = 0; i < imageFilePath.length; i++) {
            if (i == 0) {
                imagePathCon.append("(");
            }
            imagePathCon.append("?");
            if (i != imageFilePath.length - 1) {
                imagePathCon.append(",");
            } else {
                imagePathCon.append(")");
            }
        }

        final String whereClause = MediaStore.Images.Media.DATA + " IN" + imagePathCon.toString();
        // Removes image rows by exact path and returns the provider's deleted-row count.
        return mContext.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                whereClause, imageFilePath);
    }

    private static int deleteVideosFromMediaStore(Context mContext, String[] videoFilePath) {
        if (mContext == null || mContext.getContentResolver() == null) {
            return -1;
        }

        // one bound placeholder per path
        final StringBuffer videoPathCon = new StringBuffer();
        // Placeholder list built the same way, one ? per video path.
        for (int i = 0; i < videoFilePath.length; i++) {
            if (i == 0) {
                videoPathCon.append("(");
            }
            videoPathCon.append("?");
            if (i != videoFilePath.length - 1) {
                videoPathCon.append(",");
            } else {
                videoPathCon.append(")");
            }
        }

        final String whereClause = MediaStore.Video.Media.DATA + " IN" + videoPathCon.toString();
        // Removes video rows by exact path; the result is the number of rows deleted.
        return mContext.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                whereClause, videoFilePath);
    }

    /**
     * Deletes image thumbnail rows for the given image ids and returns the deleted-row count.
     * Unlike the path deletes, the ids are written into the clause as quoted text and no selection
     * arguments are passed.
     */
    private static int deleteImageThumbnails(Context mContext, int[] image_id) {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < image_id.length; i++) {
            if (i == 0) {
                sb.append("(");
            }
            sb.append("\"");
            sb.append(image_id[i]);
            sb.append("\"");
            if (i != image_id.length - 1) {
                sb.append(",");
            } else {
                sb.append(")");
            }
        }
        // For ids {4, 7} the clause is image_id IN("4","7").
        final String where_image = MediaStore.Images.Thumbnails.IMAGE_ID + " IN" + sb.toString();
        return mContext.getContentResolver().delete(
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, where_image, null);
    }

    /**
     * Video counterpart of deleteImageThumbnails, matching thumbnail rows on video_id.
     */
    private static int deleteVideoThumbnails(Context mContext, int[] video_id) {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < video_id.length; i++) {
            if (i == 0) {
                sb.append("(");
            }
            sb.append("\"");
            sb.append(video_id[i]);
            sb.append("\"");
            if (i != video_id.length - 1) {
                sb.append(",");
            } else {
                sb.append(")");
            }
        }
        final String where_video = MediaStore.Video.Thumbnails.VIDEO_ID + " IN" + sb.toString();
        return mContext.getContentResolver().delete(
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, where_video, null);
    }

    /** # get images by directory */
    public static List<DLNAImageInfo> getAllImagesFromMediaStoreByDir(Context mContext, String dir) {
        List<DLNAImageInfo> imageList;
        Cursor cur;
        // A missing context or resolver yields an empty list instead of null, so callers can
        // iterate the result directly.
        if (mContext == null || mContext.getContentResolver() == null) {
            imageList = new ArrayList<DLNAImageInfo>();
        } else {
            // The pattern wraps dir in % on both sides, so dir Camera matches
            // /sdcard/DCIM/Camera/a.jpg and also /sdcard/OldCamera/b.jpg. The base size filter is
            // not applied, so small images are included. Rows come newest first.
            final String searchCondition = MediaStore.Images.ImageColumns.DATA + " like ?";
            cur = mContext.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    mImageColumnStrings, searchCondition, new String[] {
                        "%" + dir + "%"
                    },
                    MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            // The cursor goes straight to DLNAImageInfo.getImages, which builds the returned list;
            // this method does not close it.
            imageList = DLNAImageInfo.getImages(cur, mContext);
        }
        return imageList;
    }

    /** get audio items by specifying the directory*/
    public static List<DLNAAudioInfo> getAudiosFromMediaStoreByDir(Context context, String dir) {
        List<DLNAAudioInfo> audioList;
        Cursor cur;
        if (context == null || context.getContentResolver() == null) {
            audioList = new ArrayList<DLNAAudioInfo>();
        } else {
            // Audio rows whose path contains dir, with no base audio filter. They are sorted by
            // TITLE_KEY, the provider's sort key for titles, instead of by date.
            final String whereClause = MediaStore.Audio.Media.DATA + " like ?";
            cur = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    mAudioColumnStrings, whereClause, new String[] {
                        "%" + dir + "%"
                    },
                    MediaStore.Audio.Media.TITLE_KEY);
            // Uses the one-argument getAudios overload, unlike the full and dated audio listings,
            // which also pass the context.
            audioList = DLNAAudioInfo.getAudios(cur);
        }
        return audioList;
    }

    /**
     * Lists every audio row that passes the base audio filter, most recently added first, or an
     * empty list when there is no context or resolver.
     */
    public static List<DLNAAudioInfo> getAllAudioFromMediaStore(Context mContext) {
        List<DLNAAudioInfo> audioList;
        Cursor cur;
        if (mContext == null || mContext.getContentResolver() == null) {
            audioList = new ArrayList<DLNAAudioInfo>();
        } else {
            cur = mContext.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mAudioColumnStrings,
                    mAudioSelections, null,
                    MediaStore.Audio.AudioColumns.DATE_ADDED
                            + " DESC");
            audioList = DLNAAudioInfo.getAudios(cur, mContext);
        }
        return audioList;
    }

    /**
     * <p>
     * get paging data
     * </p>
     */
    public static List<DLNAAudioInfo> getAllAudioFromMediaStoreWithPagination(Context mContext,
            int start) {
        Cursor cur;
        // Fetches one page of at most 100 audio rows. The LIMIT clause is appended to the sort
        // order string, so start=200 gives date_added DESC LIMIT 200,100. That is an offset of
        // 200, covering rows 201 to 300 of the newest-first list.
        cur = mContext.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mAudioColumnStrings,
                mAudioSelections, null,
                MediaStore.Audio.AudioColumns.DATE_ADDED
                        + " DESC" + " LIMIT " + start + ",100");
        return DLNAAudioInfo.getAudios(cur, mContext);
    }

    /**
     * Lists every video row that passes the base video filter, newest first, or an empty list when
     * there is no context or resolver.
     */
    public static List<DLNAVideoInfo> getAllVideoFromMediaStore(Context mContext) {
        List<DLNAVideoInfo> videoList;
        Cursor cur;
        if (mContext == null || mContext.getContentResolver() == null) {
            videoList = new ArrayList<DLNAVideoInfo>();
        } else {
            cur = mContext.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mVideoColumnStrings,
                    mVideoSelections, null,
                    MediaStore.Video.VideoColumns.DATE_ADDED
                            + " DESC");
            videoList = DLNAVideoInfo.getVideos(cur, mContext);
        }
        return videoList;
    }

    /** # get paging data*/
    public static List<DLNAVideoInfo> getAllVideoFromMediaStoreWithPagination(Context mContext,
            int start) {
        Cursor cur;
        // Page of at most 100 videos with start as the row offset: start=0 returns the 100 newest,
        // and start=100 the next 100.
        cur = mContext.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mVideoColumnStrings,
                mVideoSelections, null,
                MediaStore.Video.VideoColumns.DATE_ADDED
                        + " DESC" + " LIMIT " + start + ",100");
        return DLNAVideoInfo.getVideos(cur, mContext);
    }

    /**
     * Lists every image that passes the base image filter, newest first, or an empty list when
     * there is no context or resolver.
     */
    public static List<DLNAImageInfo> getAllImagesFromMediaStore(Context mContext) {
        List<DLNAImageInfo> imageList;
        Cursor cur;
        if (mContext == null || mContext.getContentResolver() == null) {
            imageList = new ArrayList<DLNAImageInfo>();
        } else {
            cur = mContext.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mImageColumnStrings,
                    mImagesSelections, null,
                    MediaStore.Images.ImageColumns.DATE_ADDED
                            + " DESC");
            imageList = DLNAImageInfo.getImages(cur, mContext);
        }
        return imageList;
    }

    public static List<DLNAImageInfo> getAllImagesFromMediaStoreWithPagination(Context mContext,
            int start) {
        Cursor cur;
        // Page of at most 100 images at offset start; for example, start=300 covers rows 301 to
        // 400.
        cur = mContext.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mImageColumnStrings,
                mImagesSelections, null,
                MediaStore.Images.ImageColumns.DATE_ADDED
                        + " DESC" + " LIMIT " + start + ",100");
        return DLNAImageInfo.getImages(cur, mContext);
    }

    /**
     * <p>
     * Get the data path field on all pieces of music.
     * </p>
     */
    public static List<String> getAudioDataFromMediaStore(Context mContext) {
        // Query and read are separate steps: getMediaDataFiled closes the cursor opened by
        // getAudioFromMediaStore after reading its paths.
        final Cursor cr = getAudioFromMediaStore(mContext);
        return getMediaDataFiled(cr);
    }

    /**
     * <p>
     * Get the data path field on all photos.
     * </p>
     */
    public static List<String> getImageDataFromMediaStore(Context mContext) {
        // Image paths in BUCKET_DISPLAY_NAME order, restricted by the base image filter.
        final Cursor cr = getImageFromMediaStore(mContext);
        return getMediaDataFiled(cr);
    }

    /** # get data path of all the videos*/
    public static List<String> getVideoDataFromMediaStore(Context mContext) {
        // Video paths in TITLE order, restricted by the base video filter.
        final Cursor cr = getVideoFromMediaStore(mContext);
        return getMediaDataFiled(cr);
    }

    /**
     * <p>
     * Get audio file count from mediaprovider.
     * </p>
     */
    public static int getMediaStoreAudioCount(Context context) {
        // Counts with the same filter the full audio listing uses.
        return getMediaStoreCount(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mAudioSelections);
    }

    /**
     * <p>
     * Get image file count from mediaprovider.
     * </p>
     */
    public static int getMediaStoreImageCount(Context context) {
        return getMediaStoreCount(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mImagesSelections);
    }

    /**
     * <p>
     * Get video file count from mediaprovider.
     * </p>
     */
    public static int getMediaStoreVideoCount(Context context) {
        return getMediaStoreCount(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mVideoSelections);
    }

    /**
     * Uses a count(1) projection, so the provider returns one row holding the number of matches,
     * read from column 0. Returns 0 when the cursor is null, has no row, or the query throws. A
     * thrown exception is logged as a warning, and the finally block closes the cursor either way.
     */
    private static int getMediaStoreCount(Context context, Uri uri, String selections) {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { "count(1)" }, selections, null, null);
            if (cursor != null && cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil.w(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Opens a path-only audio cursor under the base audio filter, ordered by TITLE_KEY, or returns
     * null when there is no context or resolver. The caller owns the cursor and must close it.
     */
    private static Cursor getAudioFromMediaStore(Context mContext) {
        Cursor cur = null;
        if (mContext == null || mContext.getContentResolver() == null) {
            return cur;
        }
        final String[] colum = new String[] {
                MediaStore.Audio.Media.DATA
        };
        cur = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                colum, mAudioSelections, null,
                MediaStore.Audio.Media.TITLE_KEY);
        return cur;
    }

    /**
     * Path-only video cursor under the base video filter, ordered by TITLE; null without a context
     * or resolver. Closing is left to the caller.
     */
    private static Cursor getVideoFromMediaStore(Context mContext) {
        Cursor cur = null;
        if (mContext == null || mContext.getContentResolver() == null) {
            return cur;
        }
        final String[] colum = new String[] {
                MediaStore.Video.Media.DATA
        };
        cur = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                colum, mVideoSelections, null,
                MediaStore.Video.Media.TITLE);
        return cur;
    }

    /**
     * Path-only image cursor under the base image filter, ordered by bucket display name so paths
     * with the same folder name sit together; null without a context or resolver.
     */
    private static Cursor getImageFromMediaStore(Context mContext) {
        Cursor cur = null;
        if (mContext == null || mContext.getContentResolver() == null) {
            return cur;
        }
        final String[] colum = new String[] {
                MediaStore.Images.Media.DATA
        };

        cur = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                colum, mImagesSelections, null,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        return cur;
    }

    /** Reads the data path of every row and closes the cursor. */
    private static List<String> getMediaDataFiled(Cursor cursor) {
        // Stays empty for a null cursor, so the three path lists return an empty list, not null,
        // when no query ran.
        final List<String> mMediaList = new ArrayList<String>();
        String filePath = null;
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                cursor.moveToFirst();
                // Walks from the first row until past the last. On an empty cursor isAfterLast is
                // true at once, so the list stays empty.
                while (!cursor.isAfterLast()) {
                    // The column is looked up by the image DATA constant for every media type.
                    // Audio and video share the same _data column name from MediaColumns, so the
                    // lookup works on their cursors too.
                    filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    mMediaList.add(filePath);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Any failure during the read is logged, and the paths collected so far are returned.
            LogUtil.e(TAG, "Fail!");
        }
        return mMediaList;
    }

    /** # get images by path data*/
    public static List<DLNAImageInfo> getImageFromMediaStoreByDataPath(Context mContext, String dataPath) {
        List<DLNAImageInfo> imageList;
        Cursor cur;
        if (mContext == null || mContext.getContentResolver() == null) {
            imageList = new ArrayList<DLNAImageInfo>();
        } else {
            // Exact path match, bound as an argument: only rows whose path equals dataPath are
            // returned, with no base filter and no sort order.
            final String selection = MediaStore.Images.Media.DATA + "=?";
            cur = mContext.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mImageColumnStrings, selection,
                    new String[] {
                        dataPath
                    }, null);
            imageList = DLNAImageInfo.getImages(cur, mContext);
        }
        return imageList;
    }

    /** # get video by path*/
    public static List<DLNAVideoInfo> getVideoFromMediaStoreByDataPath(Context mContext, String dataPath) {
        List<DLNAVideoInfo> videoList;
        Cursor cur;
        if (mContext == null || mContext.getContentResolver() == null) {
            videoList = new ArrayList<DLNAVideoInfo>();
        } else {
            // Exact path match for videos, bound as an argument, with no base filter or ordering.
            final String selection = MediaStore.Video.Media.DATA + "=?";
            cur = mContext.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mVideoColumnStrings, selection,
                    new String[] {
                        dataPath
                    }, null);
            videoList = DLNAVideoInfo.getVideos(cur, mContext);
        }
        return videoList;
    }

    /** # get music by path*/
    public static List<DLNAAudioInfo> getAudioFromMediaStoreByDataPath(Context mContext, String dataPath) {
        List<DLNAAudioInfo> videoList;
        Cursor cur;
        if (mContext == null || mContext.getContentResolver() == null) {
            videoList = new ArrayList<DLNAAudioInfo>();
        } else {
            // Exact path match for audio. The one-argument getAudios overload is used, as in the
            // directory lookup.
            final String selection = MediaStore.Audio.Media.DATA + "=?";
            cur = mContext.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mAudioColumnStrings, selection,
                    new String[] {
                        dataPath
                    }, null);
            videoList = DLNAAudioInfo.getAudios(cur);
        }
        return videoList;
    }

    /** # get pictures under the date item (1 today, 2 yesterday, 3 older)*/
    public static List<DLNAImageInfo> getAllImagesFromMediaStoreByDate(Context mContext,
            int condition) {
        List<DLNAImageInfo> imageList;
        Cursor cur;
        if (mContext == null || mContext.getContentResolver() == null) {
            imageList = new ArrayList<DLNAImageInfo>();
        } else {
            // Starts from the base image filter and appends a DATE_ADDED bound. DATE_ADDED is in
            // seconds, hence the division of Calendar milliseconds by 1000. A condition other than
            // 1, 2 or 3 adds nothing, so every image that passes the base filter is returned.
            String where = mImagesSelections;
            String yesterDayTime;
            String todayTime;
            if (condition == 1) {
                // the beginning time of today
                final Calendar cal = Calendar.getInstance();
                // Hour, minute and second are cleared to reach local midnight today. Milliseconds
                // keep their current value but vanish in the integer division by 1000.
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);

                todayTime = String.valueOf(cal.getTimeInMillis() / 1000);
                where = where + " and " + MediaStore.Images.Media.DATE_ADDED + " >= " + todayTime;
            } else if (condition == 2) {
                final Calendar cal = Calendar.getInstance();
                // 00 - 24 is -24, and the default lenient Calendar rolls that back one day. At
                // 14:30 this gives 00:00 of the previous day.
                cal.set(Calendar.HOUR_OF_DAY, 00 - 24);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                // yesterday
                yesterDayTime = String.valueOf(cal.getTimeInMillis() / 1000);
                // A second Calendar supplies today's midnight as the exclusive upper bound, so the
                // window is [previous midnight, this midnight).
                final Calendar c1 = Calendar.getInstance();
                c1.set(Calendar.HOUR_OF_DAY, 00);
                c1.set(Calendar.MINUTE, 0);
                c1.set(Calendar.SECOND, 0);
                // today
                todayTime = String.valueOf(c1.getTimeInMillis() / 1000);
                where = where + " and " + MediaStore.Images.Media.DATE_ADDED + " >= " + yesterDayTime
                        + " and " + MediaStore.Images.Media.DATE_ADDED + " < "
                        + todayTime;

            } else if (condition == 3) {
                final Calendar cal = Calendar.getInstance();
                // Older means added before the previous day's midnight, reached by the same -24
                // hour roll-back as condition 2.
                cal.set(Calendar.HOUR_OF_DAY, 00 - 24);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                yesterDayTime = String.valueOf(cal.getTimeInMillis() / 1000);
                where = where + " and " + MediaStore.Images.Media.DATE_ADDED + " < "
                        + yesterDayTime;
            }
            // The date bounds are joined into the clause as numbers, not bound arguments, and
            // results come newest first.
            cur = mContext.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mImageColumnStrings, where,
                    null,
                    MediaStore.Images.ImageColumns.DATE_ADDED
                            + " DESC");
            imageList = DLNAImageInfo.getImages(cur, mContext);
        }
        return imageList;
    }

    /** # get video under the date item (1 today, 2 yesterday, 3 older)*/
    public static List<DLNAVideoInfo> getAllVideoFromMediaStoreByDate(Context mContext,
            int condition) {
        String yesterDayTime;
        List<DLNAVideoInfo> videoList;
        Cursor cur;
        if (mContext == null || mContext.getContentResolver() == null) {
            videoList = new ArrayList<DLNAVideoInfo>();
        } else {
            // Same three date windows as the image version, applied to video DATE_ADDED on top of
            // the base video filter. Other condition values return every video that passes that
            // filter.
            String where = mVideoSelections;
            String todayTime;
            if (condition == 1) {
                // the beginning time of today
                final Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);

                todayTime = String.valueOf(cal.getTimeInMillis() / 1000);
                where = where + " and " + MediaStore.Video.Media.DATE_ADDED + " >= " + todayTime;
            } else if (condition == 2) {
                final Calendar cal = Calendar.getInstance();
                // Hour -24 again rolls the lenient Calendar back to the previous day's midnight.
                cal.set(Calendar.HOUR_OF_DAY, 00 - 24);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                // yesterday
                yesterDayTime = String.valueOf(cal.getTimeInMillis() / 1000);
                final Calendar c1 = Calendar.getInstance();
                c1.set(Calendar.HOUR_OF_DAY, 00);
                c1.set(Calendar.MINUTE, 0);
                c1.set(Calendar.SECOND, 0);
                // today
                todayTime = String.valueOf(c1.getTimeInMillis() / 1000);
                where = where + " and " + MediaStore.Video.Media.DATE_ADDED + " >= " + yesterDayTime
                        + " and " + MediaStore.Video.Media.DATE_ADDED + " < "
                        + todayTime;

            } else if (condition == 3) {
                // Videos added before the previous day's midnight.
                final Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, 00 - 24);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                yesterDayTime = String.valueOf(cal.getTimeInMillis() / 1000);
                where = where + " and " + MediaStore.Video.Media.DATE_ADDED + " < "
                        + yesterDayTime;
            }
            // The finished clause feeds one newest-first query, and its cursor goes to
            // DLNAVideoInfo.getVideos with the context.
            cur = mContext.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mVideoColumnStrings, where,
                    null,
                    MediaStore.Video.VideoColumns.DATE_ADDED
                            + " DESC");
            videoList = DLNAVideoInfo.getVideos(cur, mContext);
        }
        return videoList;
    }

    /** # get music under the date item (1 today, 2 yesterday, 3 older)*/
    public static List<DLNAAudioInfo> getAllAudioFromMediaStoreByDate(Context mContext,
            int condition) {
        List<DLNAAudioInfo> audioList;
        Cursor cur;
        if (mContext == null || mContext.getContentResolver() == null) {
            audioList = new ArrayList<DLNAAudioInfo>();
        } else {
            // Audio date windows, built exactly as for images and videos on top of the base audio
            // filter. Other condition values return every audio row that passes it.
            String where = mAudioSelections;
            String yesterDayTime;
            String todayTime;
            if (condition == 1) {
                // the beginning time of today
                final Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);

                todayTime = String.valueOf(cal.getTimeInMillis() / 1000);
                where = where + " and " + MediaStore.Audio.Media.DATE_ADDED + " >= " + todayTime;
            } else if (condition == 2) {
                final Calendar cal = Calendar.getInstance();
                // Previous-day midnight by the same lenient -24 hour setting.
                cal.set(Calendar.HOUR_OF_DAY, 00 - 24);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                // yesterday
                yesterDayTime = String.valueOf(cal.getTimeInMillis() / 1000);
                final Calendar c1 = Calendar.getInstance();
                c1.set(Calendar.HOUR_OF_DAY, 00);
                c1.set(Calendar.MINUTE, 0);
                c1.set(Calendar.SECOND, 0);
                // today
                todayTime = String.valueOf(c1.getTimeInMillis() / 1000);
                where = where + " and " + MediaStore.Audio.Media.DATE_ADDED + " >= " + yesterDayTime
                        + " and " + MediaStore.Audio.Media.DATE_ADDED + " < "
                        + todayTime;

            } else if (condition == 3) {
                final Calendar cal = Calendar.getInstance();
                // Audio added before the start of the previous day.
                cal.set(Calendar.HOUR_OF_DAY, 00 - 24);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                yesterDayTime = String.valueOf(cal.getTimeInMillis() / 1000);
                where = where + " and " + MediaStore.Audio.Media.DATE_ADDED + " < "
                        + yesterDayTime;
            }
            // Newest first; the cursor goes to the two-argument getAudios overload.
            cur = mContext.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mAudioColumnStrings, where,
                    null,
                    MediaStore.Audio.AudioColumns.DATE_ADDED
                            + " DESC");
            audioList = DLNAAudioInfo.getAudios(cur, mContext);
        }
        return audioList;
    }
}
