/*
 * Lists each remappable remote action with a stable id, a title and a description for display,
 * plus the key codes bound to it by default.
 */
package unnamed;

/**
 * The remappable remote actions and their default Android key codes.
 */
public enum RemoteKeyAction {
    /**
     * Codes are KeyEvent values: 131 to 142 are KEYCODE_F1 to F12, so KEY_UP defaults to F4 and
     * KEY_DOWN to F3.
     */
    KEY_UP("key_up", "Key +", "Raise the key one step", 134),
    KEY_DOWN("key_down", "Key -", "Lower the key one step", 133),
    TEMPO_UP("tempo_up", "Tempo +", "Faster tempo", 136, 90),
    TEMPO_DOWN("tempo_down", "Tempo -", "Slower tempo", 135, 89),
    /**
     * 183 to 186 are the red, green, yellow and blue program keys, so MELODY takes F2 or green.
     */
    MELODY("melody", "Melody", "Change the melody level", 132, 184),
    /**
     * An action listed with no codes starts unbound.
     */
    REPLAY("replay", "Replay Song", "Play the current song again from the start"),
    PLAYBACK_MODE("playback_mode", "Playback Mode", "Cycle the repeat / shuffle mode"),
    SONG_SEARCH("song_search", "Song Search (overlay)", "Open or close the song search", 131, 183),
    RESERVE("reserve", "Reserve", "Reserve the typed code (no code: show the reserved list)"),
    FIRST_RESERVE("first_reserve", "1st Reserve", "Reserve the typed code as the next song"),
    /**
     * Four codes map here: media play (126), media pause (127), media play/pause (85) and the
     * headset hook (79).
     */
    PLAY_PAUSE("play_pause", "Play/Pause", "Play or pause the song", 126, 127, 85, 79),
    STOP("stop", "Stop", "Stop the song and go back to the song entry screen", 86),
    PLAY_NOW("play_now", "Play Now", "Play the typed code right away"),
    CLEAR_CODE("clear_code", "Clear Code", "Erase the typed song code"),
    PREVIOUS_SONG("previous_song", "Previous Song", "Go back to the previous song", 88),
    NEXT_SONG("next_song", "Next Song", "Skip to the next song", 87),
    CHANGE_BGV("change_bgv", "Change BGV", "Change the background video / photo", 185, 137),
    SCORING("scoring", "Scoring", "Change the scoring mode", 139),
    SCORING_DIFFICULTY("scoring_difficulty", "Scoring Difficulty", "Change the scoring difficulty", 141),
    RECORD("record", "Record", "Start or stop recording", 142, 130),
    PITCH_GUIDE("pitch_guide", "Live Pitch Guide Display", "Show or hide the live pitch guide", 140),
    MPX("mpx", "MPX", "Change the MPX / audio channel mode", 138, 186),
    VOCAL("vocal", "Vocal", "Vocal (guide voice) on / off"),
    PANEL_TOGGLE("panel_toggle", "Open/Close Arrow (Touch Keypad Panel)", "Open or close the side keypad panel (landscape)");

    public final String actionId;
    public final String title;
    public final String description;
    public final int[] keyCodes;

    /**
     * keyCodes is a varargs parameter, so an entry with no codes gets an empty array rather than
     * null.
     */
    RemoteKeyAction(String id, String title, String description, int... keyCodes) {
        this.actionId = id;
        this.title = title;
        this.description = description;
        this.keyCodes = keyCodes;
    }
}
