/*
 * Wakes the player's scheduler with signal 2 when the engine's AudioTrack requests more data or
 * tears down. It does this only while a player exists, the engine is streaming and the player
 * context has a controller.
 */
package unnamed;

import android.media.AudioTrack;

public final class PlaybackCallback extends AudioTrack.StreamEventCallback {
    public PlaybackCallback(PlayerHost host) {
        super();
        this.host = host;
    }
    public final PlayerHost host;
    public final void onDataRequest(AudioTrack track, int sizeInFrames) {
        // Callbacks from any AudioTrack other than the engine's current one are ignored.
        if(!track.equals(this.host.engine.audioTrack)) return;
        SequencePlayer sp = this.host.engine.player;
        if(sp == null || !this.host.engine.streaming) return;
        PlayerContext psc = (PlayerContext)sp.context;
        if(psc.controller == null) return;
        psc.controller.owner.scheduler.signal(2);
    }
    public final void onTearDown(AudioTrack audioTrack) {
        if(!audioTrack.equals(this.host.engine.audioTrack)) return;
        SequencePlayer sp = this.host.engine.player;
        if(sp == null || !this.host.engine.streaming) return;
        PlayerContext psc = (PlayerContext) sp.context;
        if(psc.controller == null) return;
        psc.controller.owner.scheduler.signal(2);
    }
}
