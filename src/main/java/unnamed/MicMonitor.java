package unnamed;

/**
 * The live microphone sound of the player. While it plays, onSettingsChanged re-applies the mic
 * settings to it (set by BassMidiEngine.startMic, cleared by stopMic); null when it is off.
 */
public final class MicMonitor {
    public static volatile Runnable onSettingsChanged;
}
