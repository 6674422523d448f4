package unnamed;

import androidx.annotation.NonNull;

/**
 * Receives the outcome of a background task on the main thread.
 */
public interface DataObserver<T> {
    /**
     * Receives the task's one value, which is never null.
     */
    void onSuccess(@NonNull T t);

    void onError(@NonNull Throwable error);

    void onComplete();
}
