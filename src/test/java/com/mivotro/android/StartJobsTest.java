/*
 * Robolectric tests of app start-up, the splash screen's permission flow and storage scan, the
 * help screen and the lyric demo. Most splash tests call startSplash, which stores the disclaimer
 * choice, grants the permissions and builds the launcher activity. The scan then runs in the
 * background, so tests poll with await or nextActivity, which idle the main looper in 50 ms rounds
 * for up to about 10 s. Song files and the index are written under shadow external storage before
 * the splash screen starts. The lyric test derives the expected line times from the sample MIDI
 * file itself and compares them with the lines the demo activity built.
 */
package com.mivotro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.mivotro.android.remote.RemoteServerService;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Track;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.LyricLine;
import unnamed.LyricWord;
import unnamed.SoundPlayer;
import unnamed.SslHelper;

/** App start, the splash screen and its storage scan, help and the lyric demo. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * The rejected-index message is compared exactly, both as status text and as dialog message,
     * so any change to its wording fails both checks.
     */
    private static final String NOT_OFFICIAL =
            "This songfile is not made by MivoTro. Please download it from the official GitHub repo!";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The scan looks for this folder on shadow external storage, and each test creates it or
     * leaves it out to choose the scan's outcome.
     */
    private final File mivotro = new File(Environment.getExternalStorageDirectory(), "MivoTro");

    @Test
    public void appStartSetsUpQueueSslRemoteServiceAndSounds() {
        // The cast holds only if Robolectric created the app's own Application subclass. The
        // checks that follow cover what its start-up set: the static instance, an empty appModule,
        // the socket factory installed as the HTTPS default, the remote service start and ten
        // loaded sounds.
        KTVAppApplication ktv = (KTVAppApplication) app;
        assertSame(ktv, KTVAppApplication.instance);
        assertTrue(ktv.appModule.isEmpty());
        assertNotNull(SslHelper.socketFactory);
        assertSame(SslHelper.socketFactory, HttpsURLConnection.getDefaultSSLSocketFactory());
        // getNextStartedService removes the recorded start as it reads it, so the later null check
        // sees only what launch itself starts.
        assertEquals(RemoteServerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(10, SoundPlayer.getInstance(app).soundIds.size());

        // With the remote switched off, launch starts nothing.
        app.getSharedPreferences("remote_settings", 0).edit().putBoolean("remote_enabled", false).commit();
        // commit() writes synchronously, so launch already reads remote_enabled as false.
        RemoteServerService.launch(app);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void splashOnASongFolderStoresTheDisclaimerChoiceAndOpensTheMenu() throws Exception {
        SampleFolder.create(mivotro);
        SplashActivity splash = startSplash(false);
        // Because skip_disclaimer was stored false, setup shows the disclaimer. Ticking the box
        // before the positive click is what makes the click store skip_disclaimer, which the last
        // assertion checks.
        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) disclaimer.findViewById(R.id.cb_dont_show_again)).setChecked(true);
        disclaimer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The menu starts only after the background scan finishes, so nextActivity polls for it.
        // The mgok_path extra must carry the absolute path of the folder that was found.
        Intent menu = nextActivity(splash);
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(mivotro.getAbsolutePath(), menu.getStringExtra("mgok_path"));
        assertTrue(splash.isFinishing());
        assertTrue(app.getSharedPreferences("behavior_settings", 0).getBoolean("skip_disclaimer", false));
    }

    // Back from the all-files screen with storage granted, camera and microphone are asked for.
    @Test
    public void allFilesAccessAloneGoesOnToAskForCameraAndMicrophone() {
        ShadowEnvironment.addExternalDir("emulated/0");
        // All files access then follows the permission, which is not yet granted.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // MODE_DEFAULT makes the app-op defer to the permission, so setup sends the user to the
        // all-files settings screen for a result.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        ShadowActivity.IntentForResult allFiles = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", allFiles.intent.getAction());
        // Granting the permission before delivering RESULT_OK acts as the user turning access on.
        // The splash screen must then request camera and microphone, in that order, with request
        // code 1001.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        shadowOf(splash).receiveResult(allFiles.intent, Activity.RESULT_OK, null);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertEquals(List.of(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                List.of(request.requestedPermissions));
    }

    @Test
    public void scanWithoutAMivoTroFolderShowsTheErrorAndTheActions() {
        SplashActivity splash = startSplash(true);
        // No folder was written, so the background scan fails. await polls until the status
        // appears, then the full message, line break included, is checked.
        await(() -> splash.statusText.getText().toString().startsWith("Directory not found"));
        assertEquals("Directory not found. Please check if the MivoTro folder\n"
                + "is exists on Internal Storage, SD card or USB drive.", splash.statusText.getText().toString());
        assertEquals(View.VISIBLE, splash.actionsLayout.getVisibility());
        // skip_disclaimer is stored true, so no dialog at all may have been shown in this test.
        assertNull("a stored skip shows no disclaimer", ShadowDialog.getLatestDialog());
    }

    @Test
    public void scanBuildsTheUserContentListFromSongFiles() throws Exception {
        File songs = new File(mivotro, "songs");
        songs.mkdirs();
        // "01 - Hello - Tester.mid" must yield title Hello and singer Tester. "Lonely.mid" has no
        // dashes, so its singer must fall back to Unknown.
        SampleFolder.writeSong(new File(songs, "01 - Hello - Tester.mid"));
        SampleFolder.writeSong(new File(songs, "Lonely.mid"));
        SplashActivity splash = startSplash(true);
        assertEquals(MenuActivity.class.getName(), nextActivity(splash).getComponent().getClassName());

        // The scan writes user_content.json into the folder before it starts the menu, so the file
        // can be read as soon as nextActivity returns.
        JSONArray list = new JSONArray(new String(Files.readAllBytes(new File(mivotro, "user_content.json").toPath()),
                StandardCharsets.UTF_8));
        // The entries are compared as sets because the JSON order follows the scan's file order,
        // which the test does not fix. For the same reason codes 1 and 2 are checked only as a
        // set.
        Set<String> entries = new HashSet<>();
        Set<Integer> codes = new HashSet<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject song = list.getJSONObject(i);
            codes.add(song.getInt("code"));
            entries.add(song.getString("title") + "|" + song.getString("singer") + "|" + song.getString("ext") + "|"
                    + new File(song.getString("path")).getName());
        }
        assertEquals(Set.of(1, 2), codes);
        assertEquals(Set.of("Hello|Tester|mid|01 - Hello - Tester.mid", "Lonely|Unknown|mid|Lonely.mid"), entries);
    }

    @Test
    public void aRefusedIndexMarksTheLibraryCorrupted() throws Exception {
        // With the index as the only content, the scan must refuse it, show NOT_OFFICIAL as the
        // status and show the action buttons.
        File idx = writeTinyIndex();
        SplashActivity empty = startSplash(true);
        await(() -> empty.statusText.getText().toString().equals(NOT_OFFICIAL));
        assertEquals(View.VISIBLE, empty.actionsLayout.getVisibility());

        // With a user song as well, the warning shows and its OK opens the menu.
        idx.setLastModified(System.currentTimeMillis() - 60_000);
        new File(mivotro, "songs").mkdirs();
        SampleFolder.writeSong(new File(mivotro, "songs/Hello - Tester.mid"));
        SplashActivity withSongs = startSplash(true);
        // The warning appears only after the background scan, so await polls for it. Until OK is
        // clicked, no activity may start, which the next assertions check.
        await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(NOT_OFFICIAL, ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(withSongs).getNextStartedActivity());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling once runs any work the OK click posted, before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent menu = shadowOf(withSongs).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(mivotro.getAbsolutePath(), menu.getStringExtra("mgok_path"));
        assertTrue(withSongs.isFinishing());
    }

    @Test
    public void splashActionButtonsOpenSettingsAndHelp() {
        SplashActivity splash = startSplash(true);
        // The action buttons appear only after the scan fails, as it does here with no folder, so
        // the test waits for them before clicking.
        await(() -> splash.actionsLayout.getVisibility() == View.VISIBLE);
        splash.settingsButton.performClick();
        // getNextStartedActivity removes each intent it returns, so the second check sees only the
        // help start.
        assertEquals(SettingsActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        splash.helpButton.performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpUpButtonFinishes() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        Toolbar toolbar = help.findViewById(R.id.toolbar);
        // The toolbar's up button is found by type among the toolbar's children, not by id. Each
        // ImageButton child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(help.isFinishing());
    }

    @Test
    public void lyricDemoTimesItsLinesFromTheTempoMap() throws Exception {
        // Expected lines from sample.mid read by javax.sound.midi: a line starts at its first
        // syllable and ends at the next syllable, at most one beat after its last one.
        Sequence sequence = MidiSystem.getSequence(app.getAssets().open("sample.mid"));
        // Set-tempo data (0x51) is microseconds per quarter note in three big-endian bytes.
        // Dividing by 1000 and by the resolution in ticks per quarter gives ms per tick: 500000 µs
        // at 480 ticks is 500 / 480 ≈ 1.042 ms. Only the last tempo event read is kept.
        double msPerTick = 0;
        List<long[]> syllables = new ArrayList<>(); // tick, starts a line (1/0)
        for (Track track : sequence.getTracks()) {
            for (int i = 0; i < track.size(); i++) {
                MidiEvent event = track.get(i);
                if (event.getMessage() instanceof MetaMessage) {
                    MetaMessage meta = (MetaMessage) event.getMessage();
                    byte[] d = meta.getData();
                    if (meta.getType() == 0x51) {
                        msPerTick = (((d[0] & 0xFF) << 16) | ((d[1] & 0xFF) << 8) | (d[2] & 0xFF)) / 1000.0 / sequence.getResolution();
                    } else if (meta.getType() == 0x05 && d[0] != '@') {
                        syllables.add(new long[] {event.getTick(), d[0] == '/' || d[0] == '\\' ? 1 : 0});
                    }
                }
            }
        }
        List<double[]> expected = new ArrayList<>();
        // Example at resolution 480: a line whose last syllable sits at tick 1000 ends at 1480
        // when the next syllable comes later, or at 1300 when the next line starts at tick 1300.
        // Syllables before the first line start belong to no line.
        for (int i = 0; i < syllables.size(); i++) {
            if (syllables.get(i)[1] == 1) {
                int last = i;
                while (last + 1 < syllables.size() && syllables.get(last + 1)[1] == 0) last++;
                long end = syllables.get(last)[0] + sequence.getResolution();
                if (last + 1 < syllables.size()) end = Math.min(end, syllables.get(last + 1)[0]);
                expected.add(new double[] {syllables.get(i)[0] * msPerTick, end * msPerTick});
            }
        }

        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<LyricLine> lines = demo.lyricLines;
        assertEquals(4, lines.size());
        // Each expected line is compared with the line at the same index, within 0.5 ms, so both
        // lists must keep the file's order.
        for (int i = 0; i < expected.size(); i++) {
            assertEquals("start of line " + i, expected.get(i)[0], lines.get(i).startMs, 0.5);
            assertEquals("end of line " + i, expected.get(i)[1], lines.get(i).endMs, 0.5);
        }
        StringBuilder first = new StringBuilder();
        // Word texts are joined with no separator, so the spaces in the expected sentence must
        // come from the words themselves.
        for (LyricWord word : lines.get(0).words) first.append(word.text);
        assertEquals("Twinkle twinkle little star", first.toString());
        assertEquals("@m", lines.get(0).tag);
        assertEquals("@c", lines.get(2).tag);

        // The ticker moves on to the second line once its start time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) lines.get(1).startMs + 40));
        assertEquals(1, demo.currentLine);
    }

    /** Grants the permissions and starts the launcher activity, with the disclaimer skipped or not. */
    private SplashActivity startSplash(boolean skipDisclaimer) {
        // commit() writes synchronously, so the splash screen reads the choice during setup(). The
        // external dir and the permissions are set first for the same reason.
        app.getSharedPreferences("behavior_settings", 0).edit().putBoolean("skip_disclaimer", skipDisclaimer).commit();
        ShadowEnvironment.addExternalDir("emulated/0");
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /** MivoTro/idx/test.shubidx (the tiny index of area-start.md section 5) and its container. */
    private File writeTinyIndex() throws Exception {
        File idx = new File(mivotro, "idx/test.shubidx");
        idx.getParentFile().mkdirs();
        String records = "07 09 00 00 55 54 46 2D 38 | 04 08 01 00 00 50 6F 70 | 05 0B 00 00 00 54 65 73 74 65 72"
                + " | 01 11 01 00 01 00 00 00 00 00 00 00 48 65 6C 6C 6F | 09 00 01 00";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(new byte[0x38]);
        bytes.write(new byte[] {0x40, 0, 0, 0, 0, 0, 0, 0});
        // The '|' marks only group the record bytes; they are turned into spaces, and each
        // remaining hex pair is written as one byte after the zero-filled bytes and the fixed
        // eight bytes above.
        for (String b : records.replace("|", " ").trim().split("\\s+")) bytes.write(Integer.parseInt(b, 16));
        Files.write(idx.toPath(), bytes.toByteArray());
        File blob = new File(idx.getParentFile(), "test.shubblob");
        // The container holds a song file that setLength pads to 2048 bytes.
        SampleFolder.writeSong(blob);
        try (RandomAccessFile padded = new RandomAccessFile(blob, "rw")) {
            padded.setLength(2048);
        }
        return idx;
    }

    static Intent nextActivity(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one-element array keeps it
        // from the successful call for the caller.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Idles the main looper until the condition holds, for at most 10 s of background work. */
    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Interruption becomes a test failure, so callers need no throws clause.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met within 10 s");
    }
}
