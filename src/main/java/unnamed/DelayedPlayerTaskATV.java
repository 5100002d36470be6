/*
 * Carries out one deferred player action on the TV activity, chosen by actionCode, reading and
 * writing the activity's fields directly. The broadcast actions build either a binary packet
 * (position, song list) or a state_update JSON object and hand it to the activity's serverManager
 * for the remotes. The library actions load the song library on the calling thread and post a
 * LibraryUpdateTask to the UI handler.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.view.View;

import com.mivotro.android.PlayerActivityATV;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One Runnable for the TV player's actions, selected by actionCode: 0 position packet (repeats
 * every 500 ms while playing), 1 state_update, 2 clear the typed digits, 3 load the library and
 * open the song list, 4 load the library and show the number entry, 5 and 6 back to the library
 * after a song that is not found or failed to load, 7 focus the number entry, 8 send the song
 * list to the remotes. Other codes apply the melody level.
 */
public final class DelayedPlayerTaskATV implements Runnable {

    public final PlayerActivityATV activity;
    /**
     * Codes 0 to 8 have their own branches; any other value falls to the default melody branch.
     */
    public final int actionCode;

    public DelayedPlayerTaskATV(PlayerActivityATV activity, int actionCode) {
        this.activity = activity;
        this.actionCode = actionCode;
    }

