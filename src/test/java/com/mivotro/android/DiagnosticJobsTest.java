/*
 * Robolectric tests that start DiagnosticActivity with an empty intent and check what it shows.
 * Before starting it they seed the "audio_settings" and "mivotro_settings" preferences, shadowed
 * memory and storage figures, and empty files under external storage. The helpers read a row's
 * value text and colour through the row_value view inside each row, and list the children of the
 * experimental-settings container so tests can reach a setting by its position. Action rows are
 * checked through ShadowAlertDialog and the started intents, and playback is checked against the
 * stream handles the screen's audio engine holds.
 */
package com.mivotro.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.un4seen.bass.BASS;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

/** Diagnostic screen, started directly by its intent as the settings long-press does. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticJobsTest {

    /**
     * The application whose preferences and system services the started screen reads, so values
     * written here are what it finds.
     */
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Preferences the screen reads its parameter rows from and the experimental switches write to.
     */
    SharedPreferences audio() {
        return app.getSharedPreferences("audio_settings", Context.MODE_PRIVATE);
    }

    /**
     * Creates missing parent folders and an empty file, truncating any existing one, so its size
     * is 0 bytes.
     */
    static File file(File f) throws Exception {
        f.getParentFile().mkdirs();
        new FileOutputStream(f).close();
        return f;
    }

    /**
     * Each diagnostic row is a view with its own row_value text, so the row is found by id first
     * and its value inside it.
     */
    static String value(DiagnosticActivity screen, int row) {
        return ((TextView) screen.findViewById(row).findViewById(R.id.row_value)).getText().toString();
    }

    static int color(DiagnosticActivity screen, int row) {
        return ((TextView) screen.findViewById(row).findViewById(R.id.row_value)).getCurrentTextColor();
    }

    static String text(DiagnosticActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Children in display order; the tests rely on this order, with index 0 the custom-mode row
     * and 6 the special-mode row.
     */
    static List<View> settingRows(DiagnosticActivity screen) {
        LinearLayout container = screen.findViewById(R.id.container_experimental_settings);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            rows.add(container.getChildAt(i));
        }
        return rows;
    }

    static String title(View settingRow) {
        return ((TextView) settingRow.findViewById(R.id.setting_title)).getText().toString();
    }

    static Switch toggle(View settingRow) {
        return settingRow.findViewById(R.id.setting_switch);
    }

    /**
     * Runs the screen through create, start and resume with an empty intent, the way the settings
     * long-press opens it.
     */
    static ActivityController<DiagnosticActivity> start() {
        return Robolectric.buildActivity(DiagnosticActivity.class, new Intent()).setup();
    }

    // Device, memory, storage per volume, library versions, engine status and parameters,
    // and the MivoTro folders found.
    @Test
    public void rowsShowDeviceLibrariesEngineAndParameters() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File root = new File(storage, "MivoTro");
        root.mkdirs();
        File sf2 = file(new File(root, "sound/piano.sf2"));
        app.getSharedPreferences("mivotro_settings", Context.MODE_PRIVATE).edit()
                .putString("selected_sf2_path", sf2.getAbsolutePath()).apply();
        audio().edit().putInt("midi_polyphony", 256).putInt("audio_sample_rate", 48000)
                .putInt("midi_chorus", 1).putInt("midi_reverb", 9).apply();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Shown as "4.00 GB (Available: 1.00 GB)", so the memory row divides by 1,000,000,000
        // rather than 2^30.
        memory.totalMem = 4_000_000_000L;
        memory.availMem = 1_000_000_000L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The shadow counts 4096-byte blocks, so 1000 blocks are 4,096,000 bytes, shown as 4.10
        // MB, and 250 free blocks 1,024,000 bytes, shown as 1.02 MB.
        ShadowStatFs.registerStats(storage, 1000, 250, 250);
        String files = app.getExternalFilesDirs(null)[0].getAbsolutePath();
        // The second volume's root is the app's external files folder cut off at "/Android/".
        // Stats are registered on that path so the screen lists it, labelled with that folder's
        // name: 2000 blocks give 8.19 MB and 1000 blocks 4.10 MB.
        File second = new File(files.substring(0, files.indexOf("/Android/")));
        ShadowStatFs.registerStats(second, 2000, 1000, 1000);

        DiagnosticActivity screen = start().get();
        assertEquals("15 (API 35)", value(screen, R.id.row_android_version));
        assertEquals("robolectric robolectric [robolectric]", value(screen, R.id.row_device_info));
        assertEquals("4.00 GB (Available: 1.00 GB)", value(screen, R.id.row_memory_info));
        assertEquals("Internal Storage: 4.10 MB (1.02 MB free)\n" + second.getName() + ": 8.19 MB (4.10 MB free)",
                value(screen, R.id.row_storage_info));
        assertEquals("1.0.0.0", value(screen, R.id.row_bass_version));
        assertEquals("1.0.0.0", value(screen, R.id.row_bassmidi_version));
        assertEquals("1.0.0.0", value(screen, R.id.row_bassfx_version));
        assertEquals("ACTIVE", value(screen, R.id.row_midi_status));
        assertEquals("ACTIVE", value(screen, R.id.row_fx_status));
        assertEquals("PRESENT (piano.sf2)", value(screen, R.id.row_sf2_status));
        assertEquals(Color.GREEN, color(screen, R.id.row_sf2_status));
        assertEquals("256", value(screen, R.id.row_param_polyphony));
        assertEquals("48000 Hz", value(screen, R.id.row_param_samplerate));
        // Stored chorus 1 is shown as "Low" and reverb 9 as "Default".
        assertEquals("Low", value(screen, R.id.row_param_chorus));
        assertEquals("Default", value(screen, R.id.row_param_reverb));
        // Only the internal volume has a MivoTro folder, so only one line is listed, in white.
        assertEquals("- Internal Storage: " + root.getAbsolutePath() + "\n", text(screen, R.id.status_directory));
        assertEquals(Color.WHITE, ((TextView) screen.findViewById(R.id.status_directory)).getCurrentTextColor());
    }

    // No MivoTro folder and a soundfont path that no longer exists are shown in red; coming back
    // to the screen picks up the folder and file made meanwhile.
    @Test
    public void missingFolderAndSoundfontShowRedUntilResumeFindsThem() throws Exception {
        // The soundfont path is stored, but no file is created yet, and neither is the MivoTro
        // folder.
        File sf2 = new File(Environment.getExternalStorageDirectory(), "MivoTro/piano.sf2");
        app.getSharedPreferences("mivotro_settings", Context.MODE_PRIVATE).edit()
                .putString("selected_sf2_path", sf2.getAbsolutePath()).apply();
        ActivityController<DiagnosticActivity> controller = start();
        DiagnosticActivity screen = controller.get();
        assertEquals("NOT FOUND", value(screen, R.id.row_sf2_status));
        assertEquals(Color.RED, color(screen, R.id.row_sf2_status));
        assertEquals("No 'MivoTro' folder found.", text(screen, R.id.status_directory));
        assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.status_directory)).getCurrentTextColor());

        file(sf2);
        // Pausing and resuming keeps the same activity and views, so the new text proves the
        // checks are run again on resume.
        controller.pause().resume();
        assertEquals("PRESENT (piano.sf2)", value(screen, R.id.row_sf2_status));
        assertTrue(text(screen, R.id.status_directory).startsWith("- Internal Storage: "));
    }

    // The switches store their settings; the custom-mode switch ends disabled because the
    // native library refuses it.
    @Test
    public void experimentalSwitchesStoreTheirSettings() {
        DiagnosticActivity screen = start().get();
        List<View> rows = settingRows(screen);
        List<String> titles = new ArrayList<>();
        for (View row : rows) {
            titles.add(title(row));
        }
        assertEquals(List.of("What does this switch do? (Disabled)", "Chorus Mode (MP3 + MIDI)",
                "Stardenburdenhardenbart", "6 7", "Domain Expansion", "Set Sample Rate (44100 Hz)",
                "Mary Grace Piattos"), titles);
        // With no stored preference the chorus switch starts on. The crash row is an action, so
        // its switch is hidden.
        assertTrue(toggle(rows.get(1)).isChecked());
        assertEquals(View.GONE, toggle(rows.get(2)).getVisibility());

        // Clicking the whole row, not just the switch, flips the switch and stores the new state.
        rows.get(1).performClick();
        assertFalse(toggle(rows.get(1)).isChecked());
        // The default passed is true, so reading false proves that false was written.
        assertFalse(audio().getBoolean("experimental_chorus_mp3", true));

        rows.get(0).performClick();
        // The rows are looked up again after the click, and the count of 7 shows the refused
        // switch left no extra row.
        View custom = settingRows(screen).get(0);
        assertEquals("What does this switch do? (Disabled)", title(custom));
        assertFalse(toggle(custom).isChecked());
        assertFalse(audio().contains("audio_stream_sync_mode"));
        assertEquals(7, settingRows(screen).size());
    }

    // The sample-rate row asks for a rate, stores it and shows it in its title and the rate row.
    @Test
    public void sampleRateRowStoresChosenRate() {
        DiagnosticActivity screen = start().get();
        // Index 5 is the "Set Sample Rate" row; it opens a list dialog of rates.
        settingRows(screen).get(5).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The fourth choice is 48000 Hz, which replaces the 44100 Hz shown in the row title
        // before.
        assertEquals("48000 Hz", dialog.getListView().getAdapter().getItem(3).toString());
        shadowOf(dialog).clickOnItem(3);
        assertEquals(48000, audio().getInt("audio_sample_rate", 0));
        assertEquals("Set Sample Rate (48000 Hz)", title(settingRows(screen).get(5)));
        assertEquals("48000 Hz", value(screen, R.id.row_param_samplerate));
    }

    // The other action rows: the database report lists the index folder's files, the special
    // mode row opens the player in that mode, and the crash row crashes on purpose.
    @Test
    public void actionRowsReportDatabaseOpenSpecialModeAndCrash() throws Exception {
        File idx = new File(Environment.getExternalStorageDirectory(), "MivoTro/idx/megidx");
        file(idx);
        DiagnosticActivity screen = start().get();
        // The "6 7" row builds the database report, and its dialog may arrive later. The loop
        // sleeps and drains the main looper until it appears, for at most 200 × 20 ms, about 4 s.
        settingRows(screen).get(3).performClick();
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The report names the volume and the index folder, then each file in it with its size;
        // the empty megidx shows as 0 B.
        assertEquals("Internal Storage: " + idx.getParent() + "\n  megidx (0 B)",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        settingRows(screen).get(6).performClick();
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player is opened with SPECIAL_MODE set rather than a path.
        assertEquals("JANE_ROE_CHIPS", player.getStringExtra("SPECIAL_MODE"));

        // The exception escapes performClick, so assertThrows catches it straight from the click.
        RuntimeException crash = assertThrows(RuntimeException.class, () -> settingRows(screen).get(2).performClick());
        assertEquals("Stardenburdenhardenbart! (User triggered crash)", crash.getMessage());
    }

    // The test buttons play the sample MIDI and MP3 through the engine and say so.
    @Test
    public void testButtonsPlaySampleMidiAndMp3() {
        ActivityController<DiagnosticActivity> controller = start();
        DiagnosticActivity screen = controller.get();
        screen.findViewById(R.id.btn_play_midi).performClick();
        assertEquals("Playing MIDI test (sample.mid)", text(screen, R.id.playback_status));
        // midiStream is the handle the engine keeps for the MIDI test; BASS reports it as playing.
        assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(screen.audioEngine.midiStream));
        // Playing it again replaces the stream the engine holds.
        screen.findViewById(R.id.btn_play_midi).performClick();
        assertEquals("Playing MIDI test (sample.mid)", text(screen, R.id.playback_status));

        // Starting the MP3 test releases the MIDI stream, so the engine's midiStream handle goes
        // back to 0.
        screen.findViewById(R.id.btn_play_mp3).performClick();
        assertEquals("Playing MP3 test (sample.mp3)", text(screen, R.id.playback_status));
        assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(screen.audioEngine.mp3Stream));
        assertEquals(0, screen.audioEngine.midiStream);

        // Destroying the screen clears the playback status text.
        controller.destroy();
        assertEquals("", text(screen, R.id.playback_status));
    }
}
