/*
 * Declares notifyEvent and a vc constant built with the key "camerax.core.useCaseEventCallback"
 * and the class yt1.
 */
package unnamed;

public interface UseCaseEventCallback extends i61 {
    vc USE_CASE_EVENT_CALLBACK = new vc(
            "camerax.core.useCaseEventCallback",
            yt1.class,
            null);

    void notifyEvent();
}
