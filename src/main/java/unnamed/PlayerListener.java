/*
 * Routes remote commands and view callbacks to the TV player activity. onCommand switches on the
 * command text, and for several commands the runtime type of value decides how a queue index or
 * song code is read from it. Many branches end with scheduleRefresh after changing player or queue
 * state. The remaining callbacks come from the search, song list, queue picker and song action
 * overlay, and the reserve, first-reserve and play-now actions first close the library through
 * closeLibrary.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;

import com.mivotro.android.PlayerActivityATV;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * ActivityCommandHandler of the TV player: forwards remote commands and view callbacks to the
 * PlayerActivityATV. mode names the caller: 0 remote server, 1 number entry, 2 song list, 3 queue
 * picker, 4 song action overlay; only onSongChosen and onDismiss depend on it.
 */
public final class PlayerListener implements ClickListener, SearchCallbacks, Listener, CacheEventListener {
    public final PlayerActivityATV activity;
    public final int mode;

    public PlayerListener(PlayerActivityATV activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onCommand(Object value, String command) {
        // Short alias for the activity, used by every branch below.
        PlayerActivityATV a = activity;
        // Null and unknown commands are ignored.
        if (command == null) return;
        switch (command) {
            case "cancel":
            case "remove":
                // An Integer is a queue index, a JSONObject carries "code", anything else is the
                // code text.
                if (value instanceof Integer) {
                    // The Integer is unboxed and passed to removeAt as a position in the queue.
                    a.songQueue.removeAt((Integer) value);
                } else if (value instanceof JSONObject) {
                    a.songQueue.removeByCode(((JSONObject) value).optString("code"));
                } else if (value != null) {
                    a.songQueue.removeByCode(value.toString());
                }
                // The display update and refresh also run when value is null and nothing was
                // removed.
                a.updateQueueDisplay();
                a.scheduleRefresh();
                break;
            case "previous":
                a.skipSong(-1);
                break;
            case "insert":
            case "priority":
            case "reserve":
                if (value != null) {
                    // A JSONObject gives its "code" string and any other value its toString text;
                    // a code with no match returns null and nothing is queued.
                    CacheEntryMetadata entry = a.findSongByCode(value instanceof JSONObject ? ((JSONObject) value).optString("code") : value.toString());
                    if (entry != null) {
                        // "reserve" appends the song, while "insert" and "priority" both put it at
                        // the front.
                        if ("reserve".equals(command)) {
                            a.enqueueSong(entry);
                        } else {
                            a.enqueueSongFirst(entry);
                        }
                    }
                }
                break;
            case "melody":
                // The index wraps over 0..5, so 5 goes back to 0.
                a.melodyIndex = (a.melodyIndex + 1) % 6;
                a.applyMelodyChannel();
                // The broadcaster is optional, so the new index is sent only when one exists.
                if (a.broadcaster != null) a.broadcaster.show(3, a.melodyIndex, "");
                a.scheduleRefresh();
                break;
            case "replay":
                // Replay needs both a current song and a database path and reloads that song's
                // code from the path.
                if (a.currentSong != null && a.databasePath != null) {
                    a.loadSong(a.currentSong.request.code, a.databasePath);
                }
                break;
            case "projector":
            case "vocal_toggle":
            case "vocal": {
                // Without an audio engine these commands do nothing.
                if (a.audioPlayer == null) break;
                // All three command names flip the same vocal flag, so the new state is always the
                // inverse of the current one.
                boolean vocalOn = !a.audioPlayer.vocalEnabled;
                a.audioPlayer.setVocalEnabled(vocalOn);
                if (a.broadcaster != null) a.broadcaster.show(8, vocalOn ? 1 : 0, vocalOn ? "ON" : "OFF");
                a.scheduleRefresh();
                break;
            }
            case "volume":
                // A positive value raises the music stream one step and zero or a negative value
                // lowers it; FLAG_SHOW_UI shows the system volume bar, and non-Integer values are
                // ignored.
                if (value instanceof Integer) {
                    ((AudioManager) a.getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            (Integer) value > 0 ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI);
                    a.scheduleRefresh();
                }
                break;
            case "toggle_mode":
                // The mode wraps over 0..3 and also indexes REPEAT_MODES for the label sent below.
                a.queueMode = (a.queueMode + 1) % 4;
                // Mode 3 shuffles the queue, under its lock.
                if (a.queueMode == 3) {
                    synchronized (a.songQueue) {
                        // The shuffle reorders the queue's items in place.
                        Collections.shuffle((List) a.songQueue.items);
                    }
                    a.updateQueueDisplay();
                }
                if (a.broadcaster != null) a.broadcaster.show(5, 0, PlayerActivityATV.REPEAT_MODES[a.queueMode]);
                a.scheduleRefresh();
                break;
            case "get_database":
                if (a.serverManager != null && a.songLibrary != null) {
                    // The background task starts only with a server and a library, while the state
                    // broadcast needs only the server and a song JSON.
                    new Thread(new DelayedPlayerTaskATV(a, 8)).start();
                }
                if (a.songJson != null && a.serverManager != null) {
                    a.serverManager.broadcastState(a.songJson);
                }
                break;
            case "bgv":
                a.cycleCameraMode();
                break;
            case "key":
            case "pitch":
                // The Integer is passed through unchanged as the shift amount.
                if (value instanceof Integer) a.shiftPitch((Integer) value);
                break;
            case "tempo":
                if (value instanceof Integer) a.shiftTempo((Integer) value);
                break;
            case "mpx":
            case "mpxch":
                a.cycleMpxMode();
                break;
            case "next":
            case "skip":
                a.skipSong(1);
                break;
            case "play":
                // A String, Integer or JSONObject value plays that code; anything else toggles
                // pause.
                if (value instanceof String) {
                    a.selectSongByCode((String) value);
                } else if (value instanceof Integer) {
                    // An Integer code becomes its decimal text, so 1234 selects "1234".
                    a.selectSongByCode(String.valueOf(value));
                } else if (value instanceof JSONObject) {
                    a.selectSongByCode(((JSONObject) value).optString("code"));
                } else {
                    a.togglePlayPause();
                }
                break;
            case "stop":
                a.stopPlayback();
                break;
            case "pause":
            case "play_pause":
                a.togglePlayPause();
                break;
            case "client_connected":
                // A new client gets the current song's lyrics, then the lyric slots again.
                a.scheduleRefresh();
                if (a.songJson != null && a.serverManager != null) {
                    a.serverManager.broadcastState(a.songJson);
                }
                // Resetting the lyric state is what makes the lyric slots go out again.
                a.lyricsState.reset();
                a.updateConnectionBadge();
                break;
            case "get_state":
                a.scheduleRefresh();
                break;
            // Unknown commands fall through here and change nothing.
            default:
                break;
        }
    }

    @Override
    public void onSearchRequested() {
        // The same request opens or closes the song list, depending on its current state.
        activity.toggleSongList();
    }

    @Override
    public void onSearchResult(CacheEntryMetadata entry) {
        // The library is hidden and the overlay shown before playback starts.
        activity.libraryView.hide();
        activity.setOverlayVisible(true);
        activity.playSongEntry(entry);
    }

    @Override
    public void onSongChosen(CacheEntryMetadata entry) {
        // Without a controls view a chosen song is ignored, in both modes.
        if (activity.controlsView == null) return;
        if (mode == 2) {
            // From the song list; "show_dialog_landscape" off queues the song at once.
            boolean showPopup = activity.getSharedPreferences("behavior_settings", Context.MODE_PRIVATE)
                    .getBoolean("show_dialog_landscape", true);
            if (showPopup) {
                activity.controlsView.show(entry, 1);
            } else {
                activity.enqueueSong(entry);
            }
        } else {
            // From the queue picker: Play / Delete / Cancel.
            activity.controlsView.show(entry, 2);
        }
    }

    @Override
    public void onDismiss() {
        // Dismissing from the song list goes back to the library; every other mode hides the queue
        // picker and updates the connection badge.
        if (mode == 2) {
            activity.showLibraryView();
        } else {
            activity.songPickerView.hide();
            activity.updateConnectionBadge();
        }
    }

    /** Voice search needs the microphone; the result (1001) starts the voice input. */
    @Override
    public void onMicPermissionRequired() {
        // 1001 is the request code by which the permission result is matched.
        PermissionRequests.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 1001);
    }

