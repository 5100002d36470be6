/*
 * Holds a message target and handler for a subclass's dispatch step.
 */
package unnamed;

import android.os.Handler;

import androidx.media3.exoplayer.PlayerMessage;

public abstract class Dispatcher {

    public PlayerMessage.Target listener;
    public Handler handler;

    public abstract void dispatch();

}
