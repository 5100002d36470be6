/*
 * Runs one of four background jobs chosen by kind: loading a song for the phone player (0) or the
 * TV player (1), setting a download title (2), or decoding a slideshow image (any other kind). The
 * song loads look the song up by code in a lazily cached library and record playback history. They
 * then parse MIDI, or build a stub chart for audio-only songs, prepare the MIDI engine and sound
 * font, and post the results to the activity's UI handler. They return early whenever the thread
 * is interrupted. The image job reuses requestId and songCode as the maximum width and height.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.mivotro.android.PlayerActivity;
import com.mivotro.android.PlayerActivityATV;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public final class LoadTask implements Runnable {
   public final int kind;
   public final Object target;
   public final Object argument;
   /**
    * Load generation or token for kinds 0 and 1; maximum bitmap width for the image kind.
    */
   public final int requestId;
   /**
    * Song code to look up for kinds 0 and 1; maximum bitmap height for the image kind.
    */
   public final int songCode;

   public LoadTask(int requestId, int songCode, int kind, Object target, Object argument) {
      this.kind = kind;
      this.target = target;
      this.argument = argument;
      this.requestId = requestId;
      this.songCode = songCode;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         PlayerActivity activity = (PlayerActivity)this.target;
         String assetPath = (String)this.argument;
         int loadRequest = this.requestId;
         int code = this.songCode;

         try {
            // Built before the checks so the sound font lookup further down can search this
            // directory.
            AssetDirectory assets = new AssetDirectory(new File(assetPath), "");
            // Continues only while the thread is uninterrupted, the activity is neither finishing
            // nor destroyed, and loadGeneration still equals this task's request id; when it no
            // longer matches, the task does nothing.
            if (!Thread.interrupted() && !activity.isFinishing() && !activity.isDestroyed() && loadRequest == activity.loadGeneration
                  && !Thread.interrupted() && !activity.isFinishing() && !activity.isDestroyed() && loadRequest == activity.loadGeneration) {
               // The library is loaded once and cached on the activity, so later tasks reuse it
               // while the field stays set.
               SongLibraryLoader library = activity.songLibrary;
               if (library == null) {
                  library = SongLibraryLoader.load(activity);
                  activity.songLibrary = library;
               }

               if (Thread.interrupted() || activity.isFinishing() || activity.isDestroyed()) {
                  return;
               }

               // Linear search for the first song whose request code matches; song ends as null
               // when none does.
               Iterator songIterator = library.songs.iterator();

               CacheEntryMetadata song;
               while(true) {
                  if (!songIterator.hasNext()) {
                     song = null;
                     break;
                  }

                  song = (CacheEntryMetadata)songIterator.next();
                  if (song.request.code == code) {
                     break;
                  }
               }

               // An unknown code shows a toast and posts PlayerActionTask 13 to the UI handler
               // instead of loading.
               if (song == null) {
                  activity.showToast("Song code " + code + " not found");
                  activity.uiHandler.post(new PlayerActionTask(activity, 13));
                  return;
               }

               boolean audioOnly;
               // The previous song goes to the front of pendingQueue unless it has the same code
               // or was itself started from the queue. The list is capped at 100 by dropping the
               // far end, so a 101st entry pushes the last one out.
               CacheEntryMetadata previousSong = activity.pendingSong;
               if (previousSong != null && previousSong.request.code != song.request.code && !activity.playingFromQueue) {
                  activity.pendingQueue.addFirst(previousSong);
                  if (activity.pendingQueue.size() > 100) {
                     activity.pendingQueue.removeLast();
                  }
               }

               // Clearing the queue flag and setting pendingSong happen before parsing, so a later
               // failure still leaves this song as the pending one.
               activity.playingFromQueue = false;
               activity.pendingSong = song;
               if (Thread.interrupted()) {
                  return;
               }

               // The text encoding comes from the song's tag and is passed to the MIDI parser.
               String encoding = CharsetNames.resolve(song.tag);
               // Only USER songs backed by mp3 or video skip MIDI; songs of any other variant
               // always parse MIDI.
               if ("USER".equals(song.variant)) {
                  SongInfo userInfo = song.request;
                  audioOnly = userInfo.isMp3 || userInfo.isVideo;
               } else {
                  audioOnly = false;
               }

               ChordChart chart;
               byte[] midiData;
               // Audio-only songs get an empty chart with resolution 480 and one tempo segment
               // from tick 0, so the lyric and segment builders below still receive a resolution
               // and a tempo list.
               if (audioOnly) {
                  midiData = null;
                  chart = new ChordChart();
                  chart.resolution = 480;
                  chart.tempos = new ArrayList();
                  chart.tempos.add(new TempoSegment(0L, 500000L, 0.0D));
               } else {
                  // The MIDI bytes are kept for the engine below as well as being parsed into the
                  // chart.
                  midiData = ColorMath2.readMidiBytes(activity, song);
                  if (Thread.interrupted()) {
                     return;
                  }

                  chart = MidiChordParser.parseMidi(encoding, midiData);
               }

               if (Thread.interrupted()) {
                  return;
               }

               // The chart's lan metadata selects the lyric language; without it an empty string
               // is passed.
               String language;
               if (chart.metadata.containsKey("lan")) {
                  language = (String)chart.metadata.get("lan");
               } else {
                  language = "";
               }

               // Lyric lines come from the chart's chords; chord lines then combine the chart
               // comments with those lyric lines and the tempo list at the same resolution.
               ArrayList lyricLines = LyricLineParser.parseLines(chart.chords, language, chart.resolution);
               ArrayList chordLines = AppUtils.buildSegments(chart.comments, lyricLines, chart.tempos, chart.resolution);
               if (Thread.interrupted()) {
                  return;
               }

               String soundFontPath = AppUtils.resolveDefaultSf2Path(activity, assets);
               // An engine the activity already holds is reused; otherwise a new one is created
               // here and is handed over only through SongReadyTask.
               BassMidiEngine currentEngine = activity.midiEngine;
               BassMidiEngine engine = currentEngine;
               if (currentEngine == null) {
                  engine = new BassMidiEngine(activity);
               }

               // A missing sound font only shows a warning, and loading carries on without one.
               if (soundFontPath != null && (new File(soundFontPath)).exists()) {
                  engine.loadSoundFont(soundFontPath);
               } else {
                  activity.showToast("No soundfont found in MivoTro/sound/ or selected in Settings.");
               }

               if (Thread.interrupted()) {
                  // From here on an interrupt releases an engine created here before quitting;
                  // one the activity already held stays with it.
                  if (engine != currentEngine) engine.releaseAll();
                  return;
               }

               // Skipped for audio-only songs, where midiData is null; a failed MIDI load shows a
               // warning but does not stop the load.
               if (midiData != null && !engine.loadMidi(midiData, chart.sysexFlags, chart.sysexValues, chart.sysexMessages, chart.formatType)) {
                  activity.showToast("Audio Engine error, please add Soundfont.");
               }

               SongInfo songInfo = song.request;
               // Video songs prefer tempFile and fall back to file, while mp3 songs use tempFile
               // only; with no file, no stream is loaded.
               if (songInfo.isMp3 || songInfo.isVideo) {
                  File audioFile;
                  if (songInfo.isVideo) {
                     audioFile = song.tempFile;
                     if (audioFile == null) {
                        audioFile = song.file;
                     }
                  } else {
                     audioFile = song.tempFile;
                  }

                  if (audioFile != null) {
                     if (!engine.loadMp3Stream(song.lastAccessTime, song.lastModified, audioFile.getAbsolutePath())) {
                        activity.showToast("Unsupported media audio format.");
                     }
                  }
               }

               if (Thread.interrupted()) {
                  if (engine != currentEngine) engine.releaseAll();
                  return;
               }

               if (!chart.chords.isEmpty()) {
                  ArrayList timedTexts = chart.chords;
                  double lastTime = ((TimedText)timedTexts.get(timedTexts.size() - 1)).time;
               }

               // LibraryLoadedTask is posted before the song JSON is built; the JSON is then
               // stored on the activity and broadcast only when a server exists.
               activity.uiHandler.post(new LibraryLoadedTask(activity, library, 1));
               JSONObject songJson = activity.songJson = PlayerActivity.buildSongJson(song, lyricLines, chart.resolution, chart.tempos);
               RemoteBroadcastServer server = activity.broadcastServer;
               if (server != null) {
                  server.broadcastState(songJson);
               }

               // Queue entries are passed as their codes in string form, in the order
               // getQueueTitles returns them.
               ArrayList queueCodes = new ArrayList();
               for (CacheEntryMetadata queued : (ArrayList<CacheEntryMetadata>)activity.getQueueTitles()) {
                  queueCodes.add(String.valueOf(queued.request.code));
               }

               // All results go to the UI handler in one task, so the activity receives the
               // engine, song, parsed lines and chart together.
               activity.uiHandler.post(new SongReadyTask(activity, engine, song, queueCodes, lyricLines, chordLines, chart));
            }
         } catch (Exception e) {
            // InterruptedException skips the toast, but every caught exception, that one included,
            // posts PlayerActionTask 14.
            if (!(e instanceof InterruptedException)) {
               activity.showToast("Load Song Error: " + e.getMessage());
            }

            activity.uiHandler.post(new PlayerActionTask(activity, 14));
            return;
         }
         break;
      case 1:
         // TV variant of the load, with the same steps: it compares loadToken, reports through
         // MessageRunnable and DelayedPlayerTaskATV, and posts no library or queue data.
         PlayerActivityATV tvActivity = (PlayerActivityATV)this.target;
         String tvAssetPath = (String)this.argument;
         int tvLoadRequest = this.requestId;
         int tvCode = this.songCode;

         try {
            AssetDirectory tvAssets = new AssetDirectory(new File(tvAssetPath), "");
            // Proceeds only while the thread is uninterrupted, the activity is alive, and
            // loadToken still equals this task's request id.
            if (!Thread.interrupted() && !tvActivity.isFinishing() && !tvActivity.isDestroyed() && tvLoadRequest == tvActivity.loadToken) {
               SongLibraryLoader tvLibrary = tvActivity.songLibrary;
               if (tvLibrary == null) {
                  tvLibrary = SongLibraryLoader.load(tvActivity);
                  tvActivity.songLibrary = tvLibrary;
               }

               if (Thread.interrupted() || tvActivity.isFinishing() || tvActivity.isDestroyed()) {
                  return;
               }

               Iterator tvSongIterator = tvLibrary.songs.iterator();

               CacheEntryMetadata tvSong;
               while(true) {
                  if (!tvSongIterator.hasNext()) {
                     tvSong = null;
                     break;
                  }

                  tvSong = (CacheEntryMetadata)tvSongIterator.next();
                  if (tvSong.request.code == tvCode) {
                     break;
                  }
               }

               // For an unknown code, MessageRunnable 24 carries the text, and then
               // DelayedPlayerTaskATV 5 is posted.
               if (tvSong == null) {
                  String notFoundMessage = "Song code " + tvCode + " not found";
                  tvActivity.uiHandler.post(new MessageRunnable(tvActivity, 24, notFoundMessage));
                  tvActivity.uiHandler.post(new DelayedPlayerTaskATV(tvActivity, 5));
                  return;
               }

               CacheEntryMetadata tvPreviousSong = tvActivity.currentSong;
               // Same history rule as kind 0, with skipPending in place of playingFromQueue and
               // the same cap of 100.
               if (tvPreviousSong != null && tvPreviousSong.request.code != tvSong.request.code && !tvActivity.skipPending) {
                  tvActivity.pendingSongs.addFirst(tvPreviousSong);
                  if (tvActivity.pendingSongs.size() > 100) {
                     tvActivity.pendingSongs.removeLast();
                  }
               }

               tvActivity.skipPending = false;
               tvActivity.currentSong = tvSong;
               if (Thread.interrupted()) {
                  return;
               }

               String tvEncoding = CharsetNames.resolve(tvSong.tag);
               boolean tvAudioOnly;
               if ("USER".equals(tvSong.variant)) {
                  SongInfo tvUserInfo = tvSong.request;
                  tvAudioOnly = tvUserInfo.isMp3 || tvUserInfo.isVideo;
               } else {
                  tvAudioOnly = false;
               }

               ChordChart tvChart;
               byte[] tvMidiData;
               if (tvAudioOnly) {
                  tvMidiData = null;
                  tvChart = new ChordChart();
                  tvChart.resolution = 480;
                  tvChart.tempos = new ArrayList();
                  tvChart.tempos.add(new TempoSegment(0L, 500000L, 0.0D));
               } else {
                  tvMidiData = ColorMath2.readMidiBytes(tvActivity, tvSong);
                  if (Thread.interrupted()) {
                     return;
                  }

                  tvChart = MidiChordParser.parseMidi(tvEncoding, tvMidiData);
               }

               if (Thread.interrupted()) {
                  return;
               }

               String tvLanguage;
               if (tvChart.metadata.containsKey("lan")) {
                  tvLanguage = (String)tvChart.metadata.get("lan");
               } else {
                  tvLanguage = "";
               }

               ArrayList tvLyricLines = LyricLineParser.parseLines(tvChart.chords, tvLanguage, tvChart.resolution);
               ArrayList tvChordLines = AppUtils.buildSegments(tvChart.comments, tvLyricLines, tvChart.tempos, tvChart.resolution);
               if (Thread.interrupted()) {
                  return;
               }

               // Here the engine is chosen before the sound font path is resolved, and a missing
               // sound font passes without any message.
               BassMidiEngine tvCurrentEngine = tvActivity.audioPlayer;
               BassMidiEngine tvEngine = tvCurrentEngine;
               if (tvCurrentEngine == null) {
                  tvEngine = new BassMidiEngine(tvActivity);
               }

               String tvSoundFontPath = AppUtils.resolveDefaultSf2Path(tvActivity, tvAssets);
               if (tvSoundFontPath != null && (new File(tvSoundFontPath)).exists()) {
                  tvEngine.loadSoundFont(tvSoundFontPath);
               }

               if (Thread.interrupted()) {
                  if (tvEngine != tvCurrentEngine) tvEngine.releaseAll();
                  return;
               }

               // A failed MIDI load posts a fixed message, and loading continues.
               if (tvMidiData != null && !tvEngine.loadMidi(tvMidiData, tvChart.sysexFlags, tvChart.sysexValues, tvChart.sysexMessages, tvChart.formatType)) {
                  tvActivity.uiHandler.post(new MessageRunnable(tvActivity, 24, "Load MIDI Error"));
               }

               if (Thread.interrupted()) {
                  if (tvEngine != tvCurrentEngine) tvEngine.releaseAll();
                  return;
               }

               SongInfo tvSongInfo = tvSong.request;
               if (tvSongInfo.isMp3 || tvSongInfo.isVideo) {
                  File tvAudioFile;
                  if (tvSongInfo.isVideo) {
                     tvAudioFile = tvSong.tempFile;
                     if (tvAudioFile == null) {
                        tvAudioFile = tvSong.file;
                     }
                  } else {
                     tvAudioFile = tvSong.tempFile;
                  }

                  if (tvAudioFile != null) {
                     // The stream result is not checked here, so unsupported audio produces no
                     // message.
                     tvEngine.loadMp3Stream(tvSong.lastAccessTime, tvSong.lastModified, tvAudioFile.getAbsolutePath());
                  }
               }

               if (Thread.interrupted()) {
                  if (tvEngine != tvCurrentEngine) tvEngine.releaseAll();
                  return;
               }

               // The JSON is stored and broadcast as in kind 0, but no LibraryLoadedTask or queue
               // codes are sent.
               JSONObject tvSongJson = tvActivity.songJson = PlayerActivityATV.buildSongJson(tvSong, tvLyricLines, tvChart.resolution, tvChart.tempos);
               RemoteBroadcastServer tvServer = tvActivity.serverManager;
               if (tvServer != null) {
                  tvServer.broadcastState(tvSongJson);
               }

               tvActivity.uiHandler.post(new SongReadyTaskATV(tvActivity, tvEngine, tvSong, tvLyricLines, tvChordLines, tvChart));
            }
         } catch (Exception e) {
            // Every caught exception, interruption included, posts the same fixed message followed
            // by DelayedPlayerTaskATV 6.
            tvActivity.uiHandler.post(new MessageRunnable(tvActivity, 24, "Load Song Error"));
            tvActivity.uiHandler.post(new DelayedPlayerTaskATV(tvActivity, 6));
            return;
         }
         break;
      case 2:
         // Kind 2 sets the DownloadState title view to the label.
         DownloadState state = (DownloadState)this.target;
         String label = (String)this.argument;
         ((TextView)state.titleView).setText(label);
         break;
      default:
         BitmapTarget bitmapTarget = (BitmapTarget)this.target;
         File imageFile = (File)this.argument;
         SlideshowView slideshow = (SlideshowView)bitmapTarget.target;
         // The first decode reads only the image bounds, without allocating pixels.
         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inJustDecodeBounds = true;
         BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
         int height = options.outHeight;
         int width = options.outWidth;
         int maxWidth = this.requestId;
         int maxHeight = this.songCode;
         int sampleSize = 1;
         // The sample size doubles while both halved dimensions divided by it still reach their
         // maxima. For example, a 4000x3000 image with a 1000x1000 maximum gives halves of 2000
         // and 1500; the loop stops at 2 because 1500/2 is 750, so the image decodes to 2000x1500.
         if (height > maxHeight || width > maxWidth) {
            int halfHeight = height / 2;

            for(int halfWidth = width / 2; halfHeight / sampleSize >= maxHeight && halfWidth / sampleSize >= maxWidth; sampleSize *= 2) {
            }
         }

         // The second pass decodes the pixels using the chosen sample size.
         options.inJustDecodeBounds = false;

         Bitmap bitmap;
         // retry with a coarser sample size until decoding succeeds or the limit is reached
         while(true) {
            // Sizes above 32 give up with a null bitmap; starting from 2, that allows tries at 2,
            // 4, 8, 16 and 32.
            if (sampleSize > 32) {
               bitmap = null;
               break;
            }

            options.inSampleSize = sampleSize;

            try {
               bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            } catch (OutOfMemoryError e) {
               sampleSize *= 2;
               continue;
            }

            if (bitmap != null) {
               break;
            }

            sampleSize *= 2;
         }

         // The result, which is null when every attempt failed, goes to the slideshow handler
         // through DispatchRunnable kind 3.
         slideshow.handler.post(new DispatchRunnable(bitmapTarget, 3, bitmap));
         break;
      }

   }
}
