/*
 * Finds an image's orientation or type by running a list of header parsers in order over the same
 * data and returning the first definite answer: -1 means no orientation and UNKNOWN means no type.
 * The data can come from an InputStream, a ByteBuffer or a ParcelFileDescriptorRewinder. Each
 * public method wraps one parser call in a reader that puts the source back at its start in a
 * finally block, so the next parser reads from the beginning. The two Internal methods hold the
 * shared search loops.
 */
package com.bumptech.glide.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class a_2 {
  /**
   * 5242880 = 5 * 1024 * 1024 bytes, the read limit the methods below pass to mark().
   */
  public static final int MARK_READ_LIMIT = 5242880;
  
  /**
   * A null stream returns -1 at once, and no parser is called.
   */
  public static int getOrientation(@NonNull List<ImageHeaderParser> parsers, @Nullable final InputStream is, @NonNull final ArrayPool byteArrayPool) throws IOException {
    if (is == null)
      return -1; 
    InputStream toUse = is;
    // Reset needs mark support, so a stream without it is wrapped in a buffered stream that takes
    // its byte arrays from byteArrayPool.
    if (!toUse.markSupported())
      toUse = new RecyclableBufferedInputStream(is, byteArrayPool); 
    // The mark is set once, before any parser runs, and every reset returns to this point. By the
    // InputStream contract, reset may throw if a parser reads more than MARK_READ_LIMIT bytes past
    // it.
    toUse.mark(MARK_READ_LIMIT);
    // toUse may be reassigned above, so this final copy is what the anonymous reader can capture.
    final InputStream readStream = toUse;
    return getOrientationInternal(parsers, new OrientationReader() {
          @Override
          public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getOrientation(readStream, byteArrayPool);
            } finally {
              // The reset is in finally, so the stream goes back to the mark even when a parser
              // throws. The exception still ends the search.
              readStream.reset();
            } 
          }
        });
  }
  
  public static int getOrientation(@NonNull List<ImageHeaderParser> parsers, @Nullable final ByteBuffer buffer, @NonNull final ArrayPool byteArrayPool) throws IOException {
    if (buffer == null)
      return -1; 
    // A ByteBuffer needs no wrapping; restoring its position after each parser is enough.
    return getOrientationInternal(parsers, new OrientationReader() {
          @Override
          public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getOrientation(buffer, byteArrayPool);
            } finally {
              // The buffer is rewound after each attempt so the next parser, and the caller, see
              // it from its start.
              ByteBufferUtil.rewind(buffer);
            } 
          }
        });
  }
  
  /**
   * Takes the parsers in list order and stops at the first result that isn't -1. For example, with
   * parsers [A, B], where A gives -1 and B gives 6, the result is 6. An empty list returns -1
   * without calling the reader.
   */
  public static int getOrientationInternal(@NonNull List<ImageHeaderParser> parsers, OrientationReader parser) throws IOException {
    int size = parsers.size();
    for (int i = 0; i < size; i++) {
      // Any IOException from a reader passes straight out and skips the parsers after it.
      int orientation = parser.getOrientationAndRewind(parsers.get(i));
      if (orientation != -1)
        return orientation; 
    } 
    return -1;
  }
  
  @NonNull
  public static ImageHeaderParser.ImageType getType(@NonNull List<ImageHeaderParser> parsers, @Nullable final InputStream is, @NonNull final ArrayPool byteArrayPool) throws IOException {
    // A null stream gives UNKNOWN without consulting any parser.
    if (is == null)
      return ImageHeaderParser.ImageType.UNKNOWN; 
    InputStream toUse = is;
    if (!toUse.markSupported())
      toUse = new RecyclableBufferedInputStream(is, byteArrayPool); 
    toUse.mark(MARK_READ_LIMIT);
    final InputStream readStream = toUse;
    return getTypeInternal(parsers, new TypeReader() {
          @Override
          public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
            try {
              // Type detection takes only the stream; unlike getOrientation, no ArrayPool is
              // passed to the parser.
              return parser.getType(readStream);
            } finally {
              readStream.reset();
            } 
          }
        });
  }
  
  @NonNull
  public static ImageHeaderParser.ImageType getType(@NonNull List<ImageHeaderParser> parsers, @Nullable final ByteBuffer buffer) throws IOException {
    if (buffer == null)
      return ImageHeaderParser.ImageType.UNKNOWN; 
    return getTypeInternal(parsers, new TypeReader() {
          @Override
          public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getType(buffer);
            } finally {
              ByteBufferUtil.rewind(buffer);
            } 
          }
        });
  }
  
  /**
   * This is the same search as getOrientationInternal, with UNKNOWN as the "no answer" value.
   */
  @NonNull
  public static ImageHeaderParser.ImageType getTypeInternal(@NonNull List<ImageHeaderParser> parsers, TypeReader parser) throws IOException {
    int size = parsers.size();
    for (int i = 0; i < size; i++) {
      ImageHeaderParser.ImageType type = parser.getTypeAndRewind(parsers.get(i));
      if (type != ImageHeaderParser.ImageType.UNKNOWN)
        return type; 
    } 
    return ImageHeaderParser.ImageType.UNKNOWN;
  }
  
  @RequiresApi(21)
  public static int getOrientation(@NonNull List<ImageHeaderParser> parsers, @NonNull final ParcelFileDescriptorRewinder rewinder, @NonNull final ArrayPool byteArrayPool) throws IOException {
    // Each parser gets a new buffered stream over the descriptor that rewindAndGet returns, so no
    // mark or reset is needed.
    return getOrientationInternal(parsers, new OrientationReader() {
          @Override
          public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
            RecyclableBufferedInputStream inputStream = null;
            try {
              // If rewindAndGet or a constructor throws here, inputStream stays null, and the
              // finally block skips release.
              inputStream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
              return parser.getOrientation(inputStream, byteArrayPool);
            } finally {
              // release hands the buffered stream's array back to byteArrayPool.
              if (inputStream != null)
                inputStream.release(); 
              // The descriptor is rewound again after each attempt so the next parser, or the
              // caller, starts from the beginning.
              rewinder.rewindAndGet();
            } 
          }
        });
  }
  
  @RequiresApi(21)
  @NonNull
  public static ImageHeaderParser.ImageType getType(@NonNull List<ImageHeaderParser> parsers, @NonNull final ParcelFileDescriptorRewinder rewinder, @NonNull final ArrayPool byteArrayPool) throws IOException {
    return getTypeInternal(parsers, new TypeReader() {
          @Override
          public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
            RecyclableBufferedInputStream inputStream = null;
            try {
              // As in getOrientation above, a fresh buffered stream is opened over the rewound
              // descriptor for every parser.
              inputStream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
              return parser.getType(inputStream);
            } finally {
              if (inputStream != null)
                inputStream.release(); 
              rewinder.rewindAndGet();
            } 
          }
        });
  }
  
  /**
   * Applies one parser. A result of -1 makes getOrientationInternal try the next one.
   */
  public interface OrientationReader {
    /**
     * Implementations must leave the source rewound whether or not the parser succeeds.
     */
    int getOrientationAndRewind(ImageHeaderParser parser) throws IOException;
  }
  
  /**
   * Applies one parser. A result of UNKNOWN makes getTypeInternal try the next one.
   */
  public interface TypeReader {
    /**
     * As with OrientationReader, the source must be rewound before this returns.
     */
    ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException;
  }
}
