/*
 * Robolectric tests for PlayerActivity, plus the static helpers that PlayerAtvJobsTest imports.
 * folder() writes a sample library with a song index and a minimal SF2, then sets up permissions,
 * preferences, frame timing and media playback. play() starts the activity on that folder and
 * waits until playing() holds. Tests drive the player through key presses, taps on a 4×4 grid and
 * remote(), which calls the server's command listener directly. at() moves the song clock, while
 * drawn() and midiEvent() inspect the output. Main-looper time moves only through frame(),
 * remote() or explicit idleFor calls.
 */
package com.mivotro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.un4seen.bass.BASS;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import unnamed.BassMidiEngine;
import unnamed.CacheEntryMetadata;
import unnamed.LyricLine;
import unnamed.LyricWord;
import unnamed.MidiChordParser;
import unnamed.MidiController;
import unnamed.MidiTrack;
import unnamed.PlaylistView;

/** The karaoke player (PlayerActivity) started as the app starts it, on the sample folder with a second song. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    /**
     * Event ids that midiEvent() looks up. Transpose is centred on 100 (key +2 gives 102), speed
     * on 10000 with 500 per tempo step, and melody level 1 sends volume 25.
     */
    static final int MIDI_EVENT_TRANSPOSE = 0x10001, MIDI_EVENT_SPEED = 0x10004, MIDI_EVENT_VOLUME = 12;

    /**
     * Kept so a test can later destroy, leave, pause or stop the same activity it started.
     */
    ActivityController<PlayerActivity> controller;
    /**
     * Set by play() or an explicit folder() call; intent() reads it, so it must be set before
     * intent() is called.
     */
    File root;

    /**
     * Makes MivoTro with songs 1 "Test - Me" and 2 "Other - You" and a one-preset SF2 in sound/,
     * grants the permissions, switches the remote server off, frames to manual and lets any media
     * play; returns the folder.
     */
    static File folder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = SampleFolder.create(new File(Environment.getExternalStorageDirectory(), "MivoTro"));
        // The second song reuses the sample song's content under its own title and singer.
        SampleFolder.writeSong(new File(root, "songs/Other - You.mid"));
        String json = "[";
        // Builds the JSON index by hand. The comma check (length > 1) skips the separator before
        // the first entry, and size is the file's real length so the index matches the disk.
        for (String[] song : new String[][] {{"1", "Test", "Me"}, {"2", "Other", "You"}}) {
            File file = new File(root, "songs/" + song[1] + " - " + song[2] + ".mid");
            json += (json.length() > 1 ? "," : "") + "{\"code\":" + song[0] + ",\"title\":\"" + song[1] + "\",\"singer\":\""
                    + song[2] + "\",\"path\":\"" + file + "\",\"ext\":\"mid\",\"size\":" + file.length() + "}";
        }
        write(new File(root, "user_content.json"), (json + "]").getBytes(StandardCharsets.UTF_8));
        write(new File(root, "sound/test.sf2"), sf2());
        ShadowEnvironment.addExternalDir("emulated/0");
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        // commit() writes synchronously, so the player sees the remote server as disabled from its
        // first read.
        app.getSharedPreferences("remote_settings", Context.MODE_PRIVATE).edit().putBoolean("remote_enabled", false).commit();
        // With the Choreographer paused and a 16 ms delay, frames run only when the main looper's
        // clock advances (see frame()).
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Every media source reports a 1000 ms duration, so MediaPlayer use such as the score
        // fanfare can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return root;
    }

    /** The intent the song lists start the player with. */
    Intent intent(int code) {
        return new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("mgok_path", root.getAbsolutePath()).putExtra("selected_song_code", code);
    }

    PlayerActivity start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible before the test
        // touches it.
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        return controller.get();
    }

    /** Starts the player on a song of a new sample folder and waits until the song plays. */
    PlayerActivity play(int code) throws Exception {
        root = folder();
        PlayerActivity a = start(intent(code));
        waitFor(() -> playing(a, code));
        return a;
    }

    static boolean playing(PlayerActivity a, int code) {
        // A paused controller does not count as playing, which the pause test relies on.
        return a.songCode == code && a.playbackController != null && !a.playbackController.isStopped()
                && !a.playbackController.isPaused();
    }

    static void write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** RIFF sfbk with a pdta/phdr list of one preset ("Piano", 0:0) and the terminal record. */
    static byte[] sf2() {
        // Sizes nest: 108 bytes minus the 8-byte RIFF header gives 100, minus "sfbk" and the LIST
        // header gives 88, and phdr's 76 bytes are two 38-byte records.
        ByteBuffer b = ByteBuffer.allocate(108).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(100).put("sfbk".getBytes());
        b.put("LIST".getBytes()).putInt(88).put("pdta".getBytes());
        b.put("phdr".getBytes()).putInt(76);
        b.put(Arrays.copyOf("Piano".getBytes(), 38)).put(Arrays.copyOf("EOP".getBytes(), 38));
        return b.array();
    }

    /** Runs frames until the condition holds (background loads poll with a bounded wait). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 1000 times, each a frame plus a 10 ms sleep, so a stuck background load
        // fails after roughly 10 seconds. The sleep is skipped once the frame satisfies the
        // condition.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            frame();
            if (!condition.getAsBoolean()) Thread.sleep(10);
        }
        // Reached after success or exhaustion; only the latter fails.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    static void at(PlayerActivity a, double ms) {
        at(a.playbackController, ms);
    }

    /** Holds the song clock at ms and lets the player draw one frame. */
    static void at(MidiController controller, double ms) {
        BassMidiEngine engine = (BassMidiEngine) controller.engine;
        // Pausing the channel first keeps the clock from drifting past ms before the frame draws.
        BASS.BASS_ChannelPause(engine.midiStream);
        // ms is converted to seconds, then to the stream's byte position, which SetPosition
        // expects.
        BASS.BASS_ChannelSetPosition(engine.midiStream, BASS.BASS_ChannelSeconds2Bytes(engine.midiStream, ms / 1000), 0);
        frame();
    }

    /** One frame: with frames paused, the main looper runs posted work only as its clock moves on. */
    static void frame() {
        // 16 ms matches the frame delay set in folder(), so each call yields one Choreographer
        // frame plus any posted work that is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    static void key(Activity a, int keyCode) {
        // Both down and up are sent, so handlers acting on either edge see a complete press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frame();
    }

    /** A phone remote's command, as the server hands it to the player's ActivityCommandHandler. */
    static void remote(PlayerActivity a, String command, Object value) {
        // Bypasses the network; arguments go in the listener's (value, command) order.
        a.broadcastServer.stateListener.onCommand(value, command);
        // Advances the main looper by 150 ms, so work the command handler posts runs before the
        // test checks state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    /** The texts the view draws, in order. */
    static String drawn(View view) {
        // createBitmap rejects a zero size, so views that are not laid out still get a 1×1 canvas.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        StringBuilder texts = new StringBuilder();
        // Each drawn text is followed by '|', so "KEY|+2|" means two texts: the label and the
        // value.
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) texts.append(shadow.getDrawnTextEvent(i).text).append('|');
        return texts.toString();
    }

    static String text(LyricLine line) {
        StringBuilder s = new StringBuilder();
        // Words are joined as stored, then trimmed at the ends only.
        for (LyricWord w : line.words) s.append(w.text);
        return s.toString().trim();
    }

    /** The last value the player sent to the engine for (channel, event) on the MIDI stream. */
    static Integer midiEvent(PlayerActivity a, int channel, int event) throws Exception {
        return midiEvent(a.midiEngine, channel, event);
    }

    static Integer midiEvent(BassMidiEngine engine, int channel, int event) throws Exception {
        // BASS keeps channel objects keyed by stream handle; the one for the player's MIDI stream
        // holds its event map.
        Object chan = channels().get(engine.midiStream);
        Field events = chan.getClass().getDeclaredField("midiEvents");
        events.setAccessible(true);
        // Packs the channel into the high 32 bits and the event into the low ones, so channel 0
        // with 0x10001 looks up key 0x10001. The result is null if that event was never sent.
        return ((Map<Long, Integer>) events.get(chan)).get((long) channel << 32 | event);
    }

    static Map<Integer, ?> channels() throws Exception {
        Field f = BASS.class.getDeclaredField("CHANNELS");
        f.setAccessible(true);
        return (Map<Integer, ?>) f.get(null);
    }

    List<String> queue(PlayerActivity a) {
        List<String> codes = new ArrayList<>();
        for (Object song : a.getQueueTitles()) codes.add(String.valueOf(((CacheEntryMetadata) song).request.code));
        return codes;
    }

    // ── Open the player on a song number ──

    @Test
    public void songNumberLoadsLyricsShowsTitleCardAndPlays() throws Exception {
        PlayerActivity a = play(1);
        List<String> lines = new ArrayList<>();
        for (Object line : a.sessionList) lines.add(text((LyricLine) line));
        assertEquals(Arrays.asList("Hello world", "Second line"), lines);
        // A non-zero handle shows the SF2 written by folder() was loaded.
        assertNotEquals(0, a.midiEngine.soundFont);
        assertTrue(a.ratingView.isShown());
        String card = drawn(a.ratingView);
        assertTrue(card, card.contains("Test") && card.contains("Me"));
        int before = a.playbackController.getPosition();
        Thread.sleep(60);
        assertTrue(a.playbackController.getPosition() >= before + 50);
    }

    @Test
    public void missingPathOrUnknownCodeIsReported() throws Exception {
        root = folder();
        Intent noPath = intent(1);
        // Without the path extra, the player must report the problem and finish before loading
        // anything.
        noPath.removeExtra("mgok_path");
        PlayerActivity a = start(noPath);
        assertEquals("Missing database path", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // Destroyed before the shared controller field is reused for the next start.
        controller.destroy();

        PlayerActivity b = start(intent(9));
        // The toast comes from the background load, so it is awaited rather than checked at once.
        waitFor(() -> "Song code 9 not found".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> b.libraryView.isShowing());
        assertNull(b.playbackController);
    }

    @Test
    public void missingSoundfontIsReportedAndTheSongStillPlays() throws Exception {
        root = folder();
        // Deleting the only SF2 leaves the sound folder empty; playback must still start, with a
        // toast.
        new File(root, "sound/test.sf2").delete();
        PlayerActivity a = start(intent(1));
        waitFor(() -> playing(a, 1));
        assertEquals("No soundfont found in MivoTro/sound/ or selected in Settings.", ShadowToast.getTextOfLatestToast());
    }

    // ── Typing a number, reserving, queue, insert, cancel, next ──

    @Test
    public void typedNumberShowsItsSongAndEnterReservesIt() throws Exception {
        PlayerActivity a = play(1);
        key(a, KeyEvent.KEYCODE_2);
        assertTrue(a.infoBar.isShown());
        String bar = drawn(a.infoBar);
        assertTrue(bar, bar.contains("2") && bar.contains("Other - You"));
        key(a, KeyEvent.KEYCODE_ENTER);
        assertEquals(Arrays.asList("2"), queue(a));
        assertTrue(drawn(a.infoBar).contains("RSV 1: 2"));
        // Reserving does not switch away from the current song.
        assertEquals(1, a.songCode);
    }

    @Test
    public void typedCodeKeepsSixDigitsAndBackClearsItBeforeTheExitQuestion() throws Exception {
        PlayerActivity a = play(1);
        remote(a, "reserve", "2");
        // KEYCODE_0 + digit types 1 to 7. Only the last six digits are kept, so the bar shows
        // 234567.
        for (int digit = 1; digit <= 7; digit++) key(a, KeyEvent.KEYCODE_0 + digit);
        assertTrue(drawn(a.infoBar).contains("|234567|"));
        // DEL drops the last digit: 234567 becomes 23456.
        key(a, KeyEvent.KEYCODE_DEL);
        assertTrue(drawn(a.infoBar).contains("|23456|"));
        // The first BACK only clears the typed code and opens no dialog; the second asks about
        // exiting.
        key(a, KeyEvent.KEYCODE_BACK);
        assertEquals("", a.songCodeInput);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        key(a, KeyEvent.KEYCODE_BACK);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit Karaoke", shadowOf(exit).getTitle().toString());
        // Confirming exit finishes the activity, and the queue is left empty.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frame();
        assertTrue(a.isFinishing());
        assertTrue(queue(a).isEmpty());
    }

    @Test
    public void keypadDigitsAndReserveKeyQueueTheSong() throws Exception {
        PlayerActivity a = play(1);
        // The on-screen keypad: 2, then RES.
        assertTrue(a.bottomSheet.isShown());
        // Per the keypad layout, row 0 column 1 is "2" and row 3 column 0 is RES.
        tap(a.bottomSheet, 0, 1);
        tap(a.bottomSheet, 3, 0);
        assertEquals(Arrays.asList("2"), queue(a));
    }

    static void tap(View view, int row, int column) {
        // Taps the centre of a cell in a 4×4 grid. For example, column 1 gives x = 1.5 × width /
        // 4.
        float x = (column + 0.5f) * view.getWidth() / 4f, y = (row + 0.5f) * view.getHeight() / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        frame();
    }

    @Test
    public void queueInsertCancelAndNext() throws Exception {
        PlayerActivity a = play(1);
        // "insert" puts song 2 ahead of the already reserved song 1.
        remote(a, "reserve", "1");
        remote(a, "insert", "2");
        assertEquals(Arrays.asList("2", "1"), queue(a));
        remote(a, "cancel", "2");
        assertEquals(Arrays.asList("1"), queue(a));
        // After "priority", "next" plays 2 and leaves 1 queued.
        remote(a, "priority", "2");
        remote(a, "next", null);
        waitFor(() -> playing(a, 2));
        assertEquals(Arrays.asList("1"), queue(a));
        remote(a, "next", null);
        waitFor(() -> playing(a, 1));
        // Next with an empty queue stops and shows the number screen.
        remote(a, "next", null);
        assertNull(a.playbackController);
        assertTrue(a.libraryView.isShowing());
    }

    @Test
    public void reservedListOutlinesTheFocusedSongOverItsRow() throws Exception {
        PlayerActivity a = play(1);
        remote(a, "reserve", "2");
        // This cell moves focus into the side list of reserved songs.
        tap(a.bottomSheet, 1, 3);
        PlaylistView rows = a.sideSongsView.focusView;
        assertTrue(rows.isFocused());
        Canvas canvas = new Canvas(Bitmap.createBitmap(rows.getWidth(), rows.getHeight(), Bitmap.Config.ARGB_8888));
        rows.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        int outline = -1;
        // Keeps the index of the last stroke-style rectangle, taken as the focus outline.
        for (int i = 0; i < shadow.getRectPaintHistoryCount(); i++) {
            if (shadow.getDrawnRect(i).paint.getStyle() == Paint.Style.STROKE) outline = i;
        }
        assertTrue(outline >= 0);
        // No row background drawn later covers the outline.
        for (int i = outline + 1; i < shadow.getRectPaintHistoryCount(); i++) {
            assertFalse(shadow.getDrawnRect(i).rect.contains(shadow.getDrawnRect(outline).rect));
        }
    }

    @Test
    public void anInterruptStopsTheSongsParse() throws Exception {
        File song = File.createTempFile("song", ".mid");
        SampleFolder.writeSong(song);
        byte[] midi = Files.readAllBytes(song.toPath());
        // The interrupt flag is set before parsing, so parseMidi must notice it and throw
        // InterruptedException.
        Thread.currentThread().interrupt();
        try {
            MidiChordParser.parseMidi("UTF-8", midi);
            fail("parsed on after an interrupt");
        } catch (InterruptedException expected) {
        } finally {
            // Clears the flag so the runner thread is not left interrupted for later tests.
            Thread.interrupted();
        }
    }

    // ── Play/pause, stop, replay ──

    @Test
    public void pauseResumeReplayAndStop() throws Exception {
        PlayerActivity a = play(1);
        key(a, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(a.playbackController.isPaused());
        // The position must stay the same over 30 ms while paused.
        int paused = a.playbackController.getPosition();
        Thread.sleep(30);
        assertEquals(paused, a.playbackController.getPosition());
        // The status text is matched exactly, including its two trailing spaces.
        assertEquals("PAUSED  |", drawn(a.statusListener));
        key(a, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(playing(a, 1));

        at(a, 3000);
        remote(a, "replay", null);
        // Replay restarts from the beginning, so the position drops below 1000 ms.
        waitFor(() -> playing(a, 1) && a.playbackController.getPosition() < 1000);

        key(a, KeyEvent.KEYCODE_MEDIA_STOP);
        assertNull(a.playbackController);
        // Stop clears the song code to -1 and drops the controller.
        assertEquals(-1, a.songCode);
        assertTrue(a.libraryView.isShowing());
    }

    // ── Key, tempo, melody, MPX, vocal ──

    @Test
    public void keyAndTempoAreShownAndSentToTheEngine() throws Exception {
        PlayerActivity a = play(1);
        key(a, KeyEvent.KEYCODE_F4);
        key(a, KeyEvent.KEYCODE_F4);
        // Two F4 presses give +2, sent as 102.
        assertEquals("KEY|+2|", drawn(a.statusListener));
        assertEquals(Integer.valueOf(102), midiEvent(a, 0, MIDI_EVENT_TRANSPOSE));
        key(a, KeyEvent.KEYCODE_F5);
        assertEquals("TEMPO|-1|", drawn(a.statusListener));
        assertEquals(Integer.valueOf(9500), midiEvent(a, 0, MIDI_EVENT_SPEED));
        // Clamped to -8..+8.
        for (int i = 0; i < 10; i++) key(a, KeyEvent.KEYCODE_F3);
        assertEquals(-8, a.keyShift);
        assertEquals(Integer.valueOf(92), midiEvent(a, 0, MIDI_EVENT_TRANSPOSE));
        // A new song starts at key 0, tempo 0.
        remote(a, "play", "2");
        waitFor(() -> playing(a, 2));
        assertEquals(Integer.valueOf(100), midiEvent(a, 0, MIDI_EVENT_TRANSPOSE));
        assertEquals(0, a.tempoShift);
    }

    @Test
    public void melodyMpxAndVocalToggles() throws Exception {
        PlayerActivity a = play(1);
        key(a, KeyEvent.KEYCODE_F2);
        assertEquals("MELODY|1|", drawn(a.statusListener));
        assertEquals(Integer.valueOf(25), midiEvent(a, 0, MIDI_EVENT_VOLUME));
        // Six presses in total bring the melody level back to 0, with volume 0.
        for (int i = 0; i < 5; i++) key(a, KeyEvent.KEYCODE_F2);
        assertEquals(0, a.melodyLevel);
        assertEquals(Integer.valueOf(0), midiEvent(a, 0, MIDI_EVENT_VOLUME));

        key(a, KeyEvent.KEYCODE_F8);
        assertEquals("MPX|LEFT|", drawn(a.statusListener));
        // MPX LEFT is stored as mpx_mode 1 in audio_settings.
        assertEquals(1, a.getSharedPreferences("audio_settings", Context.MODE_PRIVATE).getInt("mpx_mode", 0));

        remote(a, "vocal", null);
        assertEquals("VOCAL|OFF|", drawn(a.statusListener));
        assertFalse(a.getSharedPreferences("audio_settings", Context.MODE_PRIVATE).getBoolean("vocal_enabled", true));
    }

    // ── Lyrics coloured in time, title card, count-in ──

    @Test
    public void countInThenLyricsColouredByTime() throws Exception {
        PlayerActivity a = play(1);
        // The first entry is the count-in track, which ends at about 4000 ms.
        MidiTrack countIn = (MidiTrack) a.lineList.get(0);
        assertEquals(4000, countIn.endTime, 1);
        at(a, 1000);
        assertTrue(a.ratingView.visible);
        assertFalse(a.meterView.visible);
        // Just past the cue, the title card hides and the meter shows "3". One second later it
        // shows "1", and at 3600 it shows "GO!".
        at(a, countIn.cueTime() + 10);
        assertFalse(a.ratingView.visible);
        assertTrue(a.meterView.visible);
        assertEquals("3|3|", drawn(a.meterView));
        at(a, countIn.cueTime() + 1010);
        assertEquals("1|1|", drawn(a.meterView));
        at(a, 3600);
        assertEquals("GO!|GO!|", drawn(a.meterView));

        // At 4100 the first line is active (state 1) and the second waits (0). At 5600 the first
        // is done (2) and the second active (1).
        at(a, 4100);
        assertEquals("Hello world", text(a.karaokeView.mLines[0]));
        assertEquals(1, a.karaokeView.mStates[0]);
        assertEquals("Second line", text(a.karaokeView.mLines[1]));
        assertEquals(0, a.karaokeView.mStates[1]);
        // The view's audio clock must follow the seek within 20 ms.
        assertEquals(4100, a.karaokeView.mAudioMs, 20);
        at(a, 5600);
        assertEquals(2, a.karaokeView.mStates[0]);
        assertEquals("Second line", text(a.karaokeView.mLines[1]));
        assertEquals(1, a.karaokeView.mStates[1]);
    }

    // ── Score screen and fanfare ──

    @Test
    public void songEndShowsScoreWithFanfareAndTapGoesBackToTheLibrary() throws Exception {
        PlayerActivity a = play(1);
        BassMidiEngine engine = a.midiEngine;
        // Seeking to the stream length makes the next frame see the song end.
        BASS.BASS_ChannelSetPosition(engine.midiStream, BASS.BASS_ChannelGetLength(engine.midiStream, 0), 0);
        frame();
        assertEquals(View.VISIBLE, a.toastView.getVisibility());
        int score = a.toastView.score;
        // The score lands between 70 and 100.
        assertTrue(score >= 70 && score <= 100);
        waitFor(() -> a.toastView.mediaPlayer != null);
        // By the time the fanfare's player exists, the counted-up score has reached the final
        // score.
        assertEquals(score, a.toastView.displayedScore);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.toastView.mediaPlayer).getState());
        // Tapping the score screen hides it and opens the library.
        tap(a.toastView, 1, 1);
        assertEquals(View.GONE, a.toastView.getVisibility());
        assertTrue(a.libraryView.isShowing());
    }

    // ── Remote commands ──

    @Test
    public void remoteCommandsChangeTheStateTheyReport() throws Exception {
        PlayerActivity a = play(1);
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 5, so the remote "volume" 1 must raise it to 6.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        remote(a, "key", 2);
        remote(a, "tempo", -1);
        // Values arrive as ints, strings, JSON objects or null, depending on the command.
        remote(a, "reserve", new JSONObject().put("code", 2));
        remote(a, "volume", 1);
        remote(a, "pause", null);
        // get_state records the reply in lastState, which reflects all the commands above.
        remote(a, "get_state", null);
        JSONObject state = a.broadcastServer.lastState;
        assertEquals("paused", state.getString("status"));
        assertEquals(2, state.getInt("transpose"));
        assertEquals(-1, state.getInt("tempo"));
        // Queue codes are reported as strings in a JSON array.
        assertEquals("[\"2\"]", state.getJSONArray("queue").toString());
        assertEquals("1", state.getString("current_song_code"));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        remote(a, "play", null);
        assertTrue(playing(a, 1));
        remote(a, "play", 2);
        waitFor(() -> playing(a, 2));
    }

    // ── Picture-in-picture ──

    @Test
    public void leavingEntersPictureInPictureAndHidesControls() throws Exception {
        PlayerActivity a = play(1);
        assertTrue(a.bottomSheet.isShown());
        // userLeaving triggers picture-in-picture; the test then delivers the mode-change callback
        // itself.
        controller.userLeaving();
        assertTrue(a.isInPictureInPictureMode());
        a.onPictureInPictureModeChanged(true, a.getResources().getConfiguration());
        assertEquals(View.GONE, a.bottomSheet.getVisibility());
        assertEquals(View.GONE, a.controlBar.getVisibility());
        assertEquals(View.VISIBLE, a.karaokeView.getVisibility());
        // Pausing and stopping the activity in picture-in-picture keeps the song playing.
        controller.pause().stop();
        assertTrue(playing(a, 1));
    }

    // ── Background cycling to a photo folder ──

    @Test
    public void backgroundCyclesToPhotosWhichChangeInTurn() throws Exception {
        PlayerActivity a = play(1);
        // Photos are written after start, so the player must find them when the mode switches.
        for (String name : new String[] {"a.png", "b.png"}) {
            File file = new File(root, "bgphoto/" + name);
            file.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        }
        key(a, KeyEvent.KEYCODE_F7);
        assertEquals("BGV|Photo|", drawn(a.statusListener));
        waitFor(() -> shownPhoto(a) != null);
        String first = shownPhoto(a);
        // Ten seconds of looper time lets the photo cycling timer move to the other image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> shownPhoto(a) != null && !shownPhoto(a).equals(first));
        // No camera (stand-in): the next press goes back to AUTO.
        key(a, KeyEvent.KEYCODE_F7);
        assertEquals("BGV|AUTO|", drawn(a.statusListener));
    }

    static String shownPhoto(PlayerActivity a) {
        // imageViews is null until photo mode sets it up. Otherwise this returns the source path
        // of the first visible bitmap.
        if (a.videoPlayer.imageViews == null) return null;
        for (ImageView view : a.videoPlayer.imageViews) {
            if (view.getVisibility() == View.VISIBLE && view.getDrawable() instanceof BitmapDrawable) {
                return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromPath();
            }
        }
        return null;
    }
}
