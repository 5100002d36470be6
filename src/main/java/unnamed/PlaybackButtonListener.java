package unnamed;

import android.view.View;

import com.mivotro.android.DiagnosticActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Test playback buttons of the diagnostic screen: kind 0 plays the sample MIDI (assets
 * sample.mid) with the chosen soundfont, kind 1 the sample MP3 (assets sample.mp3), each through
 * the screen's BASS engine, and reports the outcome in the playback status line.
 */
public final class PlaybackButtonListener implements View.OnClickListener {
    public final DiagnosticActivity activity;
    public final int kind;

    public PlaybackButtonListener(DiagnosticActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        BassMidiEngine engine = activity.audioEngine;
        String asset = kind == 0 ? "sample.mid" : "sample.mp3";
        String label = kind == 0 ? "MIDI" : "MP3";
        boolean loaded;
        try {
            byte[] data = readAsset(asset);
            // One test plays at a time.
            if (kind == 0) {
                engine.unloadMp3();
                String sf2Path = activity.getSharedPreferences("mivotro_settings", 0).getString("selected_sf2_path", null);
                if (engine.soundFont == 0 && sf2Path != null && new File(sf2Path).exists()) {
                    engine.loadSoundFont(sf2Path);
                }
                loaded = engine.loadMidi(data, null, null, null, 0);
            } else {
                engine.unloadMidi();
                loaded = engine.loadMp3(data);
            }
        } catch (IOException e) {
            loaded = false;
        }
        if (loaded) {
            engine.play();
            activity.playbackStatusView.setText("Playing " + label + " test (" + asset + ")");
        } else {
            activity.playbackStatusView.setText(label + " test failed to load (" + asset + ")");
        }
    }

    public final byte[] readAsset(String name) throws IOException {
        try (InputStream in = activity.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }
}
