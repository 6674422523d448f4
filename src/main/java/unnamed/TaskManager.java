package unnamed;

import java.util.concurrent.Callable;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs a screen's background work and disposes of what is still running when the screen goes.
 */
public class TaskManager {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void add(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * A source that computes its value on the io scheduler.
     */
    public <T> Observable<T> runAsync(Callable<T> callable) {
        // Nothing runs until the source is subscribed, and each subscription calls the callable
        // again.
        return Observable.fromCallable(callable).subscribeOn(Schedulers.io());
    }

    public <T> DataTask<T> create(Callable<T> callable) {
        // No scheduler is set here; subscribe() adds the io and main-thread schedulers.
        return new DataTask<>(Observable.fromCallable(callable));
    }

    /**
     * Runs the task on the io scheduler and reports to the observer on the main thread.
     */
    public <T> void subscribe(DataTask<T> task, DataObserver<T> observer) {
        // A callable that returns null ends in onError with a NullPointerException, because RxJava
        // rejects null values.
        add(task.source.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer::onSuccess, observer::onError, observer::onComplete));
    }

    /**
     * Runs the work on the io scheduler; the observer then gets a success without a value.
     */
    public <T> void execute(Runnable work, DataObserver<T> observer) {
        add(Completable.fromRunnable(work)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // onSuccess gets null and then onComplete follows, the same order the
                    // subscribe() path uses.
                    observer.onSuccess(null);
                    observer.onComplete();
                }, observer::onError));
    }

    public void dispose() {
        // clear() disposes the running tasks but keeps the container usable, so tasks added
        // afterwards still run.
        disposables.clear();
    }
}
