/*
 * Declares three no-argument callbacks for destroy, start and stop events.
 */
package unnamed;

public interface LifecycleCallbacks {

    void onDestroy();

    void onStart();

    void onStop();

}
