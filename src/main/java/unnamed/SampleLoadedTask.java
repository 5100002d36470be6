package unnamed;

import com.mivotro.android.PlayerActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Special mode: plays the bundled sample song read by PlayerActionTask 12, with its lyrics,
 * through the same UI setup as a library song. kind 0 is the only job.
 */
public final class SampleLoadedTask implements Runnable {
    public final PlayerActivity activity;
    public final ArrayList lyricLines;
    public final ArrayList countdowns;
    public final AssetDirectory directory;
    public final byte[] midiData;
    public final ChordChart chart;
    public final int kind;

    public SampleLoadedTask(PlayerActivity activity, ArrayList lyricLines, ArrayList countdowns, AssetDirectory directory,
                            byte[] midiData, ChordChart chart, int kind) {
        this.activity = activity;
        this.lyricLines = lyricLines;
        this.countdowns = countdowns;
        this.directory = directory;
        this.midiData = midiData;
        this.chart = chart;
        this.kind = kind;
    }

    @Override
    public final void run() {
        PlayerActivity a = activity;
        if (a.isFinishing() || a.isDestroyed()) return;
        BassMidiEngine engine = a.midiEngine != null ? a.midiEngine : new BassMidiEngine(a);
        String soundFontPath = directory != null ? AppUtils.resolveDefaultSf2Path(a, directory) : null;
        if (soundFontPath != null && new File(soundFontPath).exists()) {
            engine.loadSoundFont(soundFontPath);
        }
        if (!engine.loadMidi(midiData, chart.sysexFlags, chart.sysexValues, chart.sysexMessages, chart.formatType)) {
            a.showToast("Audio Engine error, please add Soundfont.");
        }
        // The sample is shown as song 0 with the title and singer from its header tags.
        SongInfo info = new SongInfo();
        info.code = 0;
        info.title = chart.metadata.containsKey("t") ? chart.metadata.get("t") : "Sample";
        String singer = chart.metadata.containsKey("s") ? chart.metadata.get("s") : "";
        CacheEntryMetadata song = new CacheEntryMetadata(info, singer, "", "", null, 0, 0, null, 0, 0, null, "USER");
        new SongReadyTask(a, engine, song, new ArrayList(), lyricLines, countdowns, chart).run();
    }
}
