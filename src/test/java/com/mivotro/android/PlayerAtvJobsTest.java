/*
 * Robolectric tests that open PlayerActivityATV with the same path and song-code extras the phone
 * player receives, wait for playback, then press TV remote keys. They check what the broadcaster,
 * lyrics bar and overlay draw, and which values reach the MIDI engine. The sample folder, key
 * presses, drawn-text capture, clock seeking and engine lookups all come from PlayerJobsTest's
 * static helpers. Every test starts with play(), because at() and midiEvent() need a running
 * midiController and its audioPlayer.
 */
package com.mivotro.android;

import static com.mivotro.android.PlayerJobsTest.MIDI_EVENT_SPEED;
import static com.mivotro.android.PlayerJobsTest.MIDI_EVENT_TRANSPOSE;
import static com.mivotro.android.PlayerJobsTest.MIDI_EVENT_VOLUME;
import static com.mivotro.android.PlayerJobsTest.at;
import static com.mivotro.android.PlayerJobsTest.drawn;
import static com.mivotro.android.PlayerJobsTest.key;
import static com.mivotro.android.PlayerJobsTest.midiEvent;
import static com.mivotro.android.PlayerJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CacheEntryMetadata;
import unnamed.LyricLine;

/** The TV player (PlayerActivityATV) started by its own intent, driven by a TV remote's keys. */
@RunWith(RobolectricTestRunner.class)
public class PlayerAtvJobsTest {

    /** Starts the TV player on song 1 of the sample folder and waits until it plays. */
    static PlayerActivityATV play() throws Exception {
        // folder() rebuilds the sample library and prepares the environment before the activity
        // reads these extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivityATV.class)
                .putExtra("mgok_path", PlayerJobsTest.folder().getAbsolutePath()).putExtra("selected_song_code", 1);
        PlayerActivityATV a = Robolectric.buildActivity(PlayerActivityATV.class, intent).setup().get();
        // Selection alone is not enough: the controller must exist and be running, or the later
        // position and key checks would race the background load.
        waitFor(() -> a.selectedSongCode == 1 && a.midiController != null && !a.midiController.isStopped());
        return a;
    }

    /**
     * Lists queued song codes as strings, so they compare directly with Arrays.asList("2").
     */
    static List<String> queue(PlayerActivityATV a) {
        List<String> codes = new ArrayList<>();
        for (Object song : a.getQueuedSongs()) codes.add(String.valueOf(((CacheEntryMetadata) song).request.code));
        return codes;
    }

    @Test
    public void songNumberPlaysInLandscapeWithItsLyricsAndTitleCard() throws Exception {
        PlayerActivityATV a = play();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        List<String> lines = new ArrayList<>();
        for (Object line : a.queueIds) lines.add(PlayerJobsTest.text((LyricLine) line));
        assertEquals(Arrays.asList("Hello world", "Second line"), lines);
        String card = drawn(a.overlayView);
        assertTrue(card, a.overlayView.isShown() && card.contains("Test") && card.contains("Me"));
        // A 60 ms sleep must move the song clock by at least 50 ms, so this shows playback runs in
        // real time rather than only on frames.
        int before = a.midiController.getPosition();
        Thread.sleep(60);
        assertTrue(a.midiController.getPosition() >= before + 50);
    }

    @Test
    public void dpadUpDownChangesKeyAndLeftRightChangesTempo() throws Exception {
        PlayerActivityATV a = play();
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        // Up, up, down nets +1. Transpose sits at 100 for key 0, so the engine receives 101.
        assertEquals("KEY|+1|", drawn(a.broadcaster));
        assertEquals(Integer.valueOf(101), midiEvent(a.audioPlayer, 0, MIDI_EVENT_TRANSPOSE));
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("TEMPO|+1|", drawn(a.broadcaster));
        // Speed is 10000 at tempo 0 and moves 500 per step, so +1 gives 10500.
        assertEquals(Integer.valueOf(10500), midiEvent(a.audioPlayer, 0, MIDI_EVENT_SPEED));
        // Ten presses from +1 would reach -9. Tempo clamps at -8, so speed is 10000 - 8 × 500 =
        // 6000.
        for (int i = 0; i < 10; i++) key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("TEMPO|-8|", drawn(a.broadcaster));
        assertEquals(Integer.valueOf(6000), midiEvent(a.audioPlayer, 0, MIDI_EVENT_SPEED));
    }

    @Test
    public void functionKeys() throws Exception {
        PlayerActivityATV a = play();
        // F4 raises key by one (101) and F5 lowers tempo by one step (9500). These are the same
        // values the D-pad produces.
        key(a, KeyEvent.KEYCODE_F4);
        assertEquals(Integer.valueOf(101), midiEvent(a.audioPlayer, 0, MIDI_EVENT_TRANSPOSE));
        key(a, KeyEvent.KEYCODE_F5);
        assertEquals(Integer.valueOf(9500), midiEvent(a.audioPlayer, 0, MIDI_EVENT_SPEED));
        key(a, KeyEvent.KEYCODE_F2);
        assertEquals("MELODY|1|", drawn(a.broadcaster));
        // Melody level 1 maps to volume 25 on channel 0.
        assertEquals(Integer.valueOf(25), midiEvent(a.audioPlayer, 0, MIDI_EVENT_VOLUME));
        key(a, KeyEvent.KEYCODE_PROG_BLUE);
        assertEquals("MPX|LEFT|", drawn(a.broadcaster));
        key(a, KeyEvent.KEYCODE_F7);
        assertEquals("BGV|AUTO|", drawn(a.broadcaster));
        // The first F1 opens the song list and the second closes it, so F8's picker is checked on
        // its own.
        key(a, KeyEvent.KEYCODE_F1);
        assertTrue(a.songListView.isShowing());
        key(a, KeyEvent.KEYCODE_F1);
        key(a, KeyEvent.KEYCODE_F8);
        assertTrue(a.songPickerView.isShowing());
    }

    // The count-in meter shows until its GO! has passed, then goes.
    @Test
    public void countInMeterGoesOnceItHasPassed() throws Exception {
        PlayerActivityATV a = play();
        // The count-in ends at 4000 ms, so the meter is still up at 3600 and gone at 4100.
        at(a.midiController, 3600);
        assertTrue(a.visualizerView.visible);
        at(a.midiController, 4100);
        assertFalse(a.visualizerView.visible);
    }

    @Test
    public void digitsShowTheSongAndEnterReservesIt() throws Exception {
        PlayerActivityATV a = play();
        key(a, KeyEvent.KEYCODE_2);
        String bar = drawn(a.lyricsBar);
        // Exact match: the code and the title are drawn as two separate texts.
        assertTrue(bar, a.lyricsBar.isShown() && bar.equals("2|Other - You|"));
        key(a, KeyEvent.KEYCODE_ENTER);
        assertEquals(Arrays.asList("2"), queue(a));
        assertTrue(drawn(a.lyricsBar).contains("RSV 1: 2"));
        // Reserving only queues the song; song 1 keeps playing.
        assertEquals(1, a.selectedSongCode);
        // A number that matches no song stays typed.
        key(a, KeyEvent.KEYCODE_9);
        key(a, KeyEvent.KEYCODE_ENTER);
        // The unmatched digit stays in searchDigits, and nothing is added to the queue.
        assertEquals("9", a.searchDigits);
        assertEquals(Arrays.asList("2"), queue(a));
    }
}