    @Override
    public void run() {
        PlayerActivityATV activity = this.activity;
        switch (actionCode) {
            case 0:
                // Runs only while playing and not paused; the repeats stop once paused.
                if (activity.serverManager != null && activity.midiController != null && !activity.midiController.isPaused()) {
                    // 17 little-endian bytes: type 6, int position, double seconds, float speed.
                    ByteBuffer packet = ByteBuffer.allocate(17);
                    // The order must be set before the first put; the sizes 1 + 4 + 8 + 4 fill the
                    // 17 bytes exactly.
                    packet.order(ByteOrder.LITTLE_ENDIAN);
                    packet.put((byte) 6);
                    packet.putInt(activity.midiController.getPosition());
                    // Wall-clock time in seconds with a fraction, e.g. 1234567 ms gives 1234.567.
                    packet.putDouble(System.currentTimeMillis() / 1000.0);
                    packet.putFloat((float) activity.midiController.getSpeed());
                    activity.serverManager.broadcast(packet.array());
                    // A missing server manager or controller also ends the chain, since nothing is
                    // posted.
                    activity.mainHandler.postDelayed(activity.clearOverlayTask, 500);
                }
                return;
            case 1:
                if (activity.serverManager != null) {
                    try {
                        JSONObject state = new JSONObject().put("type", "state_update");
                        String status = "IDLE";
                        if (activity.midiController != null) {
                            // A stopped controller keeps IDLE; only a controller that is neither
                            // paused nor stopped gives playing.
                            status = activity.midiController.isPaused() ? "paused" : activity.midiController.isStopped() ? status : "playing";
                        }
                        // A visible score screen overrides the playback status.
                        boolean scoring = activity.statusView != null && activity.statusView.getVisibility() == View.VISIBLE;
                        if (scoring) {
                            status = "SCORING";
                        }
                        state.put("status", status);
                        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        // Volume as a truncated percentage of the stream maximum, e.g. 7 of 15
                        // gives 46.
                        state.put("volume", (int) (((float) volume / (float) maxVolume) * 100.0f));
                        // mpx and playback_mode are sent as labels looked up in the mode arrays by
                        // the stored index; current_song_code is empty when the selected code is
                        // negative.
                        state.put("score", scoring ? activity.statusView.getScore() : 0).put("is_muted", volume == 0).put("transpose", activity.pitchOffset).put("tempo", activity.tempoOffset).put("melody", activity.melodyIndex).put("mpx", AudioPrefs.CHANNEL_MODES[AudioPrefs.getMpxMode(activity)]).put("vocal", AudioPrefs.isVocalEnabled(activity)).put("playback_mode", PlayerActivityATV.REPEAT_MODES[activity.queueMode]).put("current_song_code", activity.selectedSongCode >= 0 ? String.valueOf(activity.selectedSongCode) : "");
                        JSONArray queueArray = new JSONArray();
                        EventQueue queue = activity.songQueue;
                        if (queue != null) {
                            // Queue codes in the queue's own order, as strings.
                            Iterator it = queue.getEntries().iterator();
                            while (it.hasNext()) {
                                queueArray.put(String.valueOf(((QueueItem) it.next()).song.request.code));
                            }
                        }
                        state.put("queue", queueArray);
                        JSONObject nowPlaying = new JSONObject();
                        if (activity.currentSong != null) {
                            // time is the controller position divided by 1000 and truncated, e.g.
                            // 83500 gives 83; it is 0 with no controller.
                            nowPlaying.put("code", String.valueOf(activity.currentSong.request.code)).put("title", activity.currentSong.request.title).put("artist", activity.currentSong.url).put("time", (int) (activity.midiController != null ? activity.midiController.getPosition() / 1000.0 : 0.0));
                        } else {
                            // Placeholder, so the remotes receive the same keys when nothing is
                            // loaded.
                            nowPlaying.put("code", "").put("title", "Select a Song").put("artist", "").put("time", 0);
                        }
                        state.put("now_playing", nowPlaying);
                        // Follows the selected code, not currentSong, so a selected song that is
                        // not loaded yet still reports PLAYING.
                        state.put("idle_mode", activity.selectedSongCode < 0 ? "SELECT" : "PLAYING");
                        boolean interlude = activity.scrimView != null && activity.scrimView.showing;
                        activity.serverManager.broadcastState(state.put("interlude", interlude));
                    } catch (Exception e) {
                        Log.e("PlayerActivityATV", "Error broadcasting state", e);
                    }
                }
                return;
            case 2:
                // Digits are cleared even without a lyrics bar; the display refresh needs one.
                activity.searchDigits = "";
                if (activity.lyricsBar != null) {
                    activity.lyricsBar.setInputText("", "", "");
                    activity.updateQueueDisplay();
                }
                return;
            case 3:
                // Runs on its own thread; the views are touched through the UI handler.
                activity.uiHandler.post(new LibraryUpdateTask(activity, SongLibraryLoader.load(activity), 0));
                return;
            case 4: {
                SongLibraryLoader library = SongLibraryLoader.load(activity);
                activity.songLibrary = library;
                // Stored before posting, so the UI task and a later code 8 see the same library.
                activity.uiHandler.post(new LibraryUpdateTask(activity, library, 1));
                return;
            }
            case 5:
            case 6:
                activity.resetToLibrary();
                return;
            case 7:
                if (activity.libraryView != null) {
                    // Skipped if the library view was not built.
                    activity.libraryView.requestFocus();
                }
                return;
            case 8:
                try {
                    // Sorted by code on a copy; type byte 9 followed by the UTF-8 JSON.
                    ArrayList sortedSongs = new ArrayList(activity.songLibrary.songs);
                    Collections.sort(sortedSongs, new SongComparator(27));
                    JSONArray database = new JSONArray();
                    for (Object item : sortedSongs) {
                        // Each entry is cast to CacheEntryMetadata; c is the numeric code as a
                        // string.
                        CacheEntryMetadata song = (CacheEntryMetadata) item;
                        JSONObject songObject = new JSONObject();
                        songObject.put("c", String.valueOf(song.request.code));
                        songObject.put("n", song.request.title);
                        songObject.put("a", song.url);
                        // t tells the remote the song format: MP3 when isMp3 is set, otherwise
                        // MIDI.
                        songObject.put("t", song.request.isMp3 ? "MP3" : "MIDI");
                        database.put(songObject);
                    }
                    byte[] bytes = database.toString().getBytes(StandardCharsets.UTF_8);
                    // One extra byte for the type, e.g. 1200 JSON bytes give a 1201-byte packet.
                    ByteBuffer packet = ByteBuffer.allocate(bytes.length + 1);
                    packet.put((byte) 9);
                    packet.put(bytes);
                    activity.serverManager.broadcast(packet.array());
                } catch (Exception e) {
                    // A null library or server manager ends here too, as the exception is logged
                    // and nothing is sent.
                    Log.e("PlayerActivityATV", "Error sending full database", e);
                }
                return;
            default:
                activity.applyMelodyChannel();
                return;
        }
    }
}
