package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Helpers that ask each header parser in turn and return the first definite answer.
 */
public final class a_2 {
    /**
     * Returns the first orientation other than -1. It also returns -1 when the list is empty or
     * every parser gives up.
     */
    public static int c(
            final List<ImageHeaderParser> parsers, final f_2 orientationParser)
            throws IOException {
        final int parsersSize = parsers.size();
        for (int i = 0; i < parsersSize; i++) {
            ImageHeaderParser parser = parsers.get(i);
            final int orientation = orientationParser.a(parser);
            if (orientation != -1) {
                return orientation;
            }
        }

        return -1;
    }

    /**
     * Same first-match rule for the image type, where UNKNOWN means no parser recognised the data.
     */
    public static ImageHeaderParser.ImageType g(
            final List<ImageHeaderParser> parsers, final g_2 parser) throws IOException {
        final int parsersSize = parsers.size();
        for (int i = 0; i < parsersSize; i++) {
            final ImageHeaderParser.ImageType type = parser.a(parsers.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public static int b(
            final List<ImageHeaderParser> parsers, final InputStream is, final ArrayPool byteArrayPool)
            throws IOException {
        if (is == null) {
            return -1;
        }

        // All parsers read the same stream one after another, so it must support mark and reset.
        // Streams that can't are wrapped in a buffered stream backed by the pool.
        final InputStream toUse = !is.markSupported() ? new RecyclableBufferedInputStream(is, byteArrayPool) : is;
        // The mark limit is 5242880 bytes (5 MiB). If a parser reads past it, reset may fail.
        toUse.mark(5242880);

        return c(
                parsers,
                new f_2() {
                    @Override
                    public int a(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getOrientation(toUse, byteArrayPool);
                        } finally {
                            // Resetting in finally makes the next parser start at the mark even if
                            // this one threw.
                            toUse.reset();
                        }
                    }
                });
    }


    public static int a(
            final List<ImageHeaderParser> parsers,
            final ParcelFileDescriptorRewinder rewinder,
            final ArrayPool byteArrayPool)
            throws IOException {
        return c(
                parsers,
                new f_2() {
                    @Override
                    public int a(ImageHeaderParser parser) throws IOException {
                        InputStream is = null;
                        // A descriptor-backed stream can't be marked, so each parser gets a fresh
                        // stream opened after rewinding the descriptor.
                        try {
                            is =
                                    new RecyclableBufferedInputStream(
                                            new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                            return parser.getOrientation(is, byteArrayPool);
                        } finally {
                            // Close failures are ignored so they can't replace the parser's result
                            // or exception.
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException ignored) {
                                }
                            }
                            // Rewinds again afterwards so the descriptor is back at its start for
                            // the next parser or the caller.
                            rewinder.rewindAndGet();
                        }
                    }
                });
    }

    public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> parsers,
                                                InputStream is, final ArrayPool byteArrayPool)
            throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        is.mark(5242880);

        // The anonymous class can't capture a reassigned local, so it gets this final copy.
        final InputStream forThread = is;

        return g(
                parsers,
                new g_2() {
                    @Override
                    public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getType(forThread);
                        } finally {
                            forThread.reset();
                        }
                    }
                });
    }


    public static ImageHeaderParser.ImageType f(
            List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        return g(
                parsers,
                new g_2() {
                    @Override
                    public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                        return parser.getType(byteBuffer);
                    }
                });
    }

    public static ImageHeaderParser.ImageType d(List<ImageHeaderParser> parsers, ParcelFileDescriptorRewinder descriptorRewinder, ArrayPool byteArrayPool) throws IOException {
        return g(
                parsers,
                new g_2() {
                    @Override
                    public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                        InputStream is = null;
                        try {
                            is =
                                    new RecyclableBufferedInputStream(
                                            new FileInputStream(descriptorRewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                            return parser.getType(is);
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException ignored) {
                                }
                            }
                            descriptorRewinder.rewindAndGet();
                        }
                    }
                });
    }


    public interface f_2 {
        int a(ImageHeaderParser parser) throws IOException;
    }

    public interface g_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
    }
}