    /**
     * Nothing to do when the cache is cleared.
     */
    @Override
    public void onCacheCleared() {}

    /** Delete in the queue picker's overlay. */
    @Override
    public void onEntryAdded(CacheEntryMetadata entry) {
        if (activity.songQueue != null) {
            // The code is turned into a string with String.valueOf before the queue lookup,
            // whatever its type.
            activity.songQueue.removeByCode(String.valueOf(entry.request.code));
            activity.updateQueueDisplay();
            activity.scheduleRefresh();
        }
        if (activity.songPickerView != null && activity.songPickerView.isShowing()) {
            // When the picker is showing, its list is reloaded from the queue so the deleted song
            // disappears.
            activity.songPickerView.setSongs(activity.getQueuedSongs());
        }
    }

    /** Reserve. */
    @Override
    public void onEntryRemoved(CacheEntryMetadata entry) {
        closeLibrary();
        activity.enqueueSong(entry);
    }

    /** 1st Res: the song goes to the front of the queue. */
    @Override
    public void onEntrySpanUpdated(CacheEntryMetadata entry) {
        closeLibrary();
        activity.enqueueSongFirst(entry);
    }

    /** Play now. */
    @Override
    public void onEntryTouched(CacheEntryMetadata entry) {
        closeLibrary();
        if (activity.songListView != null) activity.songListView.hide();
        // The song list is hidden as well, if it exists, before the song plays.
        activity.playSongEntry(entry);
    }

    /**
     * The library is hidden only if it is showing, and the overlay is then made visible again.
     */
    private void closeLibrary() {
        if (activity.libraryView != null && activity.libraryView.isShowing()) {
            activity.libraryView.hide();
            activity.setOverlayVisible(true);
        }
    }
}
