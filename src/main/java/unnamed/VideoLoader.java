/*
 * Reads video and album lists from the device MediaStore through the activity's ContentResolver
 * and builds VideoModel and AlbumModel objects from the rows. queryVideos is the one row reader:
 * getVideoById, queryVideosByBucket and the album path on Android Q and later all go through it,
 * selecting rows by id, by bucket or by a name filter. On older releases queryAlbums instead
 * groups rows per bucket in SQL and counts each bucket with a separate query. Failures are printed
 * and returned as null rather than thrown, so callers must handle null.
 */
package unnamed;

import android.app.Activity;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renravex.videoplayer.R;
import com.renravex.videoplayer.model.AlbumModel;
import com.renravex.videoplayer.model.VideoModel;

import java.util.ArrayList;
import java.util.Collections;

public class VideoLoader implements MediaLoader {

    /**
     * Fills the MIME type only when it is missing, by probing the video's content with
     * MediaMetadataRetriever. An empty extracted value is stored as an empty string, so later
     * calls skip the probe. If setDataSource or extraction throws, the type stays null.
     */
    public static void fillMimeType(@NonNull VideoModel videoModel) {
        if (videoModel.getMimeType() == null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoModel.getUri());
                String type = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                if (!TextUtils.isEmpty(type)) {
                    videoModel.setMimeType(type);
                } else {
                    videoModel.setMimeType("");
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Release runs even after a failed probe so the retriever's resources are
                    // freed; a failure in release is only printed.
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Linear search that returns the first album with the id, or null when none matches or the
     * list is empty.
     */
    private static AlbumModel findAlbumById(@NonNull ArrayList<AlbumModel> albums, long id) {
        if (albums.size() > 0) {
            for (AlbumModel a : albums) {
                if (a.getId() == id) {
                    return a;
                }
            }
        }
        return null;
    }

    public static ArrayList<AlbumModel> queryAlbums(Activity activity, String filterKey) {
        Cursor cursor = null;
        try {
            // From Q on, bucket grouping is done in Java over the video list instead of in the SQL
            // selection below.
            if (AndroidVersion.isAtLeastQ()) {
                return queryAlbumsFromVideos(activity, filterKey);
            } else {
                String[] projection = new String[]{
                        MediaStore.Video.Media.BUCKET_ID,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Video.Media.DATE_TAKEN
                };
                String selection;
                if (!TextUtils.isEmpty(filterKey)) {
                    // Single quotes are doubled so the text stays inside the SQL string literal,
                    // e.g. a'b becomes a''b.
                    filterKey = filterKey.replaceAll("'", "''");
                    // The unbalanced parentheses assume the selection is wrapped in ( ) inside the
                    // final query, which turns the text into WHERE (... ) GROUP BY 1,(2) and
                    // yields one row per bucket id and name.
                    selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " like '%"
                            + filterKey + "%' ) GROUP BY 1,(2";
                } else {
                    // With no filter, the condition 1 matches every row while keeping the same
                    // grouping.
                    selection = "1) GROUP BY 1,(2";
                }
                String order = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " ASC";
                cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection, selection, null, order);
                // A null or empty cursor falls through to return null, not an empty list.
                if (cursor != null && cursor.getCount() > 0) {
                    ArrayList<AlbumModel> albums = new ArrayList<>();
                    int bucketColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                    int bucketNameColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                    while (cursor.moveToNext()) {
                        long bucketId = cursor.getLong(bucketColumn);
                        String bucketName = cursor.getString(bucketNameColumn);
                        if (!TextUtils.isEmpty(bucketName)) {
                            // Runs one extra count query per bucket. A count of -1 from a failed
                            // query also drops the bucket, since only counts above zero are kept.
                            long videoCount = countVideosInBucket(activity, bucketId);
                            if (videoCount > 0) {
                                // A bucket named 0 is shown under the localized internal memory
                                // title.
                                if (bucketName.equalsIgnoreCase("0")) {
                                    bucketName = activity.getString(R.string.title_internal_memory);
                                }
                                AlbumModel album = new AlbumModel(bucketId, bucketName);
                                albums.add(album);
                                album.setNumberVideo(videoCount);
                            }
                        }
                    }
                    cursor.close();
                    // String.compareTo is case-sensitive, so uppercase names sort before lowercase
                    // ones.
                    Collections.sort(albums, (albumModel, albumModel2) -> compareAlbumsByName(albumModel, albumModel2));
                    return albums;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Also closes the cursor of an empty result or a failed loop.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached after an exception and after a null or empty cursor.
        return null;
    }

    /**
     * Groups the videos by bucket id and counts the videos per album as it goes. The filter
     * matches video display names here, whereas the pre-Q path matches bucket names, so each album
     * counts only the videos that match.
     */
    private static ArrayList<AlbumModel> queryAlbumsFromVideos(Activity activity, String filter) {
        try {
            ArrayList<VideoModel> videos = queryVideos(activity, 0, 0, filter);
            if (videos != null && videos.size() > 0) {
                ArrayList<AlbumModel> albums = new ArrayList<>();
                for (VideoModel video : videos) {
                    String bucketName = video.getBucketName();
                    if (!TextUtils.isEmpty(bucketName)) {
                        // findAlbumById is linear, so grouping cost grows with the number of
                        // videos times the number of albums.
                        AlbumModel a = findAlbumById(albums, video.getBucketId());
                        if (a == null) {
                            if (bucketName.equalsIgnoreCase("0")) {
                                bucketName = activity.getString(R.string.title_internal_memory);
                            }
                            // The current video is counted for a newly created album as well.
                            a = new AlbumModel(video.getBucketId(), bucketName);
                            a.increaseVideoCount();
                            albums.add(a);
                        } else {
                            a.increaseVideoCount();
                        }
                    }
                }
                Collections.sort(albums, (albumModel, albumModel2) -> compareAlbumsByBucketName(albumModel, albumModel2));
                return albums;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * A nonzero videoId selects one row and ignores the bucket and the filter. Otherwise a name
     * filter and a nonzero bucket id are joined with and, and zero for both selects all videos.
     * Rows come back newest-modified first.
     */
    private static ArrayList<VideoModel> queryVideos(Activity activity, long videoId, long bucketId, String filterKey) {
        Cursor cursor = null;
        try {
            String[] projection;
            // Projections from Q on include BUCKET_DISPLAY_NAME. Older projections request DATA
            // instead and omit the bucket name, so bucketName stays null there.
            if (AndroidVersion.isAtLeastQ()) {
                projection = new String[]{
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.TITLE,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.MIME_TYPE,
                        MediaStore.Video.Media.BUCKET_ID,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Video.Media.DATE_MODIFIED,
                        MediaStore.Video.Media.RESOLUTION
                };
            } else {
                projection = new String[]{
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.TITLE,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.MIME_TYPE,
                        MediaStore.Video.Media.BUCKET_ID,
                        MediaStore.Video.Media.DATE_MODIFIED,
                        MediaStore.Video.Media.RESOLUTION
                };
            }
            String order = MediaStore.Video.Media.DATE_MODIFIED + " DESC";
            String selection = null;
            if (videoId != 0) {
                //select specific id
                selection = MediaStore.Video.Media._ID + "=" + videoId;
            } else {
                if (!TextUtils.isEmpty(filterKey)) {
                    filterKey = filterKey.replaceAll("'", "''");
                    selection = MediaStore.Video.Media.DISPLAY_NAME + " like '%" + filterKey + "%'";
                }
                if (bucketId != 0) {
                    if (!TextUtils.isEmpty(filterKey)) {
                        // Reached only after the filter branch has set selection, so this appends
                        // to a non-null string, e.g. a filter plus bucket 7 gives "... like '%x%'
                        // and bucket_id=7".
                        selection += " and " + MediaStore.Video.Media.BUCKET_ID
                                + "=" + bucketId;
                    } else {
                        selection = MediaStore.Video.Media.BUCKET_ID + "=" + bucketId;
                    }
                }
            }

            cursor = activity.getContentResolver()
                    .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection,
                            null, order);
            if (cursor != null) {
                ArrayList<VideoModel> videos = new ArrayList<>();
                int idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int bucketIdColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                int dateModifiedColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
                int resolutionColumn = cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);
                int nameColumn = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                int titleColumn = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
                int durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                int mimeTypeColumn = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
                // -1 marks the bucket-name column as absent, so the loop skips reading it before
                // Q.
                int bucketNameColumn = -1;
                if (AndroidVersion.isAtLeastQ()) {
                    bucketNameColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                }
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idColumn);
                    String name = cursor.getString(nameColumn);
                    String title = cursor.getString(titleColumn);
                    long duration = cursor.getLong(durationColumn);
                    long bucketID = cursor.getLong(bucketIdColumn);
                    // The content uri is built from the row id, e.g. id 42 gives the external
                    // video content uri followed by /42.
                    String uri = Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + id).toString();

                    String bucketName = null;
                    if (bucketNameColumn != -1) {
                        bucketName = cursor.getString(bucketNameColumn);
                    }

                    String resolution = cursor.getString(resolutionColumn);
                    long dateModified = cursor.getLong(dateModifiedColumn);
                    String type = cursor.getString(mimeTypeColumn);

                    if (!TextUtils.isEmpty(uri)) {
                        // The title is used as the name, and the display name is used when the
                        // title is empty.
                        VideoModel video = new VideoModel(id, !TextUtils.isEmpty(title) ? title : name);
                        video.setUri(uri);
                        video.setMimeType(type);
                        video.setBucketId(bucketID);
                        video.setBucketName(bucketName);
                        video.setDuration(duration);
                        video.setDateModified(dateModified);
                        video.setResolution(resolution);
                        videos.add(video);
                    }
                }
                cursor.close();
                return videos;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor when reading throws; a failure while closing is only printed.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Null means the query threw or returned no cursor; a cursor with no rows gives an empty
        // list instead.
        return null;
    }

    /**
     * Returns the videos of one bucket, optionally filtered by display name; bucketId 0 means all
     * buckets.
     */
    public static ArrayList<VideoModel> queryVideosByBucket(Activity activity, long bucketId, String filterKey) {
        return queryVideos(activity, 0, bucketId, filterKey);
    }

    /**
     * Counts matching rows with only the id projected, and returns -1 when the query throws or
     * yields no cursor.
     */
    private static long countVideosInBucket(Activity activity, long bucketId) {
        try {
            String[] projection = new String[]{
                    MediaStore.Video.Media._ID
            };
            String selection = MediaStore.Video.Media.BUCKET_ID + "=" + bucketId;
            Cursor cursor = activity.getContentResolver()
                    .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection,
                            null, null);
            if (cursor != null) {
                long count = cursor.getCount();
                cursor.close();
                return count;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Id 0 counts as no video and returns null without a query; otherwise the first row of the id
     * query is returned.
     */
    public static VideoModel getVideoById(Activity context, long videoId) {
        if (videoId != 0) {
            ArrayList<VideoModel> videos = VideoLoader.queryVideos(context, videoId, 0, null);
            if (videos != null && videos.size() > 0) {
                return videos.get(0);
            }
        }
        return null;
    }

    private static int compareAlbumsByName(AlbumModel a, AlbumModel b) {
        return a.getName().compareTo(b.getName());
    }

    /**
     * Uses the same case-sensitive name order as compareAlbumsByName, here for the album path on Q
     * and later.
     */
    private static int compareAlbumsByBucketName(AlbumModel a, AlbumModel b) {
        return a.getName().compareTo(b.getName());
    }
}
