/*
 * Routes UI callbacks and command strings to the PlayerActivity it wraps, changing that activity's
 * panels, song queue, playback and overlay. Each callback reads and writes the activity's public
 * fields directly and calls its methods. The handler itself holds only the activity and a fixed
 * mode number. Most callbacks run the same code for every mode, while onSongChosen and onDismiss
 * branch on mode 2. onCommand maps a command string, with a value that may be an Integer, String
 * or JSONObject, onto queue edits, transport actions and audio settings. Most view changes end
 * with updateOverlay or scheduleRefresh so the display follows the new state.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;

import com.mivotro.android.PlayerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/** Forwards commands and view callbacks to the PlayerActivity; some callbacks depend on the mode. */
public final class ActivityCommandHandler
    implements ClickListener, SearchCallbacks, TransportListener, QueueListener, CacheEventListener, KeypadCallback, MusicControlListener, DismissListener, ScreenListener, Listener
{
    /**
     * Host whose views, queue and playback state every callback acts on; it is set once in the
     * constructor.
     */
    public final PlayerActivity activity;
    /**
     * Only the value 2 changes behaviour, in onSongChosen and onDismiss; in the other callbacks
     * the 2 and 7 labels share the default branch, so every value runs the same code.
     */
    public final int mode;

    public ActivityCommandHandler(PlayerActivity hostActivity, int handlerMode) {
        activity = hostActivity;
        mode = handlerMode;
    }

    @Override
    public void onShowPanel() {
        // The default, 2 and 7 labels share one body, so every mode toggles the side song list the
        // same way, and only when that view exists.
        switch (mode) {
            default:
            case 2:
            case 7:
                if (activity.sideSongsView != null) {
                    if (activity.sideSongsView.isShowing()) {
                        activity.sideSongsView.hide();
                    } else {
                        // A negative songCode puts the list into idle mode before it is filled
                        // with the current queue titles.
                        activity.sideSongsView.setIdleMode(activity.songCode < 0);
                        ArrayList queueTitles = activity.getQueueTitles();
                        activity.sideSongsView.setSongs(queueTitles);
                        activity.sideSongsView.setVisibility(View.VISIBLE);
                        // Posts FocusRunnable with argument 0 onto the content view's queue, so it
                        // runs after the visibility change has been handled.
                        activity.sideSongsView.contentView.post(new FocusRunnable(activity.sideSongsView, 0));
                        // Opening the list collapses the remote controls if they are expanded, so
                        // the two are not open together.
                        if (activity.remoteControl.expanded) {
                            activity.remoteControl.toggleControls();
                        }
                    }
                    // Runs after both showing and hiding, so the overlay matches the list's new
                    // state.
                    activity.updateOverlay();
                }
                break;
        }
    }

    @Override
    public void onCacheCleared() {}

    @Override
    public void onEntryAdded(CacheEntryMetadata entry) {
        switch (mode) {
            default:
            case 2:
            case 7:
                if (activity.songQueue != null) {
                    // The entry's request code is turned into text to match removeByCode's string
                    // key; the queue is then redrawn and a refresh scheduled.
                    activity.songQueue.removeByCode(String.valueOf(entry.request.code));
                    activity.refreshQueueView();
                    activity.scheduleRefresh();
                }
                // If the side list is open, it is refilled from the queue so it drops the removed
                // title.
                if (activity.sideSongsView.isShowing()) {
                    ArrayList queueTitles = activity.getQueueTitles();
                    activity.sideSongsView.setSongs(queueTitles);
                }
        }
    }

    @Override
    public void onEntryRemoved(CacheEntryMetadata entry) {
        switch (mode) {
            default:
            case 2:
            case 7:
                // An open library is closed and the controls shown again before the entry is
                // passed to addSongToQueue.
                if (activity.libraryView.isShowing()) {
                    activity.libraryView.hide();
                    activity.setControlsVisible(true);
                    activity.updateOverlay();
                }
                activity.addSongToQueue(entry);
        }
    }

    @Override
    public void onEntrySpanUpdated(CacheEntryMetadata entry) {
        switch (mode) {
            default:
            case 2:
            case 7:
                // Same closing step as onEntryRemoved, but the entry then goes through
                // addSongFirst instead of addSongToQueue.
                if (activity.libraryView.isShowing()) {
                    activity.libraryView.hide();
                    activity.setControlsVisible(true);
                    activity.updateOverlay();
                }
                activity.addSongFirst(entry);
        }
    }

    @Override
    public void onEntryTouched(CacheEntryMetadata entry) {
        switch (mode) {
            default:
            case 2:
            case 7:
                if (activity.libraryView.isShowing()) {
                    activity.libraryView.hide();
                    activity.setControlsVisible(true);
                }
                // Search is hidden without checking whether it is showing, unlike the library, and
                // the overlay is updated before playback starts.
                activity.searchView.hide();
                activity.updateOverlay();
                activity.playSelectedSong(entry);

        }
    }

    @Override
    public void onIdle() { }

    @Override
    public void onRefresh() { activity.updateOverlay(); }

    @Override
    public void onUpdate() { activity.updateOverlay(); }

    @Override
    public void onSongChosen(CacheEntryMetadata entry) {
        switch (mode) {
            default: {
                if (activity.bottomPanel != null) {
                    activity.bottomPanel.show(entry, 2);
                }
            } break;
            case 2: {
                // In mode 2 in landscape, the show_dialog_landscape preference (default true)
                // decides the path: when it is off, the entry is queued directly and no panel
                // opens. Portrait shows the panel with argument 1 and other modes with 2, each
                // only when bottomPanel exists.
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    SharedPreferences settings = activity.getSharedPreferences("behavior_settings", Context.MODE_PRIVATE);
                    boolean showPopup = settings.getBoolean("show_dialog_landscape", true);

                    if (showPopup) {
                        if (activity.bottomPanel != null) { activity.bottomPanel.show(entry, 1); }
                    } else { activity.addSongToQueue(entry); }
                } else if (activity.bottomPanel != null) { activity.bottomPanel.show(entry, 1); }
            } break;
        }
    }

    @Override
    public void onCommand(Object value, String command) {
        // A null command is ignored, and so is any unknown string through the default case.
        if (command != null) {
            switch (command) {
                case "cancel":
                case "remove":
                    // An Integer is an index, while a JSONObject's code field or any other value's
                    // text is a song code: Integer 3 removes the item at position 3, but "3"
                    // removes the song with code 3.
                    if (value instanceof Integer) {
                        activity.songQueue.removeAt((Integer) value);
                    } else if (value instanceof JSONObject) {
                        activity.songQueue.removeByCode(((JSONObject) value).optString("code"));
                    } else if (value != null) {
                        activity.songQueue.removeByCode(value.toString());
                    }
                    activity.refreshQueueView();
                    activity.scheduleRefresh();
                    break;
                case "previous":
                    activity.skipTrack(-1);
                    break;
                case "insert":
                case "priority":
                    if (value != null) {
                        // Looks up the code and does nothing when findSongByCode returns null;
                        // insert and priority use addSongFirst, while reserve further down uses
                        // addSongToQueue.
                        CacheEntryMetadata entry = activity.findSongByCode(value instanceof JSONObject ? ((JSONObject) value).optString("code") : value.toString());
                        if (entry != null) {
                            activity.addSongFirst(entry);
                        }
                    }
                    break;
                case "melody":
                    activity.cycleMelodyLevel();
                    break;
                case "replay": {
                    // Replay restarts pendingSong from its request code with the activity's
                    // dataPath; with no pending song it does nothing.
                    CacheEntryMetadata entry = activity.pendingSong;
                    if (entry != null) {
                        activity.playSong(entry.request.code, activity.dataPath);
                    }
                    break;
                }
                case "projector":
                case "vocal_toggle":
                case "vocal": {
                    // Without an audio engine these commands do nothing.
                    if (activity.midiEngine == null) {
                        break;
                    }
                    // Flips the engine's current vocal flag and reports the new state through
                    // statusListener with first argument 8, as 1 and ON or 0 and OFF.
                    boolean vocalOn = !activity.midiEngine.vocalEnabled;
                    activity.midiEngine.setVocalEnabled(vocalOn);
                    if (activity.statusListener != null) {
                        activity.statusListener.show(8, vocalOn ? 1 : 0, vocalOn ? "ON" : "OFF");
                    }
                    activity.scheduleRefresh();
                    break;
                }
                case "volume":
                    if (value instanceof Integer) {
                        // Only the sign matters: any positive Integer raises the music stream one
                        // step, zero or below lowers it, and FLAG_SHOW_UI shows the system volume
                        // panel.
                        int direction = (Integer) value;
                        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(
                                AudioManager.STREAM_MUSIC,
                                direction > 0 ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                                AudioManager.FLAG_SHOW_UI);
                        activity.scheduleRefresh();
                    }
                    break;
                case "toggle_mode":
                    // Cycles 0, 1, 2, 3, then back to 0; repeatModeLabels needs at least four
                    // entries.
                    activity.volumeLevel = (activity.volumeLevel + 1) % 4;
                    // mode 3 shuffles the queue
                    if (activity.volumeLevel == 3) {
                        // Shuffles the items list in place while holding the queue object's
                        // monitor, then redraws the queue in its new order.
                        synchronized (activity.songQueue) {
                            Collections.shuffle((List) activity.songQueue.items);
                        }
                        activity.refreshQueueView();
                    }
                    if (activity.statusListener != null) {
                        // repeatModeLabels is indexed with the new level; for example, going from
                        // 2 to 3 shuffles and then shows label 3.
                        activity.statusListener.show(5, 0, PlayerActivity.repeatModeLabels[activity.volumeLevel]);
                    }
                    activity.scheduleRefresh();
                    break;
                case "get_database":
                    if (activity.broadcastServer != null && activity.songLibrary != null) {
                        // The thread runs separately; the send below does not wait for it and
                        // sends the current song's lyrics as they are now.
                        new Thread(new PlayerActionTask(activity, 15)).start();
                    }
                    if (activity.songJson != null) {
                        activity.broadcastServer.broadcastState(activity.songJson);
                    }
                    break;
                case "bgv":
                    activity.cycleCamera();
                    break;
                case "key":
                case "pitch":
                    // A non-Integer value is ignored here and in tempo, so the change amount must
                    // be sent as a number.
                    if (value instanceof Integer) {
                        activity.adjustKeyShift((Integer) value);
                    }
                    break;
                case "mpx":
                case "mpxch":
                    activity.cycleRepeatMode();
                    break;
                case "next":
                case "skip":
                    activity.skipTrack(1);
                    break;
                case "play":
                    // Unlike remove, an Integer here is a song code, so 1234 plays code "1234".
                    // With no value or an unrecognised type, play toggles play and pause just as
                    // pause does.
                    if (value instanceof String) {
                        activity.playSongByCodeText((String) value);
                        break;
                    }
                    if (value instanceof Integer) {
                        activity.playSongByCodeText(String.valueOf(value));
                        break;
                    }
                    if (value instanceof JSONObject) {
                        activity.playSongByCodeText(((JSONObject) value).optString("code"));
                        break;
                    }
                    activity.togglePlayPause();
                    break;
                case "stop":
                    activity.stopPlayback();
                    break;
                case "pause":
                case "play_pause":
                    activity.togglePlayPause();
                    break;
                case "tempo":
                    if (value instanceof Integer) {
                        activity.adjustTempo((Integer) value);
                    }
                    break;
                case "client_connected":
                    activity.scheduleRefresh();
                    // A newly connected client gets the current song's lyrics, then the lyric
                    // slots and subtitle again.
                    if (activity.songJson != null) {
                        activity.broadcastServer.broadcastState(activity.songJson);
                    }
                    activity.textCache.reset();
                    activity.updateOverlay();
                    break;
                case "reserve":
                    if (value != null) {
                        CacheEntryMetadata entry = activity.findSongByCode(value instanceof JSONObject ? ((JSONObject) value).optString("code") : value.toString());
                        if (entry != null) {
                            activity.addSongToQueue(entry);
                        }
                    }
                    break;
                case "get_state":
                    activity.scheduleRefresh();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPlayToggle() {
        switch (mode) {
            default:
            case 2:
            case 7:
                // The play key confirms the library's selection while the library is open;
                // otherwise it submits the code typed on the keypad.
                if (activity.libraryView != null && activity.libraryView.isShowing()) {
                    activity.libraryView.confirmSelection();
                } else {
                    activity.submitSongCodeInput();
                }
        }
    }

    @Override
    public void onSearchRequested() { activity.toggleSearchPanel(); }

    @Override
    public void onSearchResult(CacheEntryMetadata entry) {
        switch (mode) {
            default:
            case 2:
            case 7:
                // Hides the library without checking that it is showing, then updates the overlay
                // and controls before playing the result.
                activity.libraryView.hide();
                activity.updateOverlay();
                activity.setControlsVisible(true);
                activity.playSelectedSong(entry);
        }
    }

    @Override
    public void onDismiss() {
        switch (mode) {
            // Mode 2 only recomputes control visibility; every other mode, 7 included, hides the
            // side song list and updates the overlay.
            case 2:
                activity.updateControlsVisibility();
                return;
            default:
                activity.sideSongsView.hide();
                activity.updateOverlay();
                return;
        }
    }

    /** Voice search needs the microphone; the player's permission request (101) asks for it. */
    @Override
    public void onMicPermissionRequired() {
        PermissionRequests.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 101);
    }

    @Override
    public void onBackspace() {
        switch (mode) {
            default:
            case 2:
            case 7:
                // An open library receives a synthesized DEL press and release, like a hardware
                // backspace. Otherwise the last typed character is removed, so "123" becomes "12",
                // and an empty input is left as it is.
                if (activity.libraryView != null && activity.libraryView.isShowing()) {
                    activity.libraryView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    activity.libraryView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                } else {
                    if (!activity.songCodeInput.isEmpty()) {
                        activity.songCodeInput = activity.songCodeInput.substring(0, activity.songCodeInput.length() - 1);
                        activity.updateKeyInputDisplay();
                    }
                }
        }
    }

    @Override
    public void onKeyPress(int keyCode) {
        int eventKeyCode;
        switch (mode) {
            default:
            case 2:
            case 7:
                // Digits are mapped to key codes by their offset from KEYCODE_0, since KEYCODE_0
                // to KEYCODE_9 are consecutive: 5 becomes KEYCODE_5. The library takes the key
                // first, then search, and only when neither is open is the digit appended to the
                // typed code.
                if (activity.libraryView != null && activity.libraryView.isShowing()) {
                    eventKeyCode = KeyEvent.KEYCODE_0 + keyCode;
                    activity.libraryView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, eventKeyCode));
                    activity.libraryView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, eventKeyCode));
                } else if (activity.searchView != null && activity.searchView.isShowing()) {
                    eventKeyCode = KeyEvent.KEYCODE_0 + keyCode;
                    activity.searchView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, eventKeyCode));
                    activity.searchView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, eventKeyCode));
                } else {
                    activity.appendDigit(keyCode);
                }
        }
    }
}
