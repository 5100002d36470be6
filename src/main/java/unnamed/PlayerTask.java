/*
 * Runs one PlayerActivity job chosen by taskId, so each job can be posted as a Runnable. Library
 * jobs load a SongLibrary and post the result to uiHandler. Reporting jobs send a binary playback
 * tick, a JSON state snapshot or the whole sorted song list through connectionBridge. The rest
 * reset the search, reorder views, re-enable playButton, load a bundled sample MIDI, or reapply
 * layout or melody settings. Every id without its own case, such as 1, 2 and 8 to 10, runs
 * applyMelodySettings.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.mivotro.android.PlayerActivity;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public final class PlayerTask implements Runnable {
    public final int taskId;
    public final PlayerActivity activity;

    public PlayerTask(PlayerActivity activity, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0: {
                PlayerActivity self = activity;
                WeakReference<PlayerActivity> weakReference = PlayerActivity.instance;
                self.getClass();
                // The library is loaded here and only the result is posted, so the LibraryLoadTask
                // with kind 0 runs on uiHandler's thread.
                SongLibrary newLib = SongLibrary.load(self);
                self.uiHandler.post(new LibraryLoadTask(self, newLib, 0));
                break;
            }
            case 3: {
                PlayerActivity self = activity;
                WeakReference<PlayerActivity> weakReference3 = PlayerActivity.instance;
                self.getClass();
                SongLibrary newLib2 = SongLibrary.load(self);
                // Unlike case 0, the new library is set on the activity before the follow-up is
                // posted, and the posted task uses kind 2.
                self.setLibrary(newLib2);
                self.uiHandler.post(new LibraryLoadTask(self, newLib2, 2));
                break;
            }
            case 4: {
                PlayerActivity self = activity;
                if (self.connectionBridge != null) {
                    BassMidiEngine engine = self.audioPlayer;
                    // tickRunnable is reposted only inside this branch, so once the player is
                    // finished or absent, or the bridge is null, this case posts nothing further.
                    if (engine != null && !engine.isFinished()) {
                        int timeMs = self.audioPlayer.getPosition();
                        double unix = System.currentTimeMillis() / 1000.0;
                        float bpm = (float) self.audioPlayer.getBpm();

                        // Little-endian packet: type byte 0x06, a 4-byte int position, an 8-byte
                        // double of Unix seconds and a 4-byte float tempo, 1+4+8+4 = 17 bytes. The
                        // seconds keep millisecond fractions, so 1234 ms becomes 1.234.
                        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(17);
                        buffer.order(java.nio.ByteOrder.LITTLE_ENDIAN);
                        buffer.put((byte) 0x06);
                        buffer.putInt(timeMs);
                        buffer.putDouble(unix);
                        buffer.putFloat(bpm);

                        byte[] packet = buffer.array();
                        self.connectionBridge.sendBinary(packet);
                        self.mainHandler.postDelayed(self.tickRunnable, 500);
                    }
                }
                break;
            }
            case 5: {
                PlayerActivity self = activity;
                if (self.connectionBridge != null) {
                    try {
                        org.json.JSONObject stateUpdate = new org.json.JSONObject();
                        stateUpdate.put("type", "state_update");

                        // With no player the status stays IDLE. A finished player reports paused,
                        // and an unfinished one reports playing unless recoverPlayback returns
                        // true, which leaves IDLE. A visible score panel overrides all of these
                        // with SCORING.
                        String status = "IDLE";
                        if (self.audioPlayer != null) {
                            if (self.audioPlayer.isFinished()) {
                                status = "paused";
                            } else if (!self.audioPlayer.recoverPlayback()) {
                                status = "playing";
                            }
                        }

                        if (self.scorePanel != null && self.scorePanel.getVisibility() == View.VISIBLE) {
                            status = "SCORING";
                        }
                        stateUpdate.put("status", status);

                        android.media.AudioManager am = (android.media.AudioManager) self.getSystemService(Context.AUDIO_SERVICE);
                        int sysMax = am.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
                        int sysCurrent = am.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
                        // The current volume is scaled to a percentage of the stream maximum and
                        // truncated: 7 of 15 gives 46.
                        int volPercent = (int) ((sysCurrent / (float) sysMax) * 100);
                        stateUpdate.put("volume", volPercent);

                        int currentScore = 0;
                        if (self.scorePanel != null && self.scorePanel.getVisibility() == View.VISIBLE) {
                            currentScore = self.scorePanel.getScore();
                        }
                        stateUpdate.put("score", currentScore);
                        // is_muted comes from the system volume alone and is true only when it is
                        // 0.
                        stateUpdate.put("is_muted", sysCurrent == 0);

                        stateUpdate.put("transpose", self.keyOffset);
                        stateUpdate.put("tempo", self.tempoOffset);
                        stateUpdate.put("melody", self.melodyLevel);
                        stateUpdate.put("mpx", AudioSettings.CHANNEL_MODES[AudioSettings.getMpxMode(self)]);
                        stateUpdate.put("vocal", AudioSettings.isVocalEnabled(self));
                        stateUpdate.put("playback_mode", PlayerActivity.shuffleModeNames[self.shuffleIndex]);

                        // A negative songCode means no song is selected; it sends an empty code
                        // string here and idle_mode SELECT below.
                        String codeStr = self.songCode >= 0 ? String.valueOf(self.songCode) : "";
                        stateUpdate.put("current_song_code", codeStr);

                        org.json.JSONArray queueArray = new org.json.JSONArray();
                        if (self.songQueue != null) {
                            ArrayList<ScoreEvent> activeQueue = self.songQueue.getItems();
                            for (ScoreEvent event : activeQueue) {
                                // The queue is sent as song code strings in the order getItems
                                // returns them.
                                queueArray.put(String.valueOf(event.song.info.code));
                            }
                        }
                        stateUpdate.put("queue", queueArray);

                        org.json.JSONObject nowPlaying = new org.json.JSONObject();
                        if (self.pendingSong != null) {
                            SongEntry entry = self.pendingSong;
                            nowPlaying.put("code", String.valueOf(entry.info.code));
                            nowPlaying.put("title", entry.info.title);
                            nowPlaying.put("artist", entry.artist);
                            // The time is getTimeSeconds divided by 1000 and truncated toward
                            // zero; without a player it is 0.
                            int currentTime = (int) (self.audioPlayer != null ? self.audioPlayer.getTimeSeconds() / 1000.0 : 0.0);
                            nowPlaying.put("time", currentTime);
                        } else {
                            // Without a pending song, placeholders fill now_playing, so the object
                            // always carries the same four keys.
                            nowPlaying.put("code", "");
                            nowPlaying.put("title", "Select a Song");
                            nowPlaying.put("artist", "");
                            nowPlaying.put("time", 0);
                        }
                        stateUpdate.put("now_playing", nowPlaying);
                        stateUpdate.put("idle_mode", self.songCode < 0 ? "SELECT" : "PLAYING");

                        boolean interlude = self.lyricsPanel != null && self.lyricsPanel.active;
                        stateUpdate.put("interlude", interlude);

                        self.connectionBridge.sendJson(stateUpdate);
                    } catch (Exception e) {
                        android.util.Log.e("PlayerActivity", "Error broadcasting state", e);
                    }
                }
                break;
            }
            case 6: {
                PlayerActivity self = activity;
                // Clears both the typed digit buffer and the search query; queue views refresh
                // only when a search bar exists.
                self.numpadBuffer = "";
                if (self.searchBar != null) {
                    self.searchBar.setQuery("", "", "");
                    self.refreshQueueViews();
                }
                break;
            }
            case 7: {
                PlayerActivity self = activity;
                // Raises the search bar and main queue view only while the browse panel is absent
                // or not showing.
                if (self.browsePanel == null || !self.browsePanel.isShowing()) {
                    if (self.searchBar != null) {
                        self.searchBar.bringToFront();
                    }
                    if (self.mainQueueView != null) {
                        self.mainQueueView.bringToFront();
                    }
                }
                break;
            }
            case 11: {
                PlayerActivity self = activity;
                // Cases 11 and 12 do the same thing: re-enable playButton if present, then open
                // the library browser.
                if (self.playButton != null) {
                    self.playButton.setEnabled(true);
                }
                self.showLibraryBrowser();
                break;
            }
            case 12: {
                PlayerActivity self = activity;
                if (self.playButton != null) {
                    self.playButton.setEnabled(true);
                }
                self.showLibraryBrowser();
                break;
            }
            case 13: {
                PlayerActivity self = activity;
                WeakReference<PlayerActivity> weakReference4 = PlayerActivity.instance;
                self.getClass();
                try {
                    StorageVolume usbVolume;

                    // Only the first folder found is used. When none is found, databasePath keeps
                    // its old value and null is passed on as the volume.
                    ArrayList<StorageVolume> volumes = StorageHelper.findFolders(self);
                    if (volumes.isEmpty()) {
                        usbVolume = null;
                    } else {
                        usbVolume = volumes.get(0);
                    }

                    if (usbVolume != null) {
                        self.databasePath = usbVolume.directory.getAbsolutePath();
                    }

                    // The bundled asset is read fully into memory in 4096-byte chunks and parsed
                    // with the ISO-8859-1 charset name. It is turned into tracks and lyric
                    // segments before anything is posted to uiHandler.
                    try (java.io.InputStream is = self.getAssets().open("sample.mid")) {
                        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int read;
                        while ((read = is.read(buffer)) != -1) {
                            baos.write(buffer, 0, read);
                        }
                        byte[] content = baos.toByteArray();
                        is.close();
                        MidiSong parsedMidi = MidiParser.parseMidiFile("ISO-8859-1", content);
                        ArrayList trackFamilies = TrackUtils.buildTracks(parsedMidi.trackData, "", parsedMidi.resolution);
                        ArrayList chunks = AppUtils.buildSegments(parsedMidi.lyricEvents, trackFamilies, parsedMidi.tempoEvents, parsedMidi.resolution);

                        self.uiHandler.post(new SampleLoadTask(self, trackFamilies, chunks, usbVolume, content, parsedMidi, 0));
                    }
                } catch (Exception e) {
                    android.util.Log.e("PlayerActivity", "Error loading Jane Roe mode", e);
                    // Any failure, including a missing asset, is logged and passed with its
                    // exception to the UI thread through UiRunnable kind 22.
                    self.runOnUiThread(new UiRunnable(self, 22, e));
                }
                break;
            }
            case 14: {
                activity.playButton.setEnabled(true);
                break;
            }
            case 15: {
                PlayerActivity self = activity;
                WeakReference<PlayerActivity> weakReference5 = PlayerActivity.instance;
                self.getClass();

                try {
                    // Sorts a copy, so library.songs keeps its own order while IndexedComparator
                    // decides the order sent.
                    java.util.ArrayList<SongEntry> sortedSongs = new java.util.ArrayList<>(self.library.songs);
                    java.util.Collections.sort(sortedSongs, new IndexedComparator(27));

                    org.json.JSONArray songArray = new org.json.JSONArray();
                    for (SongEntry entry : sortedSongs) {
                        org.json.JSONObject songJson = new org.json.JSONObject();

                        // Each song becomes an object with keys c for code, n for title, a for
                        // artist and t for type.
                        songJson.put("c", String.valueOf(entry.info.code));
                        songJson.put("n", entry.info.title);
                        songJson.put("a", entry.artist);

                        // MTV wins over MP3 when both flags are set; with neither flag the type is
                        // MIDI.
                        String type = "MIDI";
                        if (entry.info.isMtv) type = "MTV";
                        else if (entry.info.isMp3) type = "MP3";
                        songJson.put("t", type);

                        songArray.put(songJson);
                    }

                    byte[] payload = songArray.toString().getBytes(StandardCharsets.UTF_8);
                    // The frame is one type byte 0x09 followed by the UTF-8 JSON text, so an empty
                    // list, the 2 bytes [], gives a 3-byte packet.
                    java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(1 + payload.length);
                    buffer.put((byte) 0x09);
                    buffer.put(payload);

                    self.connectionBridge.sendBinary(buffer.array());
                } catch (Exception e) {
                    android.util.Log.e("PlayerActivity", "Error sending full database", e);
                }
                break;
            }
            case 16: {
                PlayerActivity self = activity;
                WeakReference<PlayerActivity> weakReference6 = PlayerActivity.instance;
                // Reapplies the layout for the orientation in the current resource configuration.
                self.applyOrientationLayout(self.getResources().getConfiguration().orientation);
                break;
            }
            default: {
                PlayerActivity self = activity;
                WeakReference<PlayerActivity> weakReference7 = PlayerActivity.instance;
                self.applyMelodySettings();
                break;
            }
        }
    }
}
