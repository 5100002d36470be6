/*
 * Adapts a media3 DataSource to java.io.InputStream. The source is opened with its DataSpec on the
 * first read, not in the constructor, and it is closed at most once. Every read overload goes
 * through the three-argument read, which returns -1 at end of input.
 */
package unnamed;

import androidx.media3.common.util.Assertions;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;

import java.io.IOException;
import java.io.InputStream;

public final class DataSourceInputStream extends InputStream {

  public final DataSource dataSource;
  public final DataSpec dataSpec;
  public final byte[] singleByteBuffer;

  public boolean opened;
  public boolean closed;

  public DataSourceInputStream(DataSource dataSource, DataSpec dataSpec) {
    this.dataSource = dataSource;
    this.dataSpec = dataSpec;

    singleByteBuffer = new byte[1];
    opened = false;
    closed = false;
  }

  @Override
  public void close() throws IOException {
    if (!closed) {
      dataSource.close();

      closed = true;
    }
  }

  @Override
  public int read() throws IOException {
    byte[] buffer = singleByteBuffer;
    // Masks the byte to 0..255, so a stored 0xFF returns 255 instead of -1, which callers would
    // read as end of stream.
    return read(buffer, 0, buffer.length) != -1 ? buffer[0] & 0xFF : -1;
  }

  @Override
  public int read(byte[] b) throws IOException {
    return read(b, 0, b.length);
  }

  @Override
  public int read(byte[] b, int offset, int length) throws IOException {
    // Reading after close throws IllegalStateException instead of touching the closed source.
    Assertions.checkState(!closed);
    if (!opened) {
      dataSource.open(dataSpec);
      opened = true;
    }
    int read = dataSource.read(b, offset, length);
    return read != -1 ? read : -1;
  }


}
