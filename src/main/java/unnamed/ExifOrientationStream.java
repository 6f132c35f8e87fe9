/*
 * Wraps an image stream and emits the source's first two bytes, then the EXIF_HEADER bytes, then
 * the orientation byte, then the rest of the source. bytesRead is the single shared position
 * counter: read(), read(byte[],int,int) and skip all advance it, and its value alone picks which
 * region the next byte comes from. Mark and reset are refused because that counter only moves
 * forward.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 在源流的前两个字节（起始标记）之后插入一个包含指定 EXIF 方向的 APP1 段。
 */
public final class ExifOrientationStream extends FilterInputStream {
  public static final int MARKER_LENGTH = 2;
  public static final byte[] EXIF_HEADER =
      new byte[] {
          (byte) 0xFF, (byte) 0xE1, (byte) 0x00, (byte) 0x1C /*segment length: 28*/,
          'E', 'x', 'i', 'f', (byte) 0x00, (byte) 0x00, 'M', 'M', (byte) 0x00, (byte) 0x00,
          (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x08, (byte) 0x00, (byte) 0x01,
          /*tag: 0x0112 (orientation)*/(byte) 0x01, (byte) 0x12,
          /*format code*/(byte) 0x00, (byte) 0x02,
          /*number of components: 1*/(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01,
          /*padding*/(byte) 0x00
      };

  public static final int EXIF_HEADER_LENGTH = EXIF_HEADER.length;

  /** 方向字节在输出流中的位置 */
  public static final int ORIENTATION_SEGMENT_END = EXIF_HEADER_LENGTH + MARKER_LENGTH;

  public int bytesRead;
  /** 要设置的 EXIF 方向 */
  public final byte orientation;

  public ExifOrientationStream(@NonNull InputStream in, int orientation) {
    super(in);
    // Accepts -1 through 8; the value is then narrowed to a byte and returned as-is at the
    // orientation position.
    if (orientation < -1 || orientation > 8) {
      throw new IllegalArgumentException("Cannot add invalid orientation: " + orientation);
    }
    this.orientation = (byte) orientation;
  }

  @Override public void mark(int readLimit) {
    throw new UnsupportedOperationException();
  }

  @Override public boolean markSupported() {
    return false;
  }

  @Override public void reset() throws IOException {
    throw new UnsupportedOperationException();
  }

  @Override
  public int read() throws IOException {
    final int result;
    // With the 29-byte header, positions 0 and 1 come from the source, 2 to 30 from the header, 31
    // is the orientation, and 32 onward resume the source.
    if (bytesRead < MARKER_LENGTH || bytesRead > ORIENTATION_SEGMENT_END) {
      result = super.read();
    } else if (bytesRead == ORIENTATION_SEGMENT_END) {
      result = orientation;
    } else {
      result = EXIF_HEADER[bytesRead - MARKER_LENGTH] & 0xFF;
    }
    // End of stream leaves the counter unchanged, so later calls stay in the same region.
    if (result != -1) {
      bytesRead++;
    }

    return result;
  }

  @Override
  public long skip(long byteCount) throws IOException {
    long skipped = super.skip(byteCount);
    if (skipped > 0) {
      bytesRead += skipped;
    }
    return skipped;
  }

  @Override
  public int read(@NonNull byte[] buffer, int byteOffset, int byteCount) throws IOException {
    // 多次调用读取时，bytesRead记录着已经输出的字节数
    int read;
    if (bytesRead > ORIENTATION_SEGMENT_END) {
      // 读取源图片数据。super从ExifOrientationStream包装的源图片输入流中读取数据。
      read = super.read(buffer, byteOffset, byteCount);
    } else if (bytesRead == ORIENTATION_SEGMENT_END) {
      buffer[byteOffset] = orientation;
      read = 1;
    } else if (bytesRead < MARKER_LENGTH) {
      // Capping at the remaining marker bytes keeps one call from running past the marker into
      // source bytes that belong after the header. On a fresh stream, read(buf, 0, 100) returns 2,
      // then 29 header bytes, then 1 orientation byte, then source data, so callers must expect
      // short reads.
      read = super.read(buffer, byteOffset, Math.min(MARKER_LENGTH - bytesRead, byteCount));
    } else {
      read = Math.min(ORIENTATION_SEGMENT_END - bytesRead, byteCount);
      System.arraycopy(EXIF_HEADER, bytesRead - MARKER_LENGTH, buffer, byteOffset, read);
    }
    if (read > 0) {
      bytesRead += read;
    }
    return read;
  }
}
