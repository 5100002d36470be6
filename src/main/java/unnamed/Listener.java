package unnamed;

/** Callbacks of VoiceSearchView: a chosen song, closing, and a missing microphone permission. */
public interface Listener extends QueueListener, DismissListener {
    void onMicPermissionRequired();
}
