/*
 * Serves several callback interfaces in one class, with the constructor's kind choosing the
 * behaviour of accept, rank and createExtractorConstructor. It also provides a static helper that
 * decodes image bytes into a Bitmap and rotates it according to the EXIF orientation tag. The
 * parser-factory setters return this without storing anything, and consume and flush do nothing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.regex.Pattern;

public final class ExtractorFactory implements ResultSink, IterationCallback,
        Recycler, FlushCallback, CodecRanker, ConstructorSource, ExtractorSetFactory {
    @Override
    public final void accept(Object o) {
        PlayerListener listener = (PlayerListener) o;
        // Kind 12 reports a PlaybackFailure with code 1003 wrapping a TimeoutFailure to the
        // listener; every other kind only calls onStateRefreshed.
        switch (kind) {
            case 12 -> {
                int marker = PlayerEngine.MARKER;
                TimeoutFailure timeout = new TimeoutFailure(1);
                listener.onPlayerError(new PlaybackFailure(2, timeout, 1003));
            }
            default -> listener.onStateRefreshed();
        }
    }

    @Override
    public final void recycle(Object o) {
        ((ReleaseHolder) o).resource.release();
    }

    @Override
    public final ExtractorSetFactory setSubtitleParserFactory(SubtitleParserFactory factory) {
        return this;
    }

    @Override
    public final ExtractorSetFactory setTextTranscodingEnabled(boolean control) {
        return this;
    }

    @Override
    public final void consume(Object o, EventFlags flags) {
        SessionToken token = (SessionToken) o;
    }

    @Override
    public final void flush() {
    }

    /**
     * Decodes only the first inputLength bytes of data. A null result from BitmapFactory becomes
     * an ImageDecodeException that reports both the array length and the input length. EXIF data
     * is then read from the same byte range, and an IOException there is wrapped in the same
     * exception type.
     */
    public static Bitmap decodeOrientedBitmap(int inputLength, byte[] data) throws ImageDecodeException {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, inputLength);
        if (bitmap == null) {
            throw new ImageDecodeException(
                    "Could not decode image data with BitmapFactory. (data.length = "
                            + data.length
                            + ", input length = "
                            + inputLength
                            + ")");
        }

        ExifData exif;
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(data, 0, inputLength)) {
            exif = new ExifData(inputStream);
        } catch (IOException e) {
            throw new ImageDecodeException(e);
        }
        int orientation = exif.getAttributeInt(1, "Orientation");
        int rotationDegrees = 0;
        // EXIF orientation values mapped to a clockwise rotation.
        switch (orientation) {
            case 3, 4 -> rotationDegrees = 180;
            case 5, 8 -> rotationDegrees = 270;
            case 6, 7 -> rotationDegrees = 90;
            default -> {}
        }
        // Rotate the bitmap if orientation is specified.
        if (rotationDegrees != 0) {
            Matrix rotationMatrix = new Matrix();
            rotationMatrix.postRotate(rotationDegrees);
            // The rotation produces a new bitmap covering the full source area; false turns off
            // bilinear filtering, which a right-angle turn does not need.
            bitmap = Bitmap.createBitmap(
                    bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotationMatrix, false);
        }
        return bitmap;
    }

    /**
     * Fixed at construction; selects the branch taken in accept, rank and
     * createExtractorConstructor.
     */
    public final int kind;

    public ExtractorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final int rank(Object a) {
        var codecInfo = (CodecInfo) a;
        switch (kind) {
            default -> {
                Pattern pattern = CodecPatterns.pattern;
                return codecInfo.name.startsWith("OMX.google") ? 1 : 0;
            }
            case 20 -> {
                Pattern pattern = CodecPatterns.pattern;
                String name = codecInfo.name;
                // Kind 20 also scores names starting with "c2.android" as 1. Below SDK 26 the
                // named MTK raw audio decoder gets -1, ranking it under all others.
                if (name.startsWith("OMX.google") || name.startsWith("c2.android")) return 1;

                return Util.sdkInt < 26 && name.equals("OMX.MTK.AUDIO.DECODER.RAW") ? -1 : 0;
            }
        }
    }

    @Override
    public final ContainerExtractor[] createExtractors(Uri uri, Map map) {
        return getExtractors();
    }

    public final ContainerExtractor[] getExtractors() {
        return new ContainerExtractor[] {new BundledExtractor()};
    }

    public final Constructor createExtractorConstructor() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Kind 25 calls the static isAvailable method reflectively; Boolean.TRUE.equals treats a
        // null or false result as unavailable and then yields null. Otherwise it yields the
        // FlacExtractor constructor taking an int. Other kinds yield the no-arg MidiExtractor
        // constructor. Reflection failures propagate to the caller as the declared checked
        // exceptions.
        return switch (kind) {
            case 25 -> {
                int[] order = ExtractorRegistry.EXTRACTOR_ORDER;
                yield Boolean.TRUE.equals(
                        Class.forName("androidx.media3.decoder.flac.FlacLibrary")
                                .getMethod("isAvailable")
                                .invoke(null))
                        ? Class.forName("androidx.media3.decoder.flac.FlacExtractor")
                                .asSubclass(ContainerExtractor.class)
                                .getConstructor(int.class)
                        : null;
            }
            default -> {
                int[] order = ExtractorRegistry.EXTRACTOR_ORDER;
                yield Class.forName("androidx.media3.decoder.midi.MidiExtractor")
                        .asSubclass(ContainerExtractor.class)
                        .getConstructor();
            }
        };
    }
}
