package unnamed;

public abstract class PlaybackListener {

    public abstract void onStateChanged(int newState);
    public abstract void onError(int errorCode);

    /**
     * Optional: the default ignores progress, while the state and error callbacks must be
     * implemented.
     */
    public void onProgress(int progressMs, float progressNorm, int totalMs) {}
}
