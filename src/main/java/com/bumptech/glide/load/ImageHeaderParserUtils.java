/*
 * Finds an image's orientation or format type by asking a list of ImageHeaderParser instances in
 * order and returning the first definite answer. Each public overload adapts one input kind (a
 * rewindable file descriptor, an InputStream or a ByteBuffer) into a callback, and the two private
 * apply loops run that callback over the parsers. Streams are marked once and reset after every
 * parser so each parser reads from the same starting byte. File descriptors get a new buffered
 * stream per parser instead.
 */
package com.bumptech.glide.load;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import unnamed.ByteArrayPool;

public final class ImageHeaderParserUtils {

  /**
   * Adapts one input source to a single parser's orientation query, so applyOrientationParsers can
   * loop without knowing the source kind.
   */
  private interface OrientationCallback {
    int apply(ImageHeaderParser parser) throws IOException;
  }

  /**
   * Type counterpart of OrientationCallback, consumed by applyTypeParsers.
   */
  private interface TypeCallback {
    ImageHeaderParser.ImageType apply(ImageHeaderParser parser) throws IOException;
  }

  /**
   * Opens a fresh buffered stream on the rewound descriptor for each parser, so no parser sees
   * bytes consumed by the one before. The finally block closes that stream and rewinds again,
   * leaving the descriptor at its start for the next parser and for the caller after the loop. A
   * close failure is swallowed so it cannot replace the parser's result or exception.
   */
  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  public static int getOrientation(
      @NonNull List<ImageHeaderParser> parsers, @NonNull final ParcelFileDescriptorRewinder rewinder,
      @NonNull final ByteArrayPool byteArrayPool) throws IOException {
    return applyOrientationParsers(parsers, new OrientationCallback() {
      @Override
      public int apply(ImageHeaderParser parser) throws IOException {
        RecyclableBufferedInputStream bufferedInputStream = null;
        try {
          bufferedInputStream =
                  new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()),
                          byteArrayPool);
          return parser.getOrientation(bufferedInputStream, byteArrayPool);
        } finally {
          if (bufferedInputStream != null) {
            try {
              bufferedInputStream.close();
            } catch (IOException e) {
              // Ignored.
            }
          }
          rewinder.rewindAndGet();
        }
      }
    });
  }

  public static int getOrientation(
      @NonNull List<ImageHeaderParser> parsers, @Nullable final InputStream is,
      @NonNull final ByteArrayPool byteArrayPool) throws IOException {
    // A null stream gives -1 without consulting any parser, the same value as "no parser knew".
    if (is == null) {
      return -1;
    }

    // Only a stream without mark support is wrapped; a stream that supports marks is used
    // directly, so its own position is what gets marked and restored. The limit of 5242880 bytes
    // is 5 × 1024 × 1024.
    final InputStream toUse = is.markSupported() ? is :
        new RecyclableBufferedInputStream(is, byteArrayPool);
    // 5 MB read limit
    toUse.mark(5242880);

    return applyOrientationParsers(parsers, new OrientationCallback() {
      @Override
      public int apply(ImageHeaderParser parser) throws IOException {
        // The reset sits in finally, so the stream returns to the mark even when a parser throws;
        // the exception then propagates and ends the loop.
        try {
          return parser.getOrientation(toUse, byteArrayPool);
        } finally {
          // Reset the stream so that the next parser reads from the start.
          toUse.reset();
        }
      }
    });
  }

  public static int getOrientation(
      @NonNull List<ImageHeaderParser> parsers, @Nullable final ByteBuffer byteBuffer,
      @NonNull final ByteArrayPool byteArrayPool) throws IOException {
    if (byteBuffer == null) {
      return -1;
    }

    // Every parser receives the same ByteBuffer instance, and nothing here rewinds it between
    // parsers.
    return applyOrientationParsers(parsers, new OrientationCallback() {
      @Override
      public int apply(ImageHeaderParser parser) throws IOException {
        return parser.getOrientation(byteBuffer, byteArrayPool);
      }
    });
  }

  /**
   * Parsers are asked in list order, and the first result other than -1 wins, so earlier parsers
   * take priority. An empty list, or every parser answering -1, gives -1. An IOException from any
   * parser aborts the loop instead of moving on to the next one. Example: answers -1, 6, 3 return
   * 6, and the third parser is never called.
   */
  private static int applyOrientationParsers(
      @NonNull List<ImageHeaderParser> parsers,
      OrientationCallback callback) throws IOException {
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      int result = callback.apply(parser);
      if (result != -1){
        return result;
      }
    }
    return -1;
  }

  /**
   * Same per-parser open, close and rewind cycle as the descriptor orientation overload, but
   * asking for the image type. Here the pool only backs the buffered stream, because the stream
   * form of getType takes no pool.
   */
  @NonNull
  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  public static ImageHeaderParser.ImageType getType(
      @NonNull List<ImageHeaderParser> parsers,
      @NonNull final ParcelFileDescriptorRewinder rewinder,
      @NonNull final ByteArrayPool byteArrayPool) throws IOException {
    return applyTypeParsers(parsers, new TypeCallback() {
      @Override
      public ImageHeaderParser.ImageType apply(ImageHeaderParser parser) throws IOException {
        RecyclableBufferedInputStream bufferedInputStream = null;
        try {
          bufferedInputStream =
                  new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()),
                          byteArrayPool);
          return parser.getType(bufferedInputStream);
        } finally {
          if (bufferedInputStream != null) {
            try {
              bufferedInputStream.close();
            } catch (IOException e) {
              // Ignored.
            }
          }
          rewinder.rewindAndGet();
        }
      }
    });
  }

  @NonNull
  public static ImageHeaderParser.ImageType getType(
      @NonNull List<ImageHeaderParser> parsers,
      @Nullable final InputStream is,
      @NonNull final ByteArrayPool byteArrayPool) throws IOException {
    // A null stream yields UNKNOWN, the type counterpart of -1.
    if (is == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    final InputStream toUse = is.markSupported() ? is :
        new RecyclableBufferedInputStream(is, byteArrayPool);
    // 5 MB read limit
    toUse.mark(5242880);

    return applyTypeParsers(parsers, new TypeCallback() {
      @Override
      public ImageHeaderParser.ImageType apply(ImageHeaderParser parser) throws IOException {
        try {
          return parser.getType(toUse);
        } finally {
          // Reset the stream so that the next parser reads from the start.
          toUse.reset();
        }
      }
    });
  }

  /**
   * Unlike the other overloads this one takes no ByteArrayPool, since neither buffering nor the
   * parser call needs it.
   */
  @NonNull
  public static ImageHeaderParser.ImageType getType(
      @NonNull List<ImageHeaderParser> parsers,
      @Nullable final ByteBuffer byteBuffer) throws IOException {
    if (byteBuffer == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    return applyTypeParsers(parsers, new TypeCallback() {
      @Override
      public ImageHeaderParser.ImageType apply(ImageHeaderParser parser) throws IOException {
        return parser.getType(byteBuffer);
      }
    });
  }

  /**
   * The first parser returning anything but UNKNOWN wins. An empty list, or UNKNOWN from all
   * parsers, falls through to UNKNOWN, which keeps the non-null return.
   */
  @NonNull
  private static ImageHeaderParser.ImageType applyTypeParsers(List<ImageHeaderParser> imageHeaderParsers,
      TypeCallback callback) throws IOException {
    for (int i = 0, size = imageHeaderParsers.size(); i < size; i++) {
      ImageHeaderParser parser = imageHeaderParsers.get(i);
      ImageHeaderParser.ImageType type = callback.apply(parser);
      if (type != ImageHeaderParser.ImageType.UNKNOWN) {
        return type;
      }
    }
    return ImageHeaderParser.ImageType.UNKNOWN;
  }
}
