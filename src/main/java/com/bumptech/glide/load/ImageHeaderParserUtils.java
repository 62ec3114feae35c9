/*
 * Asks a list of image header parsers, in order, for a picture's orientation or type and returns
 * the first definite answer, with -1 or UNKNOWN meaning that no parser knew. Each public overload
 * adapts one source, an InputStream, a ByteBuffer or a ParcelFileDescriptorRewinder, into an
 * OrientationReader or TypeReader. The shared loops in getOrientationInternal and getTypeInternal
 * then call that reader once per parser. Between parsers a stream source is reset to its mark and
 * a descriptor source is rewound, so each parser starts reading at the header.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class ImageHeaderParserUtils {
    /**
     * An empty parser list, or a list in which every parser returns -1, yields -1.
     */
    public static int getOrientationInternal(
            final List<ImageHeaderParser> parsers, final OrientationReader orientationParser)
            throws IOException {
        final int parsersSize = parsers.size();
        for (int i = 0; i < parsersSize; i++) {
            ImageHeaderParser parser = parsers.get(i);
            final int orientation = orientationParser.getOrientation(parser);
            if (orientation != -1) {
                return orientation;
            }
        }

        return -1;
    }

    /**
     * The first parser to report anything other than UNKNOWN wins, so the order of the list sets
     * the priority.
     */
    public static ImageHeaderParser.ImageType getTypeInternal(
            final List<ImageHeaderParser> parsers, final TypeReader parser) throws IOException {
        final int parsersSize = parsers.size();
        for (int i = 0; i < parsersSize; i++) {
            final ImageHeaderParser.ImageType type = parser.getType(parsers.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public static int getOrientation(
            final List<ImageHeaderParser> parsers, final InputStream is, final ArrayPool byteArrayPool)
            throws IOException {
        if (is == null) {
            return -1;
        }

        // A stream without mark support is wrapped so that it can be reset. The mark limit is
        // 5242880 bytes, which is 5 × 1024 × 1024. A parser that reads further than that before
        // the reset can make the reset fail with an IOException.
        final InputStream toUse = !is.markSupported() ? new RecyclableBufferedInputStream(is, byteArrayPool) : is;
        toUse.mark(5242880);

        return getOrientationInternal(
                parsers,
                new OrientationReader() {
                    @Override
                    public int getOrientation(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getOrientation(toUse, byteArrayPool);
                        } finally {
                            // The reset sits in finally so that the next parser starts at the mark
                            // even when this parser threw.
                            toUse.reset();
                        }
                    }
                });
    }


    public static int getOrientation(
            final List<ImageHeaderParser> parsers,
            final ParcelFileDescriptorRewinder rewinder,
            final ArrayPool byteArrayPool)
            throws IOException {
        return getOrientationInternal(
                parsers,
                new OrientationReader() {
                    @Override
                    public int getOrientation(ImageHeaderParser parser) throws IOException {
                        // Each parser gets a fresh buffered stream over a descriptor that has just
                        // been rewound.
                        InputStream is = null;
                        try {
                            is =
                                    new RecyclableBufferedInputStream(
                                            new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                            return parser.getOrientation(is, byteArrayPool);
                        } finally {
                            if (is != null) {
                                try {
                                    // A failure to close is swallowed so that it cannot replace
                                    // the parser's result or exception.
                                    is.close();
                                } catch (IOException ignored) {
                                }
                            }
                            // The descriptor is rewound again afterwards, leaving it at the start
                            // for the next parser and for the caller.
                            rewinder.rewindAndGet();
                        }
                    }
                });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers,
                                                InputStream is, final ArrayPool byteArrayPool)
            throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        is.mark(5242880);

        // The final copy is needed because the anonymous class can only capture an effectively
        // final variable, and is may have been reassigned to the wrapper.
        final InputStream forThread = is;

        return getTypeInternal(
                parsers,
                new TypeReader() {
                    @Override
                    public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getType(forThread);
                        } finally {
                            forThread.reset();
                        }
                    }
                });
    }


    public static ImageHeaderParser.ImageType getType(
            List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        return getTypeInternal(
                parsers,
                new TypeReader() {
                    @Override
                    public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
                        // The same buffer object goes to every parser; nothing in this method
                        // rewinds it between parsers.
                        return parser.getType(byteBuffer);
                    }
                });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, ParcelFileDescriptorRewinder descriptorRewinder, ArrayPool byteArrayPool) throws IOException {
        return getTypeInternal(
                parsers,
                new TypeReader() {
                    @Override
                    public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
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


    public interface OrientationReader {
        int getOrientation(ImageHeaderParser parser) throws IOException;
    }

    public interface TypeReader {
        ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException;
    }
}
