/*
 * Runs one of several player-screen actions chosen by actionCode, so a single Runnable type can be
 * posted for each. The actions load the song library, move focus to the menu button, broadcast
 * playback position and a JSON state snapshot to connected clients, load a bundled sample MIDI,
 * and send the sorted song list. The loading codes 0, 3 and 12 hand their results back through
 * uiHandler.post or runOnUiThread. Any code not listed calls applyMelodyVolume.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.mivotro.android.PlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlayerActionTask implements Runnable {

  public final int actionCode;
  public final PlayerActivity activity;

  public PlayerActionTask(PlayerActivity activity, int actionCode) {
    this.actionCode = actionCode;
    this.activity = activity;
  }

  @Override
  public void run() {
    int i = this.actionCode;
    boolean interlude = false;
    PlayerActivity activity = this.activity;
    switch (i) {
      // Loads the library and posts it with mode 0. Unlike code 3, it does not store the library
      // on activity.songLibrary.
      case 0:
        SongLibraryLoader library = SongLibraryLoader.load(activity);
        Handler handler = activity.uiHandler;
        handler.post(new LibraryLoadedTask(activity, library, 0));
        return;
      case 1:
        // Visibility 0 is View.VISIBLE, so a hidden menu button is left alone.
        if (activity.menuButton.getVisibility() == 0) {
          activity.menuButton.requestFocus();
          return;
        }
        return;
      case 2:
        View findFocus = activity.getWindow().getDecorView().findFocus();
        // Takes focus only when nothing useful holds it: no focused view at all, or only the root
        // layout or library view.
        if (findFocus == null || findFocus == activity.rootLayout || findFocus == activity.libraryView) {
          activity.menuButton.requestFocus();
          return;
        }
        return;
      case 3:
        SongLibraryLoader loadedLibrary = SongLibraryLoader.load(activity);
        activity.songLibrary = loadedLibrary;
        activity.uiHandler.post(new LibraryLoadedTask(activity, loadedLibrary, 2));
        return;
      case 4:
        // Runs only while a server and controller exist and playback is not paused. Once it has
        // broadcast, it posts stateRunnable after 500 ms; when the conditions fail, nothing is
        // posted.
        if (activity.broadcastServer != null && activity.playbackController != null && !activity.playbackController.isPaused()) {
          int position = activity.playbackController.getPosition();
          double nowSeconds = System.currentTimeMillis() / 1000.0;
          float speed = (float) activity.playbackController.getSpeed();
          // A leading byte 6, then 4 bytes of position, 8 bytes of seconds since the epoch and 4
          // bytes of speed, all little-endian. That is 1+4+8+4 = 17 bytes, which fills the buffer
          // exactly, so array() holds just the packet.
          ByteBuffer packet = ByteBuffer.allocate(17);
          packet.order(ByteOrder.LITTLE_ENDIAN);
          packet.put((byte) 6);
          packet.putInt(position);
          packet.putDouble(nowSeconds);
          packet.putFloat(speed);
          byte[] array = packet.array();
          activity.broadcastServer.broadcast(array);
          activity.mainHandler.postDelayed(activity.stateRunnable, 500);
          return;
        }
        return;
      case 5:
        if (activity.broadcastServer != null) {
          try {
            JSONObject state = new JSONObject().put("type", "state_update");
            String status = "IDLE";
            if (activity.playbackController != null) {
              // Paused wins first; stopped keeps IDLE; otherwise the status is playing. A visible
              // toastView then overrides all of these with SCORING.
              status = activity.playbackController.isPaused() ? "paused" : activity.playbackController.isStopped() ? status : "playing";
            }
            View view = activity.toastView;
            if (view != null && view.getVisibility() == 0) {
              status = "SCORING";
            }
            state.put("status", status);
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // Stream 3 is AudioManager.STREAM_MUSIC. The volume is sent as a truncated percentage,
            // e.g. 7 of 15 gives 46.
            int streamMaxVolume = audioManager.getStreamMaxVolume(3);
            int streamVolume = audioManager.getStreamVolume(3);
            state.put("volume", (int) ((((float) streamVolume) / ((float) streamMaxVolume)) * 100.0f));
            boolean scoring = false;
            View view2 = activity.toastView;
            if (view2 != null && view2.getVisibility() == 0) {
              scoring = true;
            }
            // The score is read only while toastView is visible, and is_muted is true only at
            // music volume exactly 0. mpx and playback_mode index fixed arrays, so an out-of-range
            // value throws and is logged below. A negative songCode is sent as an empty string.
            state.put("score", scoring ? activity.toastView.getScore() : 0).put("is_muted", streamVolume == 0).put("transpose", activity.keyShift).put("tempo", activity.tempoShift).put("melody", activity.melodyLevel).put("mpx", AudioPrefs.CHANNEL_MODES[AudioPrefs.getMpxMode(activity)]).put("vocal", AudioPrefs.isVocalEnabled(activity)).put("playback_mode", PlayerActivity.repeatModeLabels[activity.volumeLevel]).put("current_song_code", activity.songCode >= 0 ? String.valueOf(activity.songCode) : "");
            JSONArray queueArray = new JSONArray();
            EventQueue queue = activity.songQueue;
            if (queue != null) {
              // Queue codes are sent as strings, in the order getEntries returns them.
              Iterator it = queue.getEntries().iterator();
              while (it.hasNext()) {
                queueArray.put(String.valueOf(((QueueItem) it.next()).song.request.code));
              }
            }
            state.put("queue", queueArray);
            JSONObject nowPlaying = new JSONObject();
            // The artist field is taken from pendingSong.url, and time is whole seconds, e.g. a
            // position of 125400 ms gives 125.
            if (activity.pendingSong != null) {
              nowPlaying.put("code", String.valueOf(activity.pendingSong.request.code)).put("title", activity.pendingSong.request.title).put("artist", activity.pendingSong.url).put("time", (int) ((activity.playbackController != null ? ((double) activity.playbackController.getPosition()) / 1000.0d : 0.0d)));
            } else {
              nowPlaying.put("code", "").put("title", "Select a Song").put("artist", "").put("time", 0);
            }
            state.put("now_playing", nowPlaying);
            StringBuilder sb = new StringBuilder();
            // SELECT when songCode is negative, otherwise PLAYING.
            sb.append(activity.songCode < 0 ? "SELECT" : "PLAYING");
            sb.append("");
            state.put("idle_mode", sb.toString());
            InterludeView interludeView = activity.overlayView;
            if (interludeView != null && interludeView.showing) {
              interlude = true;
            }
            activity.broadcastServer.broadcastState(state.put("interlude", interlude));
          } catch (Exception e) {
            Log.e("PlayerActivity", "Error broadcasting state", e);
          }
        }
        return;
      case 6:
        // The typed code is cleared even without infoBar; only with infoBar are its three input
        // fields cleared and the queue view refreshed.
        activity.songCodeInput = "";
        LyricsBar lyricsBar = activity.infoBar;
        if (lyricsBar != null) {
          lyricsBar.setInputText("", "", "");
          activity.refreshQueueView();
          return;
        }
        return;
      case 7:
        VoiceSearchView voiceSearchView = activity.searchView;
        // Skipped while voice search is showing. Otherwise the menu button, info bar and remote
        // control are raised in that order, so the remote control ends on top.
        if (voiceSearchView == null || !voiceSearchView.isShowing()) {
          if (activity.menuButton != null) {
            activity.menuButton.bringToFront();
            if (activity.getWindow().getDecorView().findFocus() == null || activity.getWindow().getDecorView().findFocus() == activity.rootLayout) {
              activity.menuButton.requestFocus();
            }
          }
          if (activity.infoBar != null) {
            activity.infoBar.bringToFront();
          }
          if (activity.remoteControl != null) {
            activity.remoteControl.bringToFront();
          }
          return;
        }
        return;
      case 8:
        if (activity.menuButton.getVisibility() == 0) {
          activity.menuButton.requestFocus();
          return;
        }
        return;
      case 9:
        activity.controlBar.setEnabled(true);
        return;
      case 10:
        activity.menuButton.requestFocus();
        return;
      case 11:
        activity.menuButton.requestFocus();
        return;
      case 12:
        // Uses the first asset directory found as dataPath. When none exists, the sample still
        // loads and assetDirectory is passed on as null.
        AssetDirectory assetDirectory = null;
        try {
          ArrayList directories = AssetDirectories.findAll(activity);
          if (!directories.isEmpty()) {
            assetDirectory = (AssetDirectory) directories.get(0);
          }
          if (assetDirectory != null) {
            activity.dataPath = assetDirectory.root.getAbsolutePath();
          }
          byte[] byteArray;
          try (InputStream open = activity.getAssets().open("sample.mid")) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads the asset in 4096-byte chunks until read returns -1. Try-with-resources closes
            // the stream even when reading fails.
            while (true) {
              int read = open.read(buffer);
              if (read == -1) {
                break;
              }
              byteArrayOutputStream.write(buffer, 0, read);
            }
            byteArray = byteArrayOutputStream.toByteArray();
          }
          // The MIDI is decoded with ISO-8859-1, then lines and segments are built from its
          // chords, comments, tempos and resolution before everything is posted to the UI thread.
          ChordChart midi = MidiChordParser.parseMidi("ISO-8859-1", byteArray);
          ArrayList lines = LyricLineParser.parseLines(midi.chords, "", midi.resolution);
          ArrayList items = AppUtils.buildSegments(midi.comments, lines, midi.tempos, midi.resolution);
          activity.uiHandler.post(new SampleLoadedTask(activity, lines, items, assetDirectory, byteArray, midi, 0));
          return;
        } catch (Exception e) {
          Log.e("PlayerActivity", "Error loading Jane Doe mode", e);
          activity.runOnUiThread(new MessageRunnable(activity, 20, e));
          return;
        }
      // Codes 13 and 14 do the same thing: re-enable the control bar if it exists, then show the
      // library.
      case 13: {
        View controlBar = activity.controlBar;
        if (controlBar != null) {
          controlBar.setEnabled(true);
        }
        activity.showLibrary();
        return;
      }
      case 14: {
        View controlBar = activity.controlBar;
        if (controlBar != null) {
          controlBar.setEnabled(true);
        }
        activity.showLibrary();
        return;
      }
      case 15:
        try {
          // Sorts a copy, so the library's own song list keeps its order.
          ArrayList sortedSongs = new ArrayList(activity.songLibrary.songs);
          Collections.sort(sortedSongs, new SongComparator(27));
          JSONArray database = new JSONArray();
          Iterator songIterator = sortedSongs.iterator();
          while (songIterator.hasNext()) {
            CacheEntryMetadata songMetadata = (CacheEntryMetadata) songIterator.next();
            // Each song becomes an object with short keys: c for code, n for title, a for url and
            // t for MP3 or MIDI.
            JSONObject songObject = new JSONObject();
            SongInfo songInfo = songMetadata.request;
            songObject.put("c", String.valueOf(songInfo.code));
            songObject.put("n", songInfo.title);
            songObject.put("a", songMetadata.url);
            songObject.put("t", songInfo.isMp3 ? "MP3" : "MIDI");
            database.put(songObject);
          }
          byte[] bytes = database.toString().getBytes(StandardCharsets.UTF_8);
          // A leading byte 9 followed by the UTF-8 JSON, e.g. 100 bytes of JSON gives a 101-byte
          // buffer.
          ByteBuffer databasePacket = ByteBuffer.allocate(bytes.length + 1);
          databasePacket.put((byte) 9);
          databasePacket.put(bytes);
          activity.broadcastServer.broadcast(databasePacket.array());
          return;
        } catch (Exception e) {
          Log.e("PlayerActivity", "Error sending full database", e);
          return;
        }
      default:
        activity.applyMelodyVolume();
        return;
    }
  }
}
