/*
 * Forwards routing changes of one AudioTrack to a RoutingSink, passing on the routed device when
 * there is one. The constructor registers a RoutingCallback on the creating thread's looper.
 * Events reach handleRouting through the static dispatch method. After release unregisters the
 * callback, late events are ignored.
 */
package unnamed;

import android.media.AudioRouting;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

/** Watches an AudioTrack's routing changes and reports the newly routed device. */
public final class AudioRoutingMonitor {
    public final RoutingSink callback;
    public RoutingCallback routingListener;
    public final AudioTrack track;

    public AudioRoutingMonitor(AudioTrack track, RoutingSink callback) {
        this.track = track;
        this.callback = callback;
        this.routingListener = new RoutingCallback(this);
        track.addOnRoutingChangedListener(this.routingListener, new Handler(Looper.myLooper()));
    }

    public static void dispatchRoutingChanged(AudioRoutingMonitor monitor, AudioRouting routing) {
        monitor.handleRouting(routing);
    }

    private void handleRouting(AudioRouting routing) {
        if (this.routingListener == null) {
            return;
        }
        if (routing.getRoutedDevice() != null) {
            this.callback.onDeviceRouted(routing.getRoutedDevice());
        }
    }

    public void release() {
        RoutingCallback callback = this.routingListener;
        // Throws NullPointerException if release already ran, so release may be called at most
        // once.
        callback.getClass();
        this.track.removeOnRoutingChangedListener((AudioRouting.OnRoutingChangedListener) callback);
        this.routingListener = null;
    }
}
