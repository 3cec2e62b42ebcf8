/*
 * Checks the local asset server end to end and FileTypeDetector directly. A request path is
 * URL-decoded to an asset name, and the asset is served byte for byte with a content type taken
 * from its leading bytes. Detection gives null for content that matches no signature, and cloning
 * copies a whole stream.
 */
package com.elsavo.whitecatrescue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * The local asset server and file type detection.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetServerTest {
    @Test
    public void servesDecodedAssetPathWithTypeFromLeadingBytesOverExtension() throws IOException {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The asset ends in .txt but its type comes back as gif, so the leading bytes win over the
        // extension; %20 has to decode to a space for the asset to be found.
        HttpURLConnection connection = LaunchTest.fetch("signed%20gif.txt");
        assertEquals("application/gif", connection.getContentType());
        try (InputStream body = connection.getInputStream(); InputStream asset = game.getAssets().open("signed gif.txt")) {
            assertArrayEquals(asset.readAllBytes(), body.readAllBytes());
        }
    }

    @Test
    public void detectsTypeBySignatureAndClonesWholeStream() throws IOException {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
        assertEquals(FileType.PNG, FileTypeDetector.getType(new ByteArrayInputStream(png)));
        // HTML has no code in FileType, so text that matches no signature gives null.
        assertNull(FileTypeDetector.getType(new ByteArrayInputStream("<!DOCTYPE html>".getBytes(StandardCharsets.UTF_8))));

        // With 3000 bytes and a nonzero last byte, a clone that stopped after the head or after
        // one buffer fill would fail.
        byte[] large = new byte[3000];
        large[2999] = 7;
        assertArrayEquals(large, FileTypeDetector.cloneInputStream(new ByteArrayInputStream(large)).toByteArray());
    }
}
