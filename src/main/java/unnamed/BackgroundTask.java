/*
 * Runnable that does one of five jobs, chosen by taskType: loading a song for the phone player (0)
 * or the TV player (1), setting a progress label (2), decoding a downsampled image for a slideshow
 * (3), or moving focus into a RecyclerView row (any other value; the second constructor uses 4).
 * The int and Object fields are reused by each job: requestId and songCode hold a load ticket and
 * song code, image size limits, or a position and focus direction. Song loads run off the UI
 * thread, check repeatedly for interruption or a stale request, and post their results back
 * through the activity's handler.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivotro.android.PlayerActivity;
import com.mivotro.android.PlayerActivityATV;

import java.util.ArrayList;

public final class BackgroundTask implements Runnable {
    /**
     * For tasks 0 and 1 this ticket is compared with the activity's loadRequestId. Task 3 uses it
     * as the maximum width and task 4 as the adapter position.
     */
    public final int requestId;
    /**
     * For tasks 0 and 1 this is the song code to look up. Task 3 uses it as the maximum height and
     * task 4 as the focus direction.
     */
    public final int songCode;
    public final int taskType;
    /**
     * run() casts target and payload to the types its task expects, so pairing them with the wrong
     * taskType throws ClassCastException.
     */
    public final Object target;
   public final Object payload;

    public BackgroundTask(int requestId, int songCode, int taskType, Object target, Object payload) {
        this.taskType = taskType;
        this.target = target;
        this.payload = payload;
        this.requestId = requestId;
        this.songCode = songCode;
    }

    @Override
    public final void run() {
        String str = "";
        // taskType selects which job this runnable performs
        switch (this.taskType) {
            // Phone player load. An interruption, a finishing or destroyed activity, or a newer
            // loadRequestId makes it return early, leaving the activity as it was at that point.
            case 0:
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                String songPath = (String) this.payload;
                int requestId = this.requestId;
                int songCode = this.songCode;

                try {
                    StorageVolume folder = new StorageVolume(new java.io.File(songPath), "");
                    // A request whose id no longer equals loadRequestId has been replaced by a
                    // later load, and it is dropped without any message.
                    if (!Thread.interrupted() && !playerActivity.isFinishing() && !playerActivity.isDestroyed() && requestId == playerActivity.loadRequestId) {
                        if (!Thread.interrupted() && !playerActivity.isFinishing() && !playerActivity.isDestroyed() && requestId == playerActivity.loadRequestId) {
                        } else {
                            return;
                        }
                        // The library is loaded on first use and stored on the activity, so later
                        // loads reuse it.
                        SongLibrary library = playerActivity.songLibrary;
                        if (library == null) {
                            library = SongLibrary.load(playerActivity);
                            playerActivity.setSongLibrary(library);
                        }

                        if (!Thread.interrupted() && !playerActivity.isFinishing() && !playerActivity.isDestroyed()) {
                            SongEntry targetSong = null;
                            // This is a linear search. The first match wins, so if two entries
                            // share a code, the earlier one in library.songs is loaded.
                            for (SongEntry song : library.songs) {
                                if (song.info.code == songCode) {
                                    targetSong = song;
                                    break;
                                }
                            }

                            // An unknown code shows a message and posts PlayerTask mode 11 instead
                            // of loading anything.
                            if (targetSong == null) {
                                playerActivity.showMessage("Song code " + songCode + " not found");
                                playerActivity.handler.post(new PlayerTask(playerActivity, 11));
                                return;
                            }

                            // Remember the previous song unless we are navigating back through the history
                            SongEntry prevSong = playerActivity.currentSong;
                            // History is kept most recent first and capped at 100 entries: the
                            // entry that would be the 101st is dropped from the tail. Reloading
                            // the current code adds nothing.
                            if (prevSong != null && prevSong.info.code != targetSong.info.code && !playerActivity.skipHistory) {
                                playerActivity.history.addFirst(prevSong);
                                if (playerActivity.history.size() > 100) {
                                    playerActivity.history.removeLast();
                                }
                            }
                            // skipHistory works once: it is cleared after every load, so only the
                            // load that set it skips history.
                            playerActivity.skipHistory = false;
                            playerActivity.currentSong = targetSong;

                            if (Thread.interrupted()) return;

                            String hash = ColorMath2.hashPath(targetSong.path);
                            byte[] midiData;
                            MidiSong parsedSong;

                            // A USER song with media has no MIDI to read. A minimal song is built
                            // with 480 ticks per quarter and one tempo segment at tick 0. midiData
                            // stays null, so loadMidi is skipped below.
                            if ("USER".equals(targetSong.type) && (targetSong.info.hasMediaFile || targetSong.info.usesExternal)) {
                                parsedSong = new MidiSong();
                                parsedSong.ticksPerQuarter = 480;
                                parsedSong.tempoSegments = new ArrayList<>();
                                parsedSong.tempoSegments.add(new TempoSegment(0L, 500000L, 0.0));
                                midiData = null;
                            } else {
                                midiData = ColorMath2.readMidiBytes(playerActivity, targetSong);
                                if (Thread.interrupted()) return;
                                parsedSong = MidiParser.parse(hash, midiData);
                            }

                            if (Thread.interrupted()) return;

                            // If the parsed song has a "lan" meta tag, that value is the language
                            // passed to buildTracks with the timed texts.
                            String language = parsedSong.metaTags.containsKey("lan") ? (String) parsedSong.metaTags.get("lan") : str;
                            ArrayList tracks = TrackUtils.buildTracks(parsedSong.timedTexts, language, parsedSong.ticksPerQuarter);
                            ArrayList sections = AppUtils.buildSections(parsedSong.sections, tracks, parsedSong.tempoSegments, parsedSong.ticksPerQuarter);

                            if (Thread.interrupted()) return;

                            String sf2Path = AppUtils.resolveSoundfontPath(playerActivity, folder);
                            BassMidiEngine2 engine = playerActivity.engine;
                            // ownsEngine is true only if the engine was created here. Only such an
                            // engine is released on interruption; this task never releases the
                            // activity's existing engine.
                            boolean ownsEngine = engine == null;
                            if (engine == null) engine = new BassMidiEngine2(playerActivity);

                            // A missing soundfont only warns, and loading continues without one.
                            if (sf2Path == null || !new java.io.File(sf2Path).exists()) {
                                playerActivity.showMessage("No soundfont found in MivoTro/sound/ or selected in Settings.");
                            } else if (!engine.loadSoundfont(sf2Path)) {
                                playerActivity.getSharedPreferences("mivotro_settings", 0).edit().remove("selected_sf2_path").apply();
                                String fallbackPath = AppUtils.resolveSoundfontPath(playerActivity, folder);
                                if (fallbackPath != null && !fallbackPath.equals(sf2Path) && new java.io.File(fallbackPath).exists() && engine.loadSoundfont(fallbackPath)) {
                                    playerActivity.showMessage("Soundfont could not be read, switched to " + new java.io.File(fallbackPath).getName());
                                } else {
                                    playerActivity.showMessage("Soundfont could not be loaded. Please pick another one in Settings.");
                                }
                            }

                            // An engine created here is released on every interrupt after this
                            // point, before returning.
                            if (Thread.interrupted()) {
                                // The engine is released before this return and again at the later
                                // interrupt check, but not on the earlier returns, because it does
                                // not exist yet at that point.
                                if (ownsEngine) engine.release();
                                return;
                            }

                            // This is skipped when midiData is null. A failed load only shows a
                            // warning.
                            if (midiData != null && !engine.loadMidi(midiData, parsedSong.channelMask, parsedSong.channelPrograms, parsedSong.trackList, parsedSong.extraValue)) {
                                playerActivity.showMessage("Audio Engine error, please add Soundfont.");
                            }

                            if (targetSong.info.hasMediaFile || targetSong.info.usesExternal) {
                                // For external songs, mediaFile is used first and fallbackFile
                                // when mediaFile is null; other songs use only mediaFile. A null
                                // file skips media loading.
                                java.io.File mediaFile = targetSong.info.usesExternal ? (targetSong.mediaFile != null ? targetSong.mediaFile : targetSong.fallbackFile) : targetSong.mediaFile;
                                if (mediaFile != null && !engine.loadMedia(targetSong.startMs, targetSong.endMs, mediaFile.getAbsolutePath())) {
                                    playerActivity.showMessage("Unsupported media audio format.");
                                }
                            }

                            if (Thread.interrupted()) {
                                if (ownsEngine) engine.release();
                                return;
                            }

                            double totalDuration = 0.0;
                            if (!parsedSong.timedTexts.isEmpty()) {
                                totalDuration = ((TimedText) parsedSong.timedTexts.get(parsedSong.timedTexts.size() - 1)).time;
                            }
                            // The LibraryTask is posted to the handler rather than run here on the
                            // worker thread.
                            playerActivity.handler.post(new LibraryTask(playerActivity, library, 1));

                            // songJson is built and sent to songCallback on this background
                            // thread, before SongReadyTask is posted.
                            playerActivity.songJson = PlayerActivity.buildSongJson(targetSong, tracks, parsedSong.ticksPerQuarter, parsedSong.tempoSegments);
                            SongCallback callback = playerActivity.songCallback;
                            if (callback != null) {
                                callback.sendSongJson(playerActivity.songJson);
                            }

                            // The queued songs' codes are collected as strings, in queue order,
                            // for SongReadyTask.
                            ArrayList<String> queueIds = new ArrayList<>();
                            for (SongEntry queuedSong : (ArrayList<SongEntry>) playerActivity.getQueue()) {
                                queueIds.add(String.valueOf(queuedSong.info.code));
                            }

                            // All loading is finished at this point. SongReadyTask runs on the
                            // handler's thread with the engine, song, queue codes, tracks,
                            // sections, parsed song and raw MIDI.
                            playerActivity.handler.post(new SongReadyTask(playerActivity, engine, targetSong, queueIds, tracks, sections, parsedSong, midiData));
                        }
                    }
                } catch (Exception e) {
                    // Any exception other than InterruptedException shows its message. PlayerTask
                    // mode 12 is posted in every failure case.
                    if (!(e instanceof InterruptedException)) {
                        playerActivity.showMessage("Load Song Error: " + e.getMessage());
                    }
                    playerActivity.handler.post(new PlayerTask(playerActivity, 12));
                }
                return;
            // TV player load, following the same steps as case 0, with these differences: the
            // request-id check runs once, and the soundfont is loaded only if its file exists,
            // with the result ignored and no fallback. Media load results are also ignored, and
            // there is no library refresh or queue step.
            case 1:
                PlayerActivityATV playerActivityATV = (PlayerActivityATV) this.target;
                String songPathPlayerATV = (String) this.payload;
                int requestIdPlayerATV = this.requestId;
                int songCodePlayerATV = this.songCode;

                try {
                    StorageVolume documentDir = new StorageVolume(new java.io.File(songPathPlayerATV), "");
                    if (!Thread.interrupted() && !playerActivityATV.isFinishing() && !playerActivityATV.isDestroyed() && requestIdPlayerATV == playerActivityATV.loadRequestId) {
                        SongLibrary library = playerActivityATV.songLibrary;
                        if (library == null) {
                            library = SongLibrary.load(playerActivityATV);
                            playerActivityATV.songLibrary = library;
                        }

                        if (!Thread.interrupted() && !playerActivityATV.isFinishing() && !playerActivityATV.isDestroyed()) {
                            SongEntry targetSong = null;
                            for (SongEntry song : library.songs) {
                                if (song.info.code == songCodePlayerATV) {
                                    targetSong = song;
                                    break;
                                }
                            }

                            if (targetSong == null) {
                                playerActivityATV.showMessage("Song code " + songCodePlayerATV + " not found");
                                // An unknown code posts AtvPlayerTask mode 5; any exception posts
                                // mode 6.
                                playerActivityATV.handler.post(new AtvPlayerTask(playerActivityATV, 5));
                                return;
                            }

                            SongEntry prevSong = playerActivityATV.currentSong;
                            if (prevSong != null && prevSong.info.code != targetSong.info.code && !playerActivityATV.skipHistory) {
                                playerActivityATV.history.addFirst(prevSong);
                                if (playerActivityATV.history.size() > 100) {
                                    playerActivityATV.history.removeLast();
                                }
                            }
                            playerActivityATV.skipHistory = false;
                            playerActivityATV.currentSong = targetSong;

                            if (Thread.interrupted()) return;

                            String hash = ColorMath2.hashPath(targetSong.path);
                            byte[] midiData;
                            MidiSong parsedSong;

                            if ("USER".equals(targetSong.type) && (targetSong.info.hasMediaFile || targetSong.info.usesExternal)) {
                                parsedSong = new MidiSong();
                                parsedSong.ticksPerQuarter = 480;
                                parsedSong.tempoSegments = new ArrayList<>();
                                parsedSong.tempoSegments.add(new TempoSegment(0L, 500000L, 0.0));
                                midiData = null;
                            } else {
                                midiData = ColorMath2.readMidiBytes(playerActivityATV, targetSong);
                                if (Thread.interrupted()) return;
                                parsedSong = MidiParser.parse(hash, midiData);
                            }

                            if (Thread.interrupted()) return;

                            String language = parsedSong.metaTags.containsKey("lan") ? (String) parsedSong.metaTags.get("lan") : str;
                            ArrayList tracks = TrackUtils.buildTracks(parsedSong.timedTexts, language, parsedSong.ticksPerQuarter);
                            ArrayList sections = AppUtils.buildSections(parsedSong.sections, tracks, parsedSong.tempoSegments, parsedSong.ticksPerQuarter);

                            if (Thread.interrupted()) return;

                            // Here the engine is obtained before the soundfont path is resolved,
                            // which is the reverse of case 0.
                            BassMidiEngine2 engine = playerActivityATV.engine;
                            boolean ownsEngine = engine == null;
                            if (engine == null) engine = new BassMidiEngine2(playerActivityATV);

                            String sf2Path = AppUtils.resolveSoundfontPath(playerActivityATV, documentDir);
                            if (sf2Path != null && new java.io.File(sf2Path).exists()) {
                                engine.loadSoundfont(sf2Path);
                            }

                            if (Thread.interrupted()) {
                                if (ownsEngine) engine.release();
                                return;
                            }

                            // As in case 0, media-only USER songs skip this step because midiData
                            // is null.
                            if (midiData != null && !engine.loadMidi(midiData, parsedSong.channelMask, parsedSong.channelPrograms, parsedSong.trackList, parsedSong.extraValue)) {
                                playerActivityATV.showMessage("Load MIDI Error");
                            }

                            if (Thread.interrupted()) {
                                if (ownsEngine) engine.release();
                                return;
                            }

                            if (targetSong.info.hasMediaFile || targetSong.info.usesExternal) {
                                java.io.File mediaFile = targetSong.info.usesExternal ? (targetSong.mediaFile != null ? targetSong.mediaFile : targetSong.fallbackFile) : targetSong.mediaFile;
                                if (mediaFile != null) {
                                    engine.loadMedia(targetSong.startMs, targetSong.endMs, mediaFile.getAbsolutePath());
                                }
                            }

                            if (Thread.interrupted()) {
                                if (ownsEngine) engine.release();
                                return;
                            }

                            playerActivityATV.songJson = PlayerActivityATV.buildSongJson(targetSong, tracks, parsedSong.ticksPerQuarter, parsedSong.tempoSegments);
                            SongCallback callback = playerActivityATV.songCallback;
                            if (callback != null) {
                                callback.sendSongJson(playerActivityATV.songJson);
                            }

                            playerActivityATV.handler.post(new AtvSongReadyTask(playerActivityATV, engine, targetSong, tracks, sections, parsedSong));
                        }
                    }
                } catch (Exception e) {
                    // No exception type is excluded here, so every failure shows the same generic
                    // message.
                    playerActivityATV.showMessage("Load Song Error");
                    playerActivityATV.handler.post(new AtvPlayerTask(playerActivityATV, 6));
                }
                return;
            case 2:
                // run() does not change threads, so this task must run on the UI thread to touch
                // the TextView.
                ProgressSink context = (ProgressSink) this.target;
                String message = (String) this.payload;
                ((TextView) context.label).setText(message);
                return;
            // Decodes the payload image with a power-of-two sample size, using requestId as the
            // width limit and songCode as the height limit. The bitmap is then posted through the
            // slideshow view's handler.
            case 3:
                BottomSheetCallback bottomSheetCallback = (BottomSheetCallback) this.target;
                java.io.File imageFile = (java.io.File) this.payload;
                MediaSlideshowView mediaSlideshowView = (MediaSlideshowView) bottomSheetCallback.owner;
                int sampleSize = 1;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This bounds-only decode reads outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                int height = options.outHeight;
                int width = options.outWidth;
                int maxWidth = this.requestId;
                int maxTexture = this.songCode;
                // Example: a 4000x3000 image with limits 1920x1080 gives halves of 2000 and 1500.
                // Both are at least their limits, so sampleSize becomes 2. Then 1500/2 = 750 is
                // below 1080, so the loop stops and the image decodes at 2000x1500. Halving stops
                // as soon as either dimension falls below its limit.
                if (height > maxTexture || width > maxWidth) {
                    int halfHeight = height / 2;
                    int halfWidth = width / 2;
                    while (halfHeight / sampleSize >= maxTexture && halfWidth / sampleSize >= maxWidth) {
                        sampleSize *= 2;
                    }
                }
                options.inJustDecodeBounds = false;
                Bitmap bitmap = null;
                // Retry with a coarser sample size while decoding runs out of memory
                while (sampleSize <= 32) {
                    // Sample sizes are tried only up to 32. If every attempt runs out of memory,
                    // bitmap stays null.
                    options.inSampleSize = sampleSize;
                    try {
                        bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                        break;
                    } catch (OutOfMemoryError e) {
                        sampleSize *= 2;
                    }
                }
                // The bitmap is posted even when it is null, which happens after a failed decode
                // or when every attempt ran out of memory.
                mediaSlideshowView.handler.post(new CallbackTask(bottomSheetCallback, 6, bitmap));
                return;
            // Focus task. If recyclerView.G(position) returns non-null, focus goes through
            // KeypadPanel.focusChild with the payload view and direction. Otherwise the payload
            // view, if there is one, requests focus directly.
            default:
                RecyclerView recyclerView = (RecyclerView) this.target;
                int position = this.requestId;
                int direction = this.songCode;
                View view = (View) this.payload;
                aa1 holder = recyclerView.G(position);
                if (holder != null) {
                    KeypadPanel.focusChild(holder.a, view, direction);
                } else if (view != null) {
                    view.requestFocus();
                }
                return;
        }
    }

    /**
     * Builds a focus task with taskType 4. The position and direction reuse requestId and
     * songCode, and the TextView becomes the payload.
     */
    public BackgroundTask(RecyclerView recyclerView, int position, int direction, TextView textView) {
        this.taskType = 4;
        this.target = recyclerView;
        this.requestId = position;
        this.songCode = direction;
        this.payload = textView;
    }
}
