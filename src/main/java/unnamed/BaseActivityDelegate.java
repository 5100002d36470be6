/*
 * Abstract base that hands the given component straight to ActivityCallbackDelegate.
 */
package unnamed;

public abstract class BaseActivityDelegate extends ActivityCallbackDelegate {
    public BaseActivityDelegate(androidx.activity.b component) {
        super(component);
    }
}
