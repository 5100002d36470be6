/*
 * Builds a diagnostic screen that shows device, memory, storage, audio library, engine and
 * preference values in labelled rows. It also lists the asset folders found on storage and builds
 * a list of experimental settings. onCreate finds the views, creates the BassMidiEngine, titles
 * each section header, fills the rows and the settings list, and wires two test playback buttons.
 * onResume refills the rows each time the activity comes back to the front. Every row is written
 * through bindRow or bindStatusRow, which skip any row or sub-view the layout lacks. onDestroy
 * stops the engine's test channels and then releases the engine.
 */
package com.mivotro.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSMIDI;
import com.un4seen.bass.BASS_FX;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.AssetDirectories;
import unnamed.AssetDirectory;
import unnamed.AudioPrefs;
import unnamed.BassMidiEngine;
import unnamed.ClickDispatcher;
import unnamed.DiagnosticSettingAction;
import unnamed.ExperimentalSetting;
import unnamed.GenericAction;
import unnamed.PlaybackButtonListener;
import unnamed.SettingSwitchListener;

public class DiagnosticActivity extends Activity {
    public static final int NONE = 0;

    public TextView statusDirectoryView;
    public TextView playbackStatusView;
    public LinearLayout experimentalContainer;
    
    /**
     * Created once in onCreate. onDestroy treats a stream handle of 0 as no channel, stops only
     * nonzero handles, and then calls releaseAll.
     */
    public BassMidiEngine audioEngine;

    /**
     * Converts BASS version int to a readable string.
     * Example: 0x02041800 -> "2.4.24.0"
     */
    public static String formatVersion(int version) {
        // Each shift moves one byte to the bottom, and the 0xFF mask drops everything above it.
        // Without the mask, a top byte of 0x80 or more would sign-extend under >>, so 0x80000000
        // >> 24 would give -128 instead of 128.
        int v1 = (version >> 24) & 0xFF;
        int v2 = (version >> 16) & 0xFF;
        int v3 = (version >> 8) & 0xFF;
        int v4 = version & 0xFF;
        return String.format(Locale.US, "%d.%d.%d.%d", v1, v2, v3, v4);
    }

