/*
 * Robolectric tests for MediaPlayerActivity browsing a MivoTro folder, and for AudioPlayerActivity
 * and VideoPlayerActivity playing files from it. The @Before method creates empty files under
 * MivoTro/mp3s and MivoTro/videos, and each test starts a screen with the path extra it reads, or
 * with no extra to test the fallback. Rows and tags can show up after a screen starts, so waitFor
 * polls a condition while draining the main looper. The rows helper reads the title and subtitle
 * of each RecyclerView child on the page for one media type. The VisualizerWithRange shadow, set
 * in the class-level @Config, gives Visualizer a capture size range and rate so the audio player's
 * spectrum view can start capturing.
 */
package com.mivotro.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.ui.AspectRatioFrameLayout;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVisualizer;

import unnamed.MediaType;

/** Media browser (tabs, filter, keypad toggle, opening a file), audio player and video player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaJobsTest.VisualizerWithRange.class)
public class MediaJobsTest {

    /**
     * The MivoTro folder on shadow external storage, recreated by folder() before each test.
     */
    File root;

    /** MivoTro/mp3s and MivoTro/videos with two playable files and one other file each. */
    @Before
    public void folder() throws Exception {
        root = new File(Environment.getExternalStorageDirectory(), "MivoTro");
        // The .txt and .jpg files are the ones each list must leave out, so each tab ends with
        // exactly two rows.
        for (String name : new String[] {"mp3s/Alpha.mp3", "mp3s/Beta.wav", "mp3s/notes.txt",
                "videos/Clip.mp4", "videos/Show.mkv", "videos/cover.jpg"}) {
            File f = new File(root, name);
            f.getParentFile().mkdirs();
            new FileOutputStream(f).close();
        }
    }

    /**
     * A null extra leaves the intent empty, which the missing-path tests use. The screen is
     * returned after setup has resumed it.
     */
    static <T extends Activity> T start(Class<T> screen, String extra, String value) {
        Intent intent = new Intent();
        if (extra != null) {
            intent.putExtra(extra, value);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Up to 200 rounds of draining the looper and sleeping 20 ms, about 4 s. A last drain and
     * check follows, so a condition met in the final round still passes and a failure says it
     * timed out.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * Returns null while no page for that type exists, such as a tab not yet created.
     */
    static MediaListFragment page(MediaPlayerActivity screen, MediaType type) {
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (((MediaListFragment) f).mediaType == type) {
                return (MediaListFragment) f;
            }
        }
        return null;
    }

    /** The rows the media tab of this type shows, each "title|duration". */
    static List<String> rows(MediaPlayerActivity screen, MediaType type) {
        List<String> rows = new ArrayList<>();
        MediaListFragment page = page(screen, type);
        // While the page or its RecyclerView is missing, the loop adds nothing, so waitFor keeps
        // polling instead of failing on a null. Only children of the RecyclerView are read.
        for (int i = 0; page != null && page.recyclerView != null && i < page.recyclerView.getChildCount(); i++) {
            View row = page.recyclerView.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.media_title)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.media_subtitle)).getText());
        }
        return rows;
    }

    /**
     * Clicks every keypad child whose text equals keyText, then drains the looper so the work that
     * the click posted runs before the caller checks.
     */
    static void click(Activity screen, String keyText) {
        ViewGroup keypad = screen.findViewById(R.id.keypad_grid);
        for (int i = 0; i < keypad.getChildCount(); i++) {
            if (((TextView) keypad.getChildAt(i)).getText().toString().equals(keyText)) {
                keypad.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // One tab per media type; each lists its folder's playable files with their duration.
    @Test
    public void browseTabsListFolderFiles() throws Exception {
        // A duration of 125000 ms is 125 s, shown as "02:05". Beta has no duration metadata, so
        // its subtitle is empty.
        ShadowMediaMetadataRetriever.addMetadata(new File(root, "mp3s/Alpha.mp3").getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
        MediaPlayerActivity screen = start(MediaPlayerActivity.class, "mgok_path", root.getAbsolutePath());
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Audio", tabs.getTabAt(0).getText());
        assertEquals("Video", tabs.getTabAt(1).getText());
        waitFor(() -> rows(screen, MediaType.AUDIO).contains("Alpha|02:05"));
        assertEquals(List.of("Alpha|02:05", "Beta|"), rows(screen, MediaType.AUDIO));

        // The video page is filled only after its tab is selected, hence the wait.
        tabs.getTabAt(1).select();
        waitFor(() -> rows(screen, MediaType.VIDEO).size() == 2);
        assertEquals(List.of("Clip|", "Show|"), rows(screen, MediaType.VIDEO));
    }

    // Without mgok_path the first MivoTro folder found on storage is browsed.
    @Test
    public void browseWithoutPathUsesFirstMivoTroFolder() throws Exception {
        MediaPlayerActivity screen = start(MediaPlayerActivity.class, null, null);
        waitFor(() -> rows(screen, MediaType.AUDIO).size() == 2);
        // With no extra, the screen settles on the MivoTro folder created above.
        assertEquals(root.getAbsolutePath(), screen.mediaPath);
    }

    // Keypad keys filter by name (case-insensitive); no match shows the empty text;
    // the keypad button hides and shows the keypad.
    @Test
    public void keypadFiltersByNameAndToggles() throws Exception {
        MediaPlayerActivity screen = start(MediaPlayerActivity.class, "mgok_path", root.getAbsolutePath());
        waitFor(() -> rows(screen, MediaType.AUDIO).size() == 2);
        // Each key adds its letter to the search entry. "BE" keeps only Beta, since the filter
        // ignores case.
        click(screen, "B");
        click(screen, "E");
        assertEquals("BE", screen.searchEntry.getText().toString());
        waitFor(() -> rows(screen, MediaType.AUDIO).equals(List.of("Beta|")));

        // "BEZ" matches no file, which leaves an empty list and shows the empty view.
        click(screen, "Z");
        waitFor(() -> rows(screen, MediaType.AUDIO).isEmpty());
        assertEquals(View.VISIBLE, page(screen, MediaType.AUDIO).emptyView.getVisibility());
        // CLR empties the search, so both files come back and the empty view is hidden again.
        click(screen, "CLR");
        waitFor(() -> rows(screen, MediaType.AUDIO).size() == 2);
        assertEquals(View.GONE, page(screen, MediaType.AUDIO).emptyView.getVisibility());

        View keypad = screen.findViewById(R.id.keypad_grid);
        screen.findViewById(R.id.btn_toggle_keypad).performClick();
        assertEquals(View.GONE, keypad.getVisibility());
        screen.findViewById(R.id.btn_toggle_keypad).performClick();
        assertEquals(View.VISIBLE, keypad.getVisibility());
    }

    // An audio row opens the audio player, a video row the video player, with the file path.
    @Test
    public void rowOpensPlayerForItsType() throws Exception {
        MediaPlayerActivity screen = start(MediaPlayerActivity.class, "mgok_path", root.getAbsolutePath());
        waitFor(() -> rows(screen, MediaType.AUDIO).size() == 2);
        // Rows are in name order, Alpha then Beta, so child 1 is Beta.wav.
        page(screen, MediaType.AUDIO).recyclerView.getChildAt(1).performClick();
        Intent audio = shadowOf(screen).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals(new File(root, "mp3s/Beta.wav").getAbsolutePath(), audio.getStringExtra("audio_path"));

        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).select();
        waitFor(() -> rows(screen, MediaType.VIDEO).size() == 2);
        page(screen, MediaType.VIDEO).recyclerView.getChildAt(0).performClick();
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(new File(root, "videos/Clip.mp4").getAbsolutePath(), video.getStringExtra("video_uri"));
    }

    /**
     * File names of the player's media items in queue order, taken from each item's local URI
     * path.
     */
    static List<String> queue(androidx.media3.common.Player player) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < player.getMediaItemCount(); i++) {
            names.add(new File(player.getMediaItemAt(i).localConfiguration.uri.getPath()).getName());
        }
        return names;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Robolectric's Visualizer has no capture size range or rate; these are a device's values. */
    @Implements(Visualizer.class)
    public static class VisualizerWithRange extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Minimum and maximum capture sizes in bytes.
            return new int[] {128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }
    }

    // The folder's audio files are queued from the chosen one, its tags shown, the spectrum
    // fed by the visualizer on the player's session, and play/pause swap.
    @Test
    public void audioPlayerPlaysQueueWithTagsSpectrumAndTransport() throws Exception {
        String beta = new File(root, "mp3s/Beta.wav").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(beta, MediaMetadataRetriever.METADATA_KEY_TITLE, "Second Song");
        ShadowMediaMetadataRetriever.addMetadata(beta, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
        ShadowMediaMetadataRetriever.addMetadata(beta, MediaMetadataRetriever.METADATA_KEY_ALBUM, "First Album");
        AudioPlayerActivity screen = start(AudioPlayerActivity.class, "audio_path", beta);

        // Only the membership and the current item are checked, not the order the two files are
        // queued in.
        List<String> queue = queue(screen.player);
        assertEquals(2, queue.size());
        assertTrue(queue.containsAll(List.of("Alpha.mp3", "Beta.wav")));
        assertEquals("Beta.wav", queue.get(screen.player.getCurrentMediaItemIndex()));
        assertTrue(screen.player.getPlayWhenReady());
        waitFor(() -> text(screen, R.id.txt_audio_title).equals("Second Song"));
        assertEquals("The Band", text(screen, R.id.txt_audio_artist));
        assertEquals("First Album", text(screen, R.id.txt_audio_album));

        // The shadow of the visualizer that the spectrum view created. Its source supplies FFT
        // data with byte 2 set to 100, and triggerDataCapture hands that to the view, which copies
        // it into waveform.
        ShadowVisualizer visualizer = Shadow.extract(screen.spectrumView.visualizer);
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                fft[2] = 100;
                return 0;
            }
        });
        visualizer.triggerDataCapture();
        assertEquals(100, screen.spectrumView.waveform[2]);

        View play = screen.findViewById(R.id.exo_play);
        View pause = screen.findViewById(R.id.exo_pause);
        // Pause stops play-when-ready and swaps the buttons; play reverses both.
        pause.performClick();
        assertFalse(screen.player.getPlayWhenReady());
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, pause.getVisibility());
        play.performClick();
        assertTrue(screen.player.getPlayWhenReady());
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(View.VISIBLE, pause.getVisibility());
    }

    /** Taps the controller's next or previous button, whichever leads to the other queue item. */
    static String skip(Activity screen, androidx.media3.common.Player player) {
        // Assumes a queue of two items. From index 1 the target is 0, reached with previous; from
        // 0 it is 1, reached with next. The return value is the name of the file now playing.
        int other = 1 - player.getCurrentMediaItemIndex();
        screen.findViewById(other == 1 ? R.id.exo_next : R.id.exo_prev).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(other, player.getCurrentMediaItemIndex());
        return queue(player).get(other);
    }

    // Moving to another queue item shows that file's details; untagged files fall back to the
    // file name and "Unknown Singer".
    @Test
    public void audioPlayerNextTrackShowsItsDetails() throws Exception {
        AudioPlayerActivity screen = start(AudioPlayerActivity.class, "audio_path",
                new File(root, "mp3s/Beta.wav").getAbsolutePath());
        String other = skip(screen, screen.player);
        // An untagged file's title is its name without the extension, such as "Alpha.mp3" becoming
        // "Alpha".
        String expected = other.substring(0, other.lastIndexOf('.'));
        waitFor(() -> text(screen, R.id.txt_audio_title).equals(expected));
        assertEquals("Unknown Singer", text(screen, R.id.txt_audio_artist));
        assertEquals("", text(screen, R.id.txt_audio_album));
        ImageView art = screen.findViewById(R.id.img_audio_art);
        // With no embedded art the album_art drawable is shown.
        assertEquals(R.drawable.album_art, shadowOf(art.getDrawable()).getCreatedFromResId());
    }

    // A file in a folder with no audio file of the known types is queued alone; no audio_path
    // closes the screen.
    @Test
    public void audioPlayerLoneFileQueuedAloneAndMissingPathFinishes() throws Exception {
        // The voice folder holds only this .ogg file, so the queue has just it.
        File voice = new File(root, "voice/Memo.ogg");
        voice.getParentFile().mkdirs();
        new FileOutputStream(voice).close();
        AudioPlayerActivity screen = start(AudioPlayerActivity.class, "audio_path", voice.getAbsolutePath());
        assertEquals(List.of("Memo.ogg"), queue(screen.player));
        waitFor(() -> text(screen, R.id.txt_audio_title).equals("Memo"));

        // Without audio_path the screen finishes as soon as it is started.
        assertTrue(start(AudioPlayerActivity.class, null, null).isFinishing());
    }

    // The folder's videos are queued from the chosen one, its name shown; speed, aspect and
    // zoom buttons cycle; pause swaps the buttons; stop closes the player.
    @Test
    public void videoPlayerQueueAndButtons() throws Exception {
        VideoPlayerActivity screen = start(VideoPlayerActivity.class, "video_uri",
                new File(root, "videos/Show.mkv").getAbsolutePath());
        List<String> queue = queue(screen.player);
        assertEquals(2, queue.size());
        assertTrue(queue.containsAll(List.of("Clip.mp4", "Show.mkv")));
        assertEquals("Show.mkv", queue.get(screen.player.getCurrentMediaItemIndex()));
        assertEquals("Show.mkv", text(screen, R.id.exo_title));
        // The title follows the current item after a skip.
        assertEquals(skip(screen, screen.player), text(screen, R.id.exo_title));

        TextView speed = screen.findViewById(R.id.btn_speed);
        // From the starting speed, one click gives 1.25x and four clicks in all land on 0.5x.
        speed.performClick();
        assertEquals("1.25x", speed.getText().toString());
        assertEquals(1.25f, screen.player.getPlaybackParameters().speed, 0f);
        for (int i = 0; i < 3; i++) {
            speed.performClick();
        }
        assertEquals("0.5x", speed.getText().toString());

        TextView aspect = screen.findViewById(R.id.btn_aspect_ratio);
        TextView zoom = screen.findViewById(R.id.btn_zoom);
        // Stretch sets FILL and Zoom On sets ZOOM. The next aspect click gives FIT, so the resize
        // mode follows whichever button was pressed last.
        aspect.performClick();
        assertEquals("Stretch", aspect.getText().toString());
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, screen.playerView.getResizeMode());
        zoom.performClick();
        assertEquals("Zoom On", zoom.getText().toString());
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, screen.playerView.getResizeMode());
        aspect.performClick();
        assertEquals("Fit", aspect.getText().toString());
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, screen.playerView.getResizeMode());

        screen.findViewById(R.id.exo_pause).performClick();
        assertFalse(screen.player.getPlayWhenReady());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.exo_play).getVisibility());
        // Stop finishes the screen rather than only pausing it.
        screen.findViewById(R.id.btn_stop).performClick();
        assertTrue(screen.isFinishing());
    }

    // Leaving either player pauses it, and coming back plays on with the same player.
    @Test
    public void playersPauseWhenLeftAndPlayOnWhenBack() {
        ActivityController<AudioPlayerActivity> audio = Robolectric.buildActivity(AudioPlayerActivity.class,
                new Intent().putExtra("audio_path", new File(root, "mp3s/Alpha.mp3").getAbsolutePath())).setup();
        // pause and stop bring the activity to the stopped state. restart, start and resume bring
        // it back on the same instance, so get() returns the same player.
        audio.pause().stop();
        assertFalse(audio.get().player.getPlayWhenReady());
        audio.restart().start().resume();
        assertTrue(audio.get().player.getPlayWhenReady());
        // The spectrum view has a visualizer again after returning.
        assertNotNull(audio.get().spectrumView.visualizer);

        ActivityController<VideoPlayerActivity> video = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("video_uri", new File(root, "videos/Show.mkv").getAbsolutePath())).setup();
        video.pause().stop();
        assertFalse(video.get().player.getPlayWhenReady());
        video.restart().start().resume();
        assertTrue(video.get().player.getPlayWhenReady());
    }

    // A content URI is played on its own; no video_uri closes the screen.
    @Test
    public void videoPlayerContentUriAloneAndMissingUriFinishes() {
        // A content URI is not a folder path, so no sibling files are looked up and the queue has
        // one item.
        VideoPlayerActivity screen = start(VideoPlayerActivity.class, "video_uri", "content://media/video/7");
        assertEquals(1, screen.player.getMediaItemCount());
        MediaItem item = screen.player.getMediaItemAt(0);
        assertEquals(Uri.parse("content://media/video/7"), item.localConfiguration.uri);

        assertTrue(start(VideoPlayerActivity.class, null, null).isFinishing());
    }
}
