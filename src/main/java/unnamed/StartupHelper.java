package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * The app's data at start-up and after: loads the phone's videos into the list cache before the
 * main screen opens, keeps the lists the screens saved, and says where downloads go.
 */
public class StartupHelper {
    /**
     * The cache slot of the list of all the phone's videos.
     */
    public static final int TYPE_ALL_VIDEOS = 2;
    private static StartupHelper instance;
    private final SparseArray<ArrayList<?>> cache = new SparseArray<>();

    /**
     * The context is not used. The method is synchronized so that two first callers can't create
     * two instances.
     */
    public static synchronized StartupHelper getInstance(Context context) {
        if (instance == null) {
            instance = new StartupHelper();
        }
        return instance;
    }

    public void initialize(Activity activity) {
        // Only the all-videos slot is filled.
        fetchList(activity, TYPE_ALL_VIDEOS);
    }

    /**
     * A copy of the list kept for the type, or null when none is kept.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> ArrayList<T> getCachedList(int type) {
        ArrayList<?> list = cache.get(type);
        // A copy is returned, so callers can change it without touching the cache. The cast is
        // unchecked, so asking for the wrong element type fails only when an element is read.
        return list != null ? new ArrayList<>((ArrayList<T>) list) : null;
    }

    /**
     * Loads the list of the type into its cache slot; the app keeps only the list of all videos.
     */
    public void fetchList(Context context, int type) {
        // Any other type, or a context that is not an Activity, leaves the slot as it is.
        if (type == TYPE_ALL_VIDEOS && context instanceof Activity) {
            ArrayList<?> videos = VideoLoader.queryVideosByBucket((Activity) context, 0, null);
            // A null result keeps the list already cached.
            if (videos != null) {
                saveList(type, videos);
            }
        }
    }

    public synchronized void saveList(int type, ArrayList<?> list) {
        if (list != null) {
            // The list is stored as a copy, so later changes by the caller don't reach the cache.
            cache.put(type, new ArrayList<>(list));
        }
    }

    public String getDownloadDirectory() {
        // This is the name of the public downloads folder, not a full path.
        return Environment.DIRECTORY_DOWNLOADS;
    }
}
