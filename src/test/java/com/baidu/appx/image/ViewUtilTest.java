/*
 * Checks that ViewUtil.isGif accepts a stream that starts with a GIF header and leaves that stream
 * at its start, so a reader that runs afterwards still gets all six header bytes.
 */
package com.baidu.appx.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ViewUtilTest {

    @Test
    public void theGifCheckLeavesTheHeaderForTheGifReader() throws Exception {
        InputStream in = new BufferedInputStream(
                new ByteArrayInputStream("GIF89a;".getBytes(StandardCharsets.US_ASCII)));

        assertTrue(ViewUtil.isGif(in));

        byte[] header = new byte[6];
        assertEquals(6, in.read(header));
        assertEquals("GIF89a", new String(header, StandardCharsets.US_ASCII));
    }
}
