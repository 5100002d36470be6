/*
 * Forwards every source or timeline event to the playback engine as empty message 22 on its
 * handler, ignoring both arguments, so the handling runs on that handler's thread.
 */
package unnamed;

public final class PlaybackEventListener implements PlaybackListener {
    public final PlaybackHost playback;

    public PlaybackEventListener(PlaybackHost playback) {
        this.playback = playback;
    }

    @Override
    public final void onEvent(MediaSource mediaSource, Timeline timeline) {
        playback.engine.handler.sendEmptyMessage(22);
    }
}
