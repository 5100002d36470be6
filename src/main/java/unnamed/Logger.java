package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The microphone debug log: filesDir/mic_debug.log, with the previous part kept as
 * mic_debug.log.1. Lines are written only while mic_settings/mic_debug is on. Reads and writes
 * lock this class, as does clearing the log in the settings.
 */
public final class Logger {
    // Past this size the file becomes mic_debug.log.1 and a new one is started; it stays under
    // the 256 KB that MivoTroUtil.readTextFile accepts.
    public static final long MAX_BYTES = 200 * 1024;

    public static void log(Context context, String message) {
        if (context == null || !MivoTroUtil.isMicDebugEnabled(context)) {
            return;
        }
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + "  " + message + "\n";
        synchronized (Logger.class) {
            try {
                File file = new File(context.getFilesDir(), "mic_debug.log");
                if (file.length() > MAX_BYTES) {
                    File old = new File(file.getPath() + ".1");
                    old.delete();
                    file.renameTo(old);
                }
                try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                    writer.write(line);
                }
            } catch (Exception e) {
                Log.w("MicDebugLog", "could not write the log", e);
            }
        }
    }

    /**
     * The older part followed by the current one, cut to the last maxChars characters. Empty when
     * there is no log.
     */
    public static String readLog(Context context, int maxChars) {
        StringBuilder text = new StringBuilder();
        synchronized (Logger.class) {
            File file = new File(context.getFilesDir(), "mic_debug.log");
            for (File part : new File[]{new File(file.getPath() + ".1"), file}) {
                if (part.isFile()) {
                    try {
                        text.append(MivoTroUtil.readTextFile(part));
                    } catch (Exception e) {
                        Log.w("MicDebugLog", "could not read " + part, e);
                    }
                }
            }
        }
        return text.length() > maxChars ? text.substring(text.length() - maxChars) : text.toString();
    }
}
