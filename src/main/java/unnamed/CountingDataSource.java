/*
 * Wraps another DataSource, passes every call through to it, and adds the size of each successful
 * read to bytesRead. The uri field holds the requested URI while open is running, then the URI
 * that the upstream reports.
 */
package unnamed;

import android.net.Uri;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

public final class CountingDataSource implements DataSource {
  public final DataSource upstream;
  public long bytesRead;
  public Uri uri;

  public CountingDataSource(DataSource upstream) {
    this.upstream = Objects.requireNonNull(upstream);
    uri = Uri.EMPTY;
    Collections.emptyMap();
  }

  @Override
  public final void addTransferListener(TransferListener transferListener) {
    Objects.requireNonNull(transferListener);
    upstream.addTransferListener(transferListener);
  }

  @Override
  public final long open(DataSpec dataSpec) throws UnsupportedEncodingException,
      ErrorBaseException, IoFailure {
    // Set before upstream.open so the field shows the requested URI even if opening throws.
    uri = dataSpec.uri;
    Collections.emptyMap();
    long result = upstream.open(dataSpec);
    // After opening, it is replaced by the upstream's URI; requireNonNull throws if the upstream
    // reports none.
    uri = Objects.requireNonNull(upstream.getUri());
    upstream.getResponseHeaders();
    return result;
  }

  @Override
  public final Map getResponseHeaders() {
    return upstream.getResponseHeaders();
  }

  @Override
  public final int read(byte[] buffer, int offset, int length) throws EOFException,
      InterruptedIOException, NetworkErrorException, StatusException,
      SeekFailure, EndOfStreamException, ReadFailure, CloseFailure {
    int n = upstream.read(buffer, offset, length);
    // A result of -1 means end of input and is not counted. For example, reads returning 100 and
    // then -1 leave bytesRead at 100. Nothing resets the count, so it adds up across opens.
    if (n != -1) {
      bytesRead += n;
    }
    return n;
  }

  @Override
  public final Uri getUri() {
    return upstream.getUri();
  }

  @Override
  public final void close() throws NetworkErrorException,
      StatusException, SeekFailure, ReadFailure, CloseFailure {
    upstream.close();
  }
}
