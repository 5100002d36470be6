/*
 * Three no-argument hooks for started, finished and reset events.
 */
package unnamed;

public interface StateCallbacks {
    void onStarted();

    void onFinished();

    void onReset();
}
