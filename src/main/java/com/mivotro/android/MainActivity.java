/*
 * Builds a vertical screen in code with a title and a fixed-height LyricView2, then reads
 * sample.mid from assets, parses it into a ChordChart and turns its chords into lyric lines using
 * the chart's resolution and optional "lan" metadata. When lines exist it records a start time and
 * posts a BitmapTarget task to the main-thread handler. Otherwise, or when reading or parsing
 * throws, it shows a long toast instead.
 */
package com.mivotro.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.BitmapTarget;
import unnamed.ChordChart;
import unnamed.LyricLineParser;
import unnamed.LyricView2;
import unnamed.MidiChordParser;

public class MainActivity extends Activity {
    public LyricView2 lyricView;
    public ArrayList lyricLines;
    public int currentLine = 0;
    public long startTime = 0;
    public final Handler handler = new Handler(Looper.getMainLooper());

    // Reads sample.mid from the app assets into a byte array
    public final byte[] readMidiBytes() throws IOException {
        // Reads in 4096-byte chunks until read returns -1, so a 10000-byte asset arrives as 4096,
        // 4096 and 1808 bytes; try-with-resources closes the stream even when a read throws.
        try (InputStream is = getAssets().open("sample.mid")) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = is.read(chunk)) != -1) buf.write(chunk, 0, n);
            return buf.toByteArray();
        }
    }

    @Override
    public final void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // Build the UI without any external resource dependency
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setKeepScreenOn(true);

        TextView banner = new TextView(this);
        banner.setText("MivoTro - Lyric Demo");
        banner.setTextSize(18f);
        banner.setPadding(24, 24, 24, 24);
        root.addView(banner);

        lyricView = new LyricView2(this);
        lyricView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 300));
        root.addView(lyricView);

        setContentView(root);

        if (lyricView != null) {
            lyricView.pickRandomAccent();
        }

        // Parse the sample MIDI file from assets into lyric lines
        try {
            byte[] fileBytes = readMidiBytes();
            ChordChart chart = MidiChordParser.parseMidi("ISO-8859-1", fileBytes);

            String lang = "";
            // Without a "lan" key the language stays the empty string that is passed to the
            // parser.
            if (chart.metadata.containsKey("lan")) lang = (String) chart.metadata.get("lan");

            lyricLines = LyricLineParser.parseLines(chart.chords, lang, chart.resolution);

            // Post the playback task to the main thread
            if (!lyricLines.isEmpty()) {
                currentLine = 0;
                // elapsedRealtime counts from boot and ignores wall-clock changes, so it gives a
                // stable reference; both fields are reset before the task is posted to the main
                // looper.
                startTime = SystemClock.elapsedRealtime();
                handler.post(new BitmapTarget(16, this));
            } else {
                Toast.makeText(this, "No lyric lines found in sample.mid", Toast.LENGTH_LONG).show();
            }

        } catch (IOException e) {
            Toast.makeText(this, "Place a sample .mid file at app/src/main/assets/sample.mid",
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(this, "Parse error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
