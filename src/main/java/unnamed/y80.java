/*
 * Reads a local file as a bounded byte source. b opens the file at the URI's path with
 * RandomAccessFile, seeks to dataSpec.f and works out how many bytes to deliver. p reads no
 * further than that count, and close releases the file. Every failure is raised as a
 * StreamException with a numeric code.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Objects;

public final class y80 extends fe {

    public Uri uri;

    public RandomAccessFile file;

    public long bytesRemaining;
    public boolean opened;

    public y80(boolean isNetwork) {
        super(isNetwork);
    }

    @Override
    public final long b(nu dataSpec) throws StreamException {
        uri = dataSpec.a;

        t();

        final RandomAccessFile file;
        try {
            // A URI with no path makes requireNonNull throw, and the RuntimeException handler
            // below maps that to code 2000.
            file = new RandomAccessFile(Objects.requireNonNull(uri.getPath()), /* mode= */ "r");
        } catch (FileNotFoundException e) {
            // A missing file whose URI has a query or fragment gets code 1004 with a hint.
            // Otherwise the code is 2006 when, on SDK 21 or later, the cause is a permission
            // error, and 2005 in every other case.
            if (!TextUtils.isEmpty(uri.getQuery()) || !TextUtils.isEmpty(uri.getFragment())) {
                throw new StreamException(
                        1004, String.format("uri has query and/or fragment, which are not supported. Did you call Uri.parse() on a string containing '?' or '#'? Use Uri.fromFile(new File(path)) to avoid this. path=%s,query=%s,fragment=%s", uri.getPath(), uri.getQuery(), uri.getFragment()), e);
            }

            int errorCode = (MathUtil.sdkInt < 21 || !ErrnoHelper.isPermissionError(e.getCause())) ? 2005 : 2006;
            throw new StreamException(errorCode, e);
        } catch (SecurityException e) {
            throw new StreamException(2006, e);
        } catch (RuntimeException e) {
            throw new StreamException(2000, e);
        }
        this.file = file;

        final long skipped;
        try {
            file.seek(dataSpec.f);
            final long dataLength = dataSpec.g;
            // A length of -1 means read to the end: a 1000-byte file opened at position 200 gives
            // 800. A position past the end gives a negative count, which is rejected below with
            // code 2008.
            skipped = dataLength != -1 ? dataLength : (file.length() - dataSpec.f);
            bytesRemaining = skipped;
        } catch (IOException e) {
            throw new StreamException(2000, e);
        }

        if (skipped < 0) {
            throw new StreamException(2008, null, null);
        }

        opened = true;
        u(dataSpec);

        return bytesRemaining;
    }

    @Override
    public final int p(byte[] target, int offset, int length) throws StreamException {
        // A zero-length request returns 0 even at the end. Each read is capped at bytesRemaining,
        // so it never goes past the requested range.
        if (length == 0) return 0;
        if (bytesRemaining == 0) return -1;

        int bytesRead;
        try {
            bytesRead = file.read(target, offset, (int) Math.min(bytesRemaining, length));
        } catch (IOException e) {
            throw new StreamException(2000, e);
        }

        if (bytesRead > 0) {
            bytesRemaining -= bytesRead;
            r(bytesRead);
        }

        return bytesRead;
    }

    @Override
    public final Uri k() {
        return uri;
    }

    @Override
    public final void close() throws StreamException {
        uri = null;
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            throw new StreamException(2000, e);
        } finally {
            // file is cleared even if closing throws. The opened flag makes s() run once per
            // successful open.
            file = null;
            if (opened) {
                opened = false;
                s();
            }
        }
    }
}
