/*
 * Checks that Glide's ImageHeaderParserUtils asks its parsers in list order and keeps the first
 * answer that is not unknown, for streams and byte buffers. GIVES_UP reads eight bytes and then
 * reports nothing, and the stream does not support mark, so the second parser only finds the JPEG
 * and its orientation if the utilities give it the stream from its start again. With GIVES_UP as
 * the only parser, each call must return the unknown results.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageHeaderParserUtilsTest {
    /** A JPEG start with an EXIF segment holding orientation 6 (rotate 90). */
    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 34,
            'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 1, 18, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0,
            0, 0, 0, 0, (byte) 0xFF, (byte) 0xD9};

    /** Reads some of the data, then gives up, as a parser for another format does. */
    private static final ImageHeaderParser GIVES_UP = new ImageHeaderParser() {
        // Consuming eight bytes makes the stream's position wrong for any later parser unless the
        // utilities rewind it.
        public ImageType getType(InputStream is) throws IOException {
            is.read(new byte[8]);
            return ImageType.UNKNOWN;
        }

        public ImageType getType(ByteBuffer buffer) {
            return ImageType.UNKNOWN;
        }

        public int getOrientation(InputStream is, ArrayPool pool) throws IOException {
            is.read(new byte[8]);
            // Minus one is the unknown orientation, so the utilities go on to the next parser.
            return -1;
        }

        public int getOrientation(ByteBuffer buffer, ArrayPool pool) {
            return -1;
        }
    };

    /** A stream without mark support, as a content stream is. */
    private static InputStream stream() {
        // A new stream for each call, since every call reads and consumes it.
        return new FilterInputStream(new ByteArrayInputStream(JPEG)) {
            @Override
            public boolean markSupported() {
                return false;
            }
        };
    }

    @Test
    public void findsOrientationAndTypeWithTheFirstParserThatKnows() throws IOException {
        // The array pool supplies the byte buffers that the utilities and parsers use while
        // reading streams.
        ArrayPool pool = new LruArrayPool();
        List<ImageHeaderParser> parsers = Arrays.asList(GIVES_UP, new DefaultImageHeaderParser());
        assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, stream(), pool));
        assertEquals(ImageHeaderParser.ImageType.JPEG, ImageHeaderParserUtils.getType(parsers, stream(), pool));
        assertEquals(ImageHeaderParser.ImageType.JPEG, ImageHeaderParserUtils.getType(parsers, ByteBuffer.wrap(JPEG)));

        List<ImageHeaderParser> none = Arrays.asList(GIVES_UP);
        // With only GIVES_UP, the stream call returns the unknown orientation and both type calls
        // return UNKNOWN.
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(none, stream(), pool));
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN, ImageHeaderParserUtils.getType(none, stream(), pool));
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN, ImageHeaderParserUtils.getType(none, ByteBuffer.wrap(JPEG)));
    }
}
