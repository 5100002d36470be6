/*
 * Robolectric tests that drive the song list, artist, new songs and favourites screens against a
 * MivoTro folder built on shadowed external storage. The setup writes the folder and its
 * user_content.json. `open` then launches a screen with the folder path as the "mgok_path" extra
 * and waits for the loading text to leave the status line. Each test acts through clicks, the
 * on-screen keypad or the text fields, then syncs with `waitForStatus` or `waitUntil` before
 * reading rows with `rows`. Favourites are shared through favorites.json in the app files
 * directory, which the tests write and read directly.
 */
package com.mivotro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs of the song list screens (song list, artists, new songs, favourites) on a MivoTro folder of
 * three user songs: 1 "Test" by Me (SampleFolder), 2 "Blue Moon" by Anna and 30 "Apple Pie" by anna.
 */
@RunWith(RobolectricTestRunner.class)
public class SongListJobsTest {

    /**
     * The Robolectric application; it builds every intent and owns the permission grants and the
     * files directory that holds favorites.json.
     */
    private Application app;
    /**
     * The MivoTro folder made in setup; its absolute path is the "mgok_path" every screen gets and
     * every started intent is checked against.
     */
    private File root;

    @Before
    public void library() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registers an external storage directory before the folder is created under
        // Environment.getExternalStorageDirectory().
        ShadowEnvironment.addExternalDir("emulated/0");
        // Both grants are made up front so the screens can read the folder and voice search is not
        // held up by a permission request; the microphone test denies RECORD_AUDIO again to reach
        // that path.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // The folder SampleFolder returns becomes root, so every later path, including the song
        // files, is built from it.
        root = SampleFolder.create(new File(Environment.getExternalStorageDirectory(), "MivoTro"));
        // Zero extras leaves exactly the three base songs with codes 1, 2 and 30.
        writeLibrary(0);
    }

    /** user_content.json: the three songs, then `extra` songs "Extra n" (codes 100..) by Band. */
    private void writeLibrary(int extra) throws Exception {
        JSONArray songs = new JSONArray();
        // Each entry is code, title and singer; the title and singer also name the song file as
        // "Title - Singer.mid".
        List<String[]> all = new ArrayList<>(Arrays.asList(new String[][] {{"1", "Test", "Me"},
            {"2", "Blue Moon", "Anna"}, {"30", "Apple Pie", "anna"}}));
        // Extra songs take codes from 100 upward; writeLibrary(52) adds codes 100 to 151, titled
        // "Extra 100" to "Extra 151".
        for (int i = 0; i < extra; i++) {
            all.add(new String[] {String.valueOf(100 + i), "Extra " + (100 + i), "Band"});
        }
        for (String[] song : all) {
            File file = new File(root, "songs/" + song[1] + " - " + song[2] + ".mid");
            // Existing files are reused, so a second call only writes the new extras; the file
            // must exist before its length is read for "size".
            if (!file.exists()) {
                SampleFolder.writeSong(file);
            }
            songs.put(new JSONObject().put("code", Integer.parseInt(song[0])).put("title", song[1])
                    .put("singer", song[2]).put("path", file.getAbsolutePath()).put("ext", "mid")
                    .put("size", file.length()));
        }
        // The whole file is rewritten, so writeLibrary(52) replaces the three-song list with a
        // list of 55 songs.
        Files.write(new File(root, "user_content.json").toPath(), songs.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Builds the screen through setup(), so create, start and resume have all run before the
     * status is checked.
     */
    private <T extends Activity> T open(Class<T> screen, String path) {
        Intent intent = new Intent(app, screen);
        // A null path leaves the extra out; screensWithoutPathCloseExceptFavourites uses this to
        // test how screens handle a missing folder.
        if (path != null) {
            intent.putExtra("mgok_path", path);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // An empty text waits only until loading is over, whatever the status then says.
        waitForStatus(activity, "");
        return activity;
    }

    private <T extends Activity> T open(Class<T> screen) {
        return open(screen, root.getAbsolutePath());
    }

    /** Waits until the status line shows `text` ("" = anything but the loading text). */
    private static void waitForStatus(Activity activity, String text) {
        TextView status = activity.findViewById(R.id.status_text);
        String loading = activity.getString(R.string.lists_loading);
        // A finishing activity also ends the wait, so screens that close themselves return at once
        // instead of polling for the full limit.
        waitUntil(() -> activity.isFinishing() || (text.isEmpty()
                ? !status.getText().toString().equals(loading) : status.getText().toString().equals(text)));
        // For "" this compares the status with itself and cannot fail; for a given text it fails
        // with both strings shown when the wait timed out.
        assertEquals(text.isEmpty() ? status.getText().toString() : text, status.getText().toString());
    }

    /**
     * Polls up to 1000 times with a 10 ms sleep, about ten seconds in all, and returns quietly on
     * timeout, so callers must assert afterwards.
     */
    private static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            // Work posted to the main looper runs only when the test idles it, so results sent
            // back to the screen need this idle to reach the views.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs any tasks posted during the round that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows the list shows, each as its texts joined by spaces. */
    private static List<String> rows(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // Without an explicit measure and layout the RecyclerView has no children to read; at
        // 20000 px tall, the 50-row new songs list is still read in full.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder text = new StringBuilder();
            collect(list.getChildAt(i), text);
            // The trim drops the leading space that collect puts before each text, giving rows
            // such as "000002 Blue Moon Anna USER".
            rows.add(text.toString().trim());
        }
        return rows;
    }

    private static void collect(View view, StringBuilder text) {
        // EditText extends TextView and is excluded, so text typed into a field never enters a
        // row; images and other views add nothing.
        if (view instanceof TextView && !(view instanceof EditText)) {
            text.append(' ').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /**
     * Lays the list out first so the child exists; because every row is on screen, the child index
     * matches the row position.
     */
    private static View row(Activity activity, int listId, int position) {
        rows(activity, listId);
        return ((RecyclerView) activity.findViewById(listId)).getChildAt(position);
    }

    /**
     * Clicks the first keypad child whose label equals `key`, such as "M", "DEL", "CLR" or
     * "SPACE"; every child is cast to TextView, and an unknown label fails the test.
     */
    private static void key(Activity activity, String key) {
        GridLayout keypad = activity.findViewById(R.id.keypad_grid);
        for (int i = 0; i < keypad.getChildCount(); i++) {
            if (((TextView) keypad.getChildAt(i)).getText().toString().equals(key)) {
                keypad.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no key " + key);
    }

    /**
     * The status line is the only sign that the filtered list is ready, so the wait is part of
     * every search.
     */
    private static void search(Activity activity, String text, String status) {
        ((EditText) activity.findViewById(R.id.search_entry)).setText(text);
        waitForStatus(activity, status);
    }

    /**
     * The label is checked after the click, so it names the state the button has just moved to,
     * not the state it had before.
     */
    private static void click(Activity activity, int id, String label, String status) {
        TextView button = activity.findViewById(id);
        button.performClick();
        assertEquals(label, button.getText().toString());
        waitForStatus(activity, status);
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each started screen can be checked
     * only once, in the order the screens were started.
     */
    private static void assertPlayerStarted(Activity from, int code, String path) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(code, started.getIntExtra("selected_song_code", -1));
        assertEquals(path, started.getStringExtra("mgok_path"));
    }

    /**
     * Reads the heart's tint; the tests expect #88FFFFFF for a song that is not a favourite and
     * #FF2D55 for one that is.
     */
    private static int heartColour(View row) {
        return ((ImageView) row.findViewById(R.id.btn_favorite)).getImageTintList().getDefaultColor();
    }

    @Test
    public void songListShowsEverySongOfTheFolderByTitle() {
        SongListActivity list = open(SongListActivity.class);

        // Codes are padded to six digits, and every row is labelled USER because all three songs
        // come from user_content.json.
        assertEquals("3 of 3 songs loaded", ((TextView) list.findViewById(R.id.status_text)).getText().toString());
        assertEquals(Arrays.asList("000030 Apple Pie anna USER", "000002 Blue Moon Anna USER", "000001 Test Me USER"),
                rows(list, R.id.song_list));
    }

    @Test
    public void screensWithoutPathCloseExceptFavourites() {
        // The artist screen reports a different missing path from the other two, so the messages
        // are listed per screen.
        String[] toasts = {"Missing MivoTro path", "Missing Tunedeck path", "Missing MivoTro path"};
        List<Class<? extends Activity>> screens = Arrays.asList(SongListActivity.class, ArtistListActivity.class,
                NewSongsActivity.class);
        for (int i = 0; i < toasts.length; i++) {
            Activity screen = open(screens.get(i), null);
            assertTrue(screen.isFinishing());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        Activity favourites = open(FavoriteSongsActivity.class, null);
        assertFalse(favourites.isFinishing());
        // Favourites stays open without a path and, with no favorites.json written in this test,
        // reports none.
        assertEquals("Favorite Songs: 0 found", ((TextView) favourites.findViewById(R.id.status_text)).getText().toString());
    }

    @Test
    public void searchMatchesTitleSingerAndCode() {
        SongListActivity list = open(SongListActivity.class);

        // Surrounding spaces are trimmed, so "  Moon " matches only Blue Moon.
        search(list, "  Moon ", "1 of 3 songs loaded");
        assertEquals(Arrays.asList("000002 Blue Moon Anna USER"), rows(list, R.id.song_list));
        // Matching ignores case: "ANNA" finds both the Anna and the anna song.
        search(list, "ANNA", "2 of 3 songs loaded");
        // "3" matches no title or singer and only code 30, so codes are searched as text, not as
        // exact numbers.
        search(list, "3", "1 of 3 songs loaded");
        assertEquals(Arrays.asList("000030 Apple Pie anna USER"), rows(list, R.id.song_list));
        // A blank search trims to empty and shows all three songs again.
        search(list, " ", "3 of 3 songs loaded");
    }

    @Test
    public void codeEntryOpensThatSongInThePlayer() {
        SongListActivity list = open(SongListActivity.class);
        EditText code = list.findViewById(R.id.code_entry);
        View go = endIcon(code);

        // A blank code does nothing at all: no screen is started and no toast is shown.
        code.setText(" ");
        go.performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
        code.setText("abc");
        go.performClick();
        assertEquals("Enter a valid song code", ShadowToast.getTextOfLatestToast());
        code.setText("99");
        go.performClick();
        assertEquals("No song with code 99", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
        code.setText("2");
        go.performClick();
        // Code 2 is Blue Moon, and the player gets the same folder path the list was opened with.
        assertPlayerStarted(list, 2, root.getAbsolutePath());
    }

    @Test
    public void filterButtonCyclesSourcesAndWraps() {
        SongListActivity list = open(SongListActivity.class);

        // The filter starts at ALL and moves to MIDI, then USER, then back to ALL; MIDI shows none
        // because every song here is a user song.
        click(list, R.id.btn_filter_type, "MIDI", "0 of 3 songs loaded");
        click(list, R.id.btn_filter_type, "USER", "3 of 3 songs loaded");
        click(list, R.id.btn_filter_type, "ALL", "3 of 3 songs loaded");
    }

    @Test
    public void sortButtonsCycleFieldAndOrder() {
        SongListActivity list = open(SongListActivity.class);

        // The sort field moves from Title to Artist; the status stays "3 of 3", so only waiting
        // for the first row shows that re-sorting has finished.
        click(list, R.id.btn_sort_type, "Artist", "3 of 3 songs loaded");
        waitUntil(() -> rows(list, R.id.song_list).get(0).startsWith("000002"));
        // By artist, A-Z: both Anna songs come first, with Blue Moon (Anna) ahead of Apple Pie
        // (anna), and Me comes last.
        assertEquals(Arrays.asList("000002 Blue Moon Anna USER", "000030 Apple Pie anna USER", "000001 Test Me USER"),
                rows(list, R.id.song_list));
        // The order button moves from A-Z to Z-A, then 0-9, then 9-0, and back to A-Z; Z-A
        // reverses the artist order exactly.
        click(list, R.id.btn_sort_order, "Z-A", "3 of 3 songs loaded");
        waitUntil(() -> rows(list, R.id.song_list).get(0).startsWith("000001"));
        assertEquals(Arrays.asList("000001 Test Me USER", "000030 Apple Pie anna USER", "000002 Blue Moon Anna USER"),
                rows(list, R.id.song_list));
        // 0-9 and 9-0 sort by code, so 1 and 30 swap ends.
        click(list, R.id.btn_sort_order, "0-9", "3 of 3 songs loaded");
        waitUntil(() -> rows(list, R.id.song_list).get(2).startsWith("000030"));
        assertTrue(rows(list, R.id.song_list).get(0).startsWith("000001"));
        click(list, R.id.btn_sort_order, "9-0", "3 of 3 songs loaded");
        waitUntil(() -> rows(list, R.id.song_list).get(0).startsWith("000030"));
        assertTrue(rows(list, R.id.song_list).get(2).startsWith("000001"));
        click(list, R.id.btn_sort_order, "A-Z", "3 of 3 songs loaded");
        waitUntil(() -> rows(list, R.id.song_list).get(0).startsWith("000002"));
        // From Artist the field moves back to Title, and A-Z by title puts Apple Pie (30) first
        // and Test (1) last.
        click(list, R.id.btn_sort_type, "Title", "3 of 3 songs loaded");
        waitUntil(() -> rows(list, R.id.song_list).get(0).startsWith("000030"));
        assertTrue(rows(list, R.id.song_list).get(2).startsWith("000001"));
    }

    @Test
    public void tappingASongRowOpensItInThePlayer() {
        SongListActivity list = open(SongListActivity.class);

        // Row 1 in title order is Blue Moon, so the player must get code 2.
        row(list, R.id.song_list, 1).performClick();

        assertPlayerStarted(list, 2, root.getAbsolutePath());
    }

    @Test
    public void heartKeepsFavouritesAcrossScreensAndRestarts() throws Exception {
        SongListActivity list = open(SongListActivity.class);
        View blueMoon = row(list, R.id.song_list, 1);
        assertEquals(Color.parseColor("#88FFFFFF"), heartColour(blueMoon));

        // A tap turns the heart on and writes the favourites as a JSON array of codes.
        blueMoon.findViewById(R.id.btn_favorite).performClick();

        assertEquals(Color.parseColor("#FF2D55"), heartColour(blueMoon));
        assertEquals("[2]", new String(Files.readAllBytes(new File(app.getFilesDir(), "favorites.json").toPath()),
                StandardCharsets.UTF_8));
        // A new song list screen reads the saved favourite and shows Blue Moon's heart as on.
        assertEquals(Color.parseColor("#FF2D55"), heartColour(row(open(SongListActivity.class), R.id.song_list, 1)));
        ActivityController<FavoriteSongsActivity> favourites = Robolectric.buildActivity(FavoriteSongsActivity.class,
                new Intent(app, FavoriteSongsActivity.class).putExtra("mgok_path", root.getAbsolutePath())).setup();
        waitForStatus(favourites.get(), "Favorite Songs: 1 found");
        assertEquals(Arrays.asList("000002 Blue Moon Anna USER"), rows(favourites.get(), R.id.song_list));
        row(favourites.get(), R.id.song_list, 0).performClick();
        assertPlayerStarted(favourites.get(), 2, root.getAbsolutePath());

        View heart = row(favourites.get(), R.id.song_list, 0).findViewById(R.id.btn_favorite);
        heart.performClick();
        assertEquals(Color.parseColor("#88FFFFFF"), ((ImageView) heart).getImageTintList().getDefaultColor());
        // The test runs a pause and resume before it expects the unhearted song to be gone from
        // the count.
        favourites.pause().resume();
        waitForStatus(favourites.get(), "Favorite Songs: 0 found");
        assertEquals("[]", new String(Files.readAllBytes(new File(app.getFilesDir(), "favorites.json").toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void favouritesFilterBySourceCodeAndText() throws Exception {
        // Code 77 is in no library entry, so only three favourites are found.
        Files.write(new File(app.getFilesDir(), "favorites.json").toPath(), "[1, 2, 30, 77]".getBytes(StandardCharsets.UTF_8));
        FavoriteSongsActivity favourites = open(FavoriteSongsActivity.class);
        assertEquals("Favorite Songs: 3 found", ((TextView) favourites.findViewById(R.id.status_text)).getText().toString());

        click(favourites, R.id.btn_filter_type, "MIDI", "Favorite Songs: 0 found");
        click(favourites, R.id.btn_filter_type, "USER", "Favorite Songs: 3 found");
        // Z-A sorts by title here, putting Test first.
        click(favourites, R.id.btn_sort_order, "Z-A", "Favorite Songs: 3 found");
        assertTrue(rows(favourites, R.id.song_list).get(0).startsWith("000001 Test"));
        EditText code = favourites.findViewById(R.id.code_entry);
        // Typing in the code field filters the favourites as you type, and "00002" still matches
        // code 2 despite the leading zeros.
        code.setText("00002");
        waitForStatus(favourites, "Favorite Songs: 1 found");
        assertEquals(Arrays.asList("000002 Blue Moon Anna USER"), rows(favourites, R.id.song_list));
        code.setText("");
        // The keypad types into the focused field, so focus moves back to search before the
        // letters are sent.
        favourites.findViewById(R.id.search_entry).requestFocus();
        key(favourites, "M");
        key(favourites, "E");
        // "ME" matches only the singer Me; the Z-A order is still in force.
        waitForStatus(favourites, "Favorite Songs: 1 found");
        assertEquals(Arrays.asList("000001 Test Me USER"), rows(favourites, R.id.song_list));
    }

    @Test
    public void keypadTypesIntoTheFocusedField() {
        SongListActivity list = open(SongListActivity.class);
        EditText search = list.findViewById(R.id.search_entry);
        EditText code = list.findViewById(R.id.code_entry);

        // No field has been focused yet, and the keypad types into search.
        key(list, "M");
        key(list, "SPACE");
        assertEquals("M ", search.getText().toString());
        // "M " trims to "M", which matches Blue Moon and Me but not Apple Pie by anna.
        waitForStatus(list, "2 of 3 songs loaded");
        InputMethodManager ime = list.getSystemService(InputMethodManager.class);
        // A touch down alone does not bring up the soft keyboard; it appears only when the touch
        // is released.
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertFalse(shadowOf(ime).isSoftInputVisible());
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(shadowOf(ime).isSoftInputVisible());
        ime.hideSoftInputFromWindow(search.getWindowToken(), 0);

        code.requestFocus();
        // DEL removes the character before the cursor: "1234" becomes "123".
        for (String key : new String[] {"1", "2", "3", "4", "DEL"}) {
            key(list, key);
        }
        assertEquals("123", code.getText().toString());
        // With "2" selected, DEL removes the selection, giving "13".
        code.setSelection(1, 2);
        key(list, "DEL");
        // At the start of the text DEL has nothing to remove, and "9" is then inserted at the
        // cursor, giving "913".
        code.setSelection(0);
        key(list, "DEL");
        key(list, "9");
        assertEquals("913", code.getText().toString());
        // CLR empties only the focused field; the search text stays "M ".
        key(list, "CLR");
        assertEquals("", code.getText().toString());
        assertEquals("M ", search.getText().toString());
        // ABC hands input to the system keyboard: the field keeps showing soft input on focus and
        // the keyboard is shown.
        key(list, "ABC");
        assertTrue(code.getShowSoftInputOnFocus());
        assertTrue(shadowOf(ime).isSoftInputVisible());
    }

    @Test
    public void artistListGroupsSingersAndOpensTheirSongs() {
        ArtistListActivity artists = open(ArtistListActivity.class);
        assertEquals("2 artists found", ((TextView) artists.findViewById(R.id.status_text)).getText().toString());
        // Anna and anna are grouped as one artist shown as "anna", giving two artists.
        assertEquals(Arrays.asList("anna", "Me"), rows(artists, R.id.artist_list));

        // Keypad letters go into the artist search; "N" matches anna but not Me.
        key(artists, "N");
        waitForStatus(artists, "1 artists found");
        row(artists, R.id.artist_list, 0).performClick();

        Intent started = shadowOf(artists).getNextStartedActivity();
        assertEquals(root.getAbsolutePath(), started.getStringExtra("mgok_path"));
        SongListActivity songs = Robolectric.buildActivity(SongListActivity.class, started).setup().get();
        waitForStatus(songs, "2 of 3 songs loaded");
        // The started song list shows only that artist's songs, both case spellings included, in
        // title order.
        assertEquals(Arrays.asList("000030 Apple Pie anna USER", "000002 Blue Moon Anna USER"), rows(songs, R.id.song_list));
    }

    @Test
    public void newSongsKeepsTheFiftyHighestCodesByTitle() throws Exception {
        // 55 songs with codes 1, 2, 30 and 100 to 151; the 50 highest are 102 to 151, so codes 1,
        // 2, 30, 100 and 101 drop out.
        writeLibrary(52);
        NewSongsActivity fresh = open(NewSongsActivity.class);

        assertEquals("50 of 50 new songs loaded", ((TextView) fresh.findViewById(R.id.status_text)).getText().toString());
        List<String> rows = rows(fresh, R.id.song_list);
        assertEquals(50, rows.size());
        // Titles all have three digits after "Extra ", so title order matches code order from 102
        // to 151.
        assertEquals("000102 Extra 102 Band USER", rows.get(0));
        assertEquals("000151 Extra 151 Band USER", rows.get(49));
    }

    @Test
    public void newSongsSearchSortFilterAndOpen() {
        NewSongsActivity fresh = open(NewSongsActivity.class);
        assertEquals("3 of 3 new songs loaded", ((TextView) fresh.findViewById(R.id.status_text)).getText().toString());

        key(fresh, "M");
        // "M" keeps Test by Me and Blue Moon.
        waitForStatus(fresh, "2 of 3 new songs loaded");
        click(fresh, R.id.btn_sort_order, "Z-A", "2 of 3 new songs loaded");
        waitUntil(() -> rows(fresh, R.id.song_list).get(0).startsWith("000001"));
        assertEquals(Arrays.asList("000001 Test Me USER", "000002 Blue Moon Anna USER"), rows(fresh, R.id.song_list));
        click(fresh, R.id.btn_filter_type, "MIDI", "0 of 3 new songs loaded");
        click(fresh, R.id.btn_filter_type, "USER", "2 of 3 new songs loaded");
        // After Z-A, row 1 is Blue Moon, code 2.
        row(fresh, R.id.song_list, 1).performClick();
        assertPlayerStarted(fresh, 2, root.getAbsolutePath());

        ((EditText) fresh.findViewById(R.id.code_entry)).setText("x");
        endIcon(fresh.findViewById(R.id.code_entry)).performClick();
        assertEquals("Enter a valid song code", ShadowToast.getTextOfLatestToast());
        ((EditText) fresh.findViewById(R.id.code_entry)).setText("30");
        endIcon(fresh.findViewById(R.id.code_entry)).performClick();
        // Code 30 is outside the current "M" results and still opens, so the code lookup is not
        // limited to the rows on screen.
        assertPlayerStarted(fresh, 30, root.getAbsolutePath());
    }

    /** The end icon of the TextInputLayout around `field`. */
    private static View endIcon(View field) {
        // Walks up the parents until it finds a TextInputLayout; with none, the walk reaches null
        // and throws.
        View layout = field;
        while (!(layout instanceof TextInputLayout)) {
            layout = (View) layout.getParent();
        }
        return layout.findViewById(com.google.android.material.R.id.text_input_end_icon);
    }

    private void installRecognizer() {
        // The service entry is given the RecognitionService intent filter, which is what
        // SpeechRecognizer.isRecognitionAvailable looks for.
        ComponentName service = new ComponentName("com.example.voice", "com.example.voice.Recognizer");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("android.speech.RecognitionService"));
    }

    @Test
    public void voiceSearchPutsTheRecognisedTextInTheSearchField() {
        installRecognizer();
        SongListActivity list = open(SongListActivity.class);

        endIcon(list.findViewById(R.id.search_entry)).performClick();
        // A start within 500 ms of an earlier session's end is posted that much later.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        // The screen's recognizer is asked for a free-form language model.
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM,
                shadowOf(recognizer).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("blue moon")));
        // The recognised text is put into the search field, which then filters like typed text
        // does.
        shadowOf(recognizer).triggerOnResults(results);

        assertEquals("blue moon", ((EditText) list.findViewById(R.id.search_entry)).getText().toString());
        waitForStatus(list, "1 of 3 songs loaded");
    }

    @Test
    public void voiceSearchNeedsTheMicrophoneAndARecognizer() {
        ActivityController<SongListActivity> controller = Robolectric.buildActivity(SongListActivity.class,
                new Intent(app, SongListActivity.class).putExtra("mgok_path", root.getAbsolutePath())).setup();
        SongListActivity list = controller.get();
        KeyEvent search = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH);

        // With no recognizer the search key is still consumed, a toast is shown and no recognizer
        // is made.
        assertTrue(list.dispatchKeyEvent(search));
        assertEquals("Voice search not available on this device", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        installRecognizer();
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // With RECORD_AUDIO denied, the screen asks for it with request code 1002 and does not
        // start listening yet.
        list.dispatchKeyEvent(search);
        assertEquals(1002, shadowOf(list).getLastRequestedPermission().requestCode);
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A granted result for code 1002 starts the recognizer once the posted start has run.
        list.onRequestPermissionsResult(1002, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {0});
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertTrue(shadowOf(recognizer).getLastRecognizerIntent() != null);

        // Tearing the screen down also destroys its recognizer.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(recognizer).isDestroyed());
    }

    @Test
    public void settingsButtonOpensSettingsWithThePath() {
        // All four screens have the settings button and pass their folder path on.
        for (Class<? extends Activity> screen : Arrays.asList(SongListActivity.class, ArtistListActivity.class,
                NewSongsActivity.class, FavoriteSongsActivity.class)) {
            Activity activity = open(screen);
            activity.findViewById(R.id.settings_fab).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(root.getAbsolutePath(), started.getStringExtra("mgok_path"));
        }
    }
}
