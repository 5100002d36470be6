package unnamed;

import android.content.Context;

import com.mivotro.android.database.NativeLib;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the MIDI data of a library song: a zip entry (user songs packed in a .zip), or the slice
 * of its file given by the entry's offset and length (the whole file when the length is 0).
 * Data that is not a plain MIDI file goes through the native library's filter.
 */
public final class ColorMath2 {

    private ColorMath2() {
    }

    public static byte[] readMidiBytes(Context context, CacheEntryMetadata song) throws IOException {
        if (song.file == null) {
            throw new FileNotFoundException("No song data for " + song.request.code);
        }
        byte[] data;
        if (song.etag != null) {
            try (ZipFile zip = new ZipFile(song.file)) {
                ZipEntry entry = zip.getEntry(song.etag);
                if (entry == null) {
                    throw new FileNotFoundException(song.etag + " not found in " + song.file.getName());
                }
                try (InputStream in = zip.getInputStream(entry)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    data = out.toByteArray();
                }
            }
        } else {
            try (RandomAccessFile raf = new RandomAccessFile(song.file, "r")) {
                long offset = song.contentLength;
                long length = song.length;
                // A slice running past the end of the file is cut at the end.
                if (length <= 0 || offset + length > raf.length()) {
                    length = raf.length() - offset;
                }
                data = new byte[(int) Math.max(0, length)];
                raf.seek(offset);
                raf.readFully(data);
            }
        }
        if (data.length >= 4 && "MThd".equals(new String(data, 0, 4, StandardCharsets.ISO_8859_1))) {
            return data;
        }
        return NativeLib.processMidiData(data, false);
    }
}
