/*
 * Listens for AudioTrack stream events and forwards them as event code 2 to the session host, but
 * only for the track that the owner's player currently holds. Both callbacks run the same checks.
 * Events from any other track are dropped. The player must be prepared and have content info, and
 * that content's session must not be null.
 */
package unnamed;

import android.media.AudioTrack;

public final class AudioTrackEventListener extends AudioTrack.StreamEventCallback {
    public final PlayerHolder owner;

    public AudioTrackEventListener(PlayerHolder owner) {
        this.owner = owner;
    }

    public final void onDataRequest(android.media.AudioTrack track, int size) {
        if (!track.equals(owner.player.audioTrack)) {
            return;
        }

        ContentInfoWrapper contentInfo = owner.player.contentInfo;

        if (contentInfo != null && owner.player.prepared) {
            // Assumes contentInfo.state is a PlayerState; any other type throws ClassCastException
            // here.
            Session session = ((PlayerState)contentInfo.state).session;

            if (session != null) {
                session.host.events.dispatch(2);
            }
        }
    }

    public final void onTearDown(android.media.AudioTrack track) {
        if (!track.equals(owner.player.audioTrack)) {
            return;
        }

        ContentInfoWrapper contentInfo = owner.player.contentInfo;

        if (contentInfo != null && owner.player.prepared) {
            Session session = ((PlayerState)contentInfo.state).session;

            if (session != null) {
                session.host.events.dispatch(2);
            }
        }
    }
}