    /**
     * Helper to set header titles safely.
     */
    public static void setHeaderTitle(View headerParent, String title) {
        // A null parent or a header layout without R.id.header_title is skipped silently, so a
        // missing header never stops onCreate.
        if (headerParent == null) return;
        TextView titleView = headerParent.findViewById(R.id.header_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below. Otherwise those lookups
        // return null, and btnPlayMidi.setOnClickListener would throw.
        setContentView(R.layout.activity_diagnostic); 
        
        setTitle("Diagnostic Mode");
        // getActionBar returns null when the activity's theme has no action bar, so the icon and
        // logo setup is skipped in that case.
        android.app.ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setIcon(R.drawable.placeholder);
            ab.setLogo(R.drawable.placeholder);
            ab.setDisplayUseLogoEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        statusDirectoryView = findViewById(R.id.status_directory);
        playbackStatusView = findViewById(R.id.playback_status);
        experimentalContainer = findViewById(R.id.container_experimental_settings);
        Button btnPlayMidi = findViewById(R.id.btn_play_midi);
        Button btnPlayMp3 = findViewById(R.id.btn_play_mp3);

        // Each button listener below receives this activity, and onDestroy reads the engine's
        // stream handles through this field.
        audioEngine = new BassMidiEngine(this);
        
        setHeaderTitle(findViewById(R.id.header_system), "Device & System");
        setHeaderTitle(findViewById(R.id.header_libraries), "Library Versions");
        setHeaderTitle(findViewById(R.id.header_engine), "Engine Status");
        setHeaderTitle(findViewById(R.id.header_params), "Audio Parameters");
        setHeaderTitle(findViewById(R.id.header_storage), "Storage Scan");
        setHeaderTitle(findViewById(R.id.header_test), "Test Playback");
        setHeaderTitle(findViewById(R.id.header_experimental), "Experimental Features");

        // onResume runs after onCreate and calls populateDiagnostics again, so on first start the
        // rows are filled twice. Both passes overwrite the same views.
        populateDiagnostics();
        buildExperimentalSettings();

        // The two buttons get separate listeners that differ only in the int: 0 for the MIDI
        // button and 1 for the MP3 button.
        btnPlayMidi.setOnClickListener(new PlaybackButtonListener(this, 0));
        btnPlayMp3.setOnClickListener(new PlaybackButtonListener(this, 1));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stop both test channels before releasing the engine
        if (audioEngine != null) {
            // The channels are stopped before releaseAll below, and a zero handle is skipped
            // rather than passed to BASS.
            if (audioEngine.mp3Stream != 0) BASS.BASS_ChannelStop(audioEngine.mp3Stream);
            if (audioEngine.midiStream != 0) BASS.BASS_ChannelStop(audioEngine.midiStream);
        }
        
        // The status text is cleared whether or not an engine exists.
        playbackStatusView.setText("");
        
        if (audioEngine != null) {
            audioEngine.releaseAll();
        }
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        // Re-reading everything here means preferences, storage and engine state are current each
        // time the screen is shown again.
        populateDiagnostics();
    }
    
    public final void populateDiagnostics() {
        bindRow("Android Version", R.id.row_android_version, Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
        bindRow("Device Info", R.id.row_device_info, Build.MANUFACTURER + " " + Build.MODEL + " [" + Build.DEVICE + "]");
        
        // getMemoryInfo fills mi in place. If the activity service is unavailable, the memory row
        // keeps whatever the layout holds.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (manager != null) {
            manager.getMemoryInfo(mi);
            bindRow("Memory (RAM)", R.id.row_memory_info, Formatter.formatFileSize(this, mi.totalMem) + " (Available: " + Formatter.formatFileSize(this, mi.availMem) + ")");
        }

        StringBuilder storageBuilder = new StringBuilder();
        StorageManager storageManager = (StorageManager) getSystemService(STORAGE_SERVICE);
        ArrayList<File> internalStorages = AssetDirectories.storageRoots(this, storageManager);
        // Each storage root adds one line in the form "label: total (free free)". StatFs throws
        // for a path it cannot stat, and such a root is left out without any message.
        for (File storage : internalStorages) {
            try {
                StatFs stat = new StatFs(storage.getPath());
                long total = stat.getTotalBytes();
                long free = stat.getAvailableBytes();
                storageBuilder.append(AssetDirectories.volumeLabel(this, storageManager, storage))
                 .append(": ")
                  .append(Formatter.formatFileSize(this, total))
                    .append(" (")
                   .append(Formatter.formatFileSize(this, free))
                    .append(" free)\n");
            } catch (Exception ignored) {}
        }
        // trim removes the last line's trailing newline. If no root succeeded, the row shows an
        // empty string.
        bindRow("Storage", R.id.row_storage_info, storageBuilder.toString().trim());

        // Engine/Library status
        bindRow("BASS Core", R.id.row_bass_version, formatVersion(BASS.BASS_GetVersion()));
        bindRow("BASSmidi Plugin", R.id.row_bassmidi_version, formatVersion(BASSMIDI.BASS_MIDI_GetVersion()));
        bindRow("BASS_FX Plugin", R.id.row_bassfx_version, formatVersion(BASS_FX.BASS_FX_GetVersion()));
        
        // Engine statuses
        boolean isMidiActive = BassMidiEngine.bassInitialized || BASS.BASS_GetCPU() >= 0; 
        // The row shows green ACTIVE when the static bassInitialized flag is set or BASS_GetCPU
        // returns zero or more; otherwise it shows red INACTIVE.
        bindStatusRow("MIDI Engine Status", R.id.row_midi_status, isMidiActive ? "ACTIVE" : "INACTIVE", isMidiActive ? Color.GREEN : Color.RED);
        
        // The FX row is ACTIVE whenever BASS_FX reports any nonzero version.
        boolean isFxActive = BASS_FX.BASS_FX_GetVersion() != 0;
        bindStatusRow("Effects Status", R.id.row_fx_status, isFxActive ? "ACTIVE" : "INACTIVE", isFxActive ? Color.GREEN : Color.RED);
        
        SharedPreferences prefs = getSharedPreferences("mivotro_settings", MODE_PRIVATE);
        String sf2Path = prefs.getString("selected_sf2_path", null);
        // The row is PRESENT only when a path is stored under selected_sf2_path and a file exists
        // there at this moment. With no stored value, getString returns null and the row reads NOT
        // FOUND.
        boolean hasSf2 = sf2Path != null && new File(sf2Path).exists();
        // Only the file's name, not its full path, is shown in the value.
        bindStatusRow("Soundfont (.sf2)", R.id.row_sf2_status, hasSf2 ? "PRESENT (" + new File(sf2Path).getName() + ")" : "NOT FOUND", hasSf2 ? Color.GREEN : Color.RED);

        // Parameters read from AudioPrefs
        bindRow("Polyphony (Voices)", R.id.row_param_polyphony, String.valueOf(AudioPrefs.getMidiPolyphony(this)));
        
        // The sample rate is kept in "audio_settings", not "mivotro_settings"; 44100 is shown when
        // none is stored.
        int sr = getSharedPreferences("audio_settings", MODE_PRIVATE).getInt("audio_sample_rate", 44100);
        bindRow("Sample Rate", R.id.row_param_samplerate, sr + " Hz");
        
        // The stored level indexes this array. For example, 2 gives "Medium". A negative value or
        // one of 5 or more, such as 7, falls through to "Default".
        String[] opts = {"Off", "Low", "Medium", "High", "Default"};
        int chorusVal = AudioPrefs.getMidiChorus(this);
        bindRow("Chorus Level", R.id.row_param_chorus, (chorusVal >= 0 && chorusVal < opts.length) ? opts[chorusVal] : "Default");
        int reverbVal = AudioPrefs.getMidiReverb(this);
        bindRow("Reverb Level", R.id.row_param_reverb, (reverbVal >= 0 && reverbVal < opts.length) ? opts[reverbVal] : "Default");
        
        // Load asset dir path
        StringBuilder dirBuilder = new StringBuilder();
        ArrayList<AssetDirectory> roots = AssetDirectories.findAll(this);
        // An empty result shows a red notice. Otherwise each root adds a white line such as "-
        // label: /absolute/path".
        boolean isFolderFound = !roots.isEmpty();
        if (!isFolderFound) {
            dirBuilder.append("No 'MivoTro' folder found.");
        } else {
            for (AssetDirectory root : roots) {
                dirBuilder.append("- ").append(root.label).append(": ").append(root.root.getAbsolutePath()).append("\n");
            }
        }
        statusDirectoryView.setText(dirBuilder.toString());
        statusDirectoryView.setTextColor(isFolderFound ? Color.WHITE : Color.RED);
    }

    /**
     * The label and value views are looked up inside the row view. A missing row, label or value
     * is skipped, so a layout lacking a row id never throws here.
     */
    public final void bindRow(String labelStr, int viewId, String valueStr) {
        View row = findViewById(viewId);
        if (row == null) return;
        TextView label = row.findViewById(R.id.row_title);
        TextView value = row.findViewById(R.id.row_value);
        if (label != null) label.setText(labelStr);
        if (value != null) value.setText(valueStr);
    }

    /**
     * This works like bindRow, but it also colours the value text. The colour is applied only when
     * the value view exists.
     */
    public final void bindStatusRow(String labelStr, int viewId, String valueStr, int color) {
        View row = findViewById(viewId);
        if (row == null) return;
        TextView label = row.findViewById(R.id.row_title);
        TextView value = row.findViewById(R.id.row_value);
        if (label != null) label.setText(labelStr);
        if (value != null) {
            value.setText(valueStr);
            value.setTextColor(color);
        }
    }

    /**
     * Builds the experimental settings rows; only the first two carry a switch.
     */
    public final void buildExperimentalSettings() {
        // The order in which settings are added is the order the rows appear on screen.
        ArrayList<ExperimentalSetting> settings = new ArrayList<>();
        
        boolean isAllowed = AudioPrefs.isStreamSyncAllowed(this);
        // The title text captures the Enabled or Disabled state at build time. Here
        // buildExperimentalSettings runs only from onCreate, so the title is not refreshed on
        // resume.
        settings.add(new ExperimentalSetting("What does this switch do? (" + (isAllowed ? "Enabled" : "Disabled") + ")", isAllowed, true, new DiagnosticSettingAction(this, 0)));
        
        settings.add(new ExperimentalSetting("Chorus Mode (MP3 + MIDI)", AudioPrefs.isExperimentalChorusMp3(this), true, new DiagnosticSettingAction(this, 1)));
        
        // Entries without a switch
        settings.add(new ExperimentalSetting("Stardenburdenhardenbart", false, false, new GenericAction(15)));
        settings.add(new ExperimentalSetting("6 7", false, false, new DiagnosticSettingAction(this, 2)));
        settings.add(new ExperimentalSetting("Domain Expansion", false, false, new DiagnosticSettingAction(this, 3)));
        // The sample rate comes from the same "audio_settings" key and 44100 default that the
        // Sample Rate row uses.
        settings.add(new ExperimentalSetting("Set Sample Rate (" + getSharedPreferences("audio_settings", MODE_PRIVATE).getInt("audio_sample_rate", 44100) + " Hz)", false, false, new DiagnosticSettingAction(this, 4)));
        settings.add(new ExperimentalSetting("Mary Grace Piattos", false, false, new DiagnosticSettingAction(this, 5)));

        // When the layout has no container, the list is built but nothing is shown.
        if (experimentalContainer == null) return;

        // Clearing first keeps a repeated call from stacking a second copy of every row.
        experimentalContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);

        for (ExperimentalSetting setting : settings) {
            // Passing the container with attachToRoot false gives the item the container's layout
            // params without adding it yet; addView at the end of the loop adds it.
            View item = inflater.inflate(R.layout.item_diagnostic_experimental, experimentalContainer, false);
            TextView title = item.findViewById(R.id.setting_title);
            Switch toggle = item.findViewById(R.id.setting_switch);

            title.setText(setting.title);

            if (setting.hasSwitch) {
                toggle.setVisibility(View.VISIBLE);
                // The checked state is set before the listener is attached, so this initial
                // setChecked does not notify SettingSwitchListener.
                toggle.setChecked(setting.checked);

                toggle.setOnCheckedChangeListener(new SettingSwitchListener(1, setting));

                item.setOnClickListener(new ClickDispatcher(7, toggle));
            } else {
                // Rows without a switch hide the toggle entirely, and their row click receives the
                // setting itself instead of the toggle.
                toggle.setVisibility(View.GONE);
                item.setOnClickListener(new ClickDispatcher(8, setting));
            }

            experimentalContainer.addView(item);
        }
    }
}
