package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.Formatter;

import com.mivotro.android.DiagnosticActivity;
import com.mivotro.android.PlayerActivity;
import com.mivotro.android.database.NativeLib;

import java.io.File;
import java.util.Arrays;

/**
 * Actions of the diagnostic screen's experimental rows, by kind: 0 custom (stream sync) mode,
 * 1 chorus mode for MP3 + MIDI, 2 database report ("6 7"), 3 "Domain Expansion" (a title only:
 * the code gives it no action), 4 sample rate, 5 special player mode ("Mary Grace Piattos", the
 * JANE_ROE_CHIPS mode PlayerActivity reads: a made-up person's name and chips).
 */
public final class DiagnosticSettingAction implements DiagnosticRunner, DialogInterface.OnClickListener, Runnable {
    public static final int[] SAMPLE_RATES = {22050, 32000, 44100, 48000};

    public final DiagnosticActivity activity;
    public final int kind;

    public DiagnosticSettingAction(DiagnosticActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void apply(boolean enabled) {
        switch (kind) {
            case 0: {
                // The native library decides; the token it hands back (null when it refuses) is
                // what AudioPrefs.isStreamSyncAllowed restores the mode from.
                String token = NativeLib.setCustomMode(LicenseManager.getInstance(activity).getDeviceId(), enabled);
                SharedPreferences.Editor editor = activity.getSharedPreferences("audio_settings", 0).edit();
                if (enabled && token != null) {
                    editor.putString("audio_stream_sync_mode", token);
                } else {
                    editor.remove("audio_stream_sync_mode");
                }
                editor.apply();
                // The row title and switch show the state the library ended in.
                activity.buildExperimentalSettings();
                return;
            }
            case 1:
                activity.getSharedPreferences("audio_settings", 0).edit().putBoolean("experimental_chorus_mp3", enabled).apply();
                return;
            case 2:
                new Thread(this).start();
                return;
            case 3:
                return;
            case 4: {
                String[] labels = new String[SAMPLE_RATES.length];
                for (int i = 0; i < SAMPLE_RATES.length; i++) {
                    labels[i] = SAMPLE_RATES[i] + " Hz";
                }
                new AlertDialog.Builder(activity).setTitle("Sample Rate").setItems(labels, this).setNegativeButton("Cancel", null).show();
                return;
            }
            default: {
                Intent intent = new Intent(activity, PlayerActivity.class);
                intent.putExtra("SPECIAL_MODE", "JANE_ROE_CHIPS");
                activity.startActivity(intent);
            }
        }
    }

    /**
     * The chosen sample rate; the MIDI engine uses it from the next song it loads.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.getSharedPreferences("audio_settings", 0).edit().putInt("audio_sample_rate", SAMPLE_RATES[which]).apply();
        activity.buildExperimentalSettings();
        activity.populateDiagnostics();
    }

    /**
     * Database report, off the main thread: each MivoTro folder's index folder and its files. A
     * folder without index files is reported by a toast of its own.
     */
    @Override
    public final void run() {
        StringBuilder report = new StringBuilder();
        for (AssetDirectory root : AssetDirectories.findAll(activity)) {
            File dir = root.getContentDir();
            File[] idx = dir.listFiles(new FileFilterByType(5));
            if (idx == null || idx.length == 0) {
                activity.runOnUiThread(new MessageRunnable(activity, 15, dir));
                continue;
            }
            File[] files = dir.listFiles();
            Arrays.sort(files, new FieldComparator(10));
            report.append(root.label).append(": ").append(dir.getAbsolutePath()).append('\n');
            for (File f : files) {
                report.append("  ").append(f.getName()).append(" (").append(Formatter.formatFileSize(activity, f.length())).append(")\n");
            }
        }
        activity.runOnUiThread(new MessageRunnable(activity, 16, report.toString().trim()));
    }
}
