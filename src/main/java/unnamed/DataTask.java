package unnamed;

import io.reactivex.Observable;

/**
 * A background task that yields one value, run by {@link TaskManager#subscribe}.
 */
public class DataTask<T> {
    final Observable<T> source;

    /**
     * Package-private, so tasks are created only within this package.
     */
    DataTask(Observable<T> source) {
        this.source = source;
    }
}
