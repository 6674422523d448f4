/*
 * Lazily creates one process-wide holder of a single background thread for disk work.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's shared background executors.
 */
public class AppExecutors {
    private static AppExecutors instance;
    /**
     * There is one thread, so disk tasks run one at a time, in the order they are submitted.
     */
    private final Executor diskIO = Executors.newSingleThreadExecutor();

    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    public Executor diskIO() {
        return diskIO;
    }
}
