/*
 * Registers the cache file provider under its authority, writes a file to the app's cache folder
 * and reads it back through the content resolver. Other URIs are expected to fail: a name with no
 * file throws `FileNotFoundException`, and a path with two segments throws
 * `IllegalArgumentException`.
 */
package com.qualadex.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The cache file provider of the manifest shares a file of the cache folder, read only.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheFileProviderTest {

    @Test
    public void sharesCachedFileAndRefusesOtherUris() throws Exception {
        Robolectric.setupContentProvider(CacheFileProvider.class, CacheFileProvider.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        // The file name matches the one the share URI names, so the provider finds it.
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "screenshot"))) {
            out.write("shot".getBytes(StandardCharsets.UTF_8));
        }
        ContentResolver resolver = context.getContentResolver();

        try (InputStream in = resolver.openInputStream(Uri.parse("content://" + CacheFileProvider.AUTHORITY + CacheFileProvider.SHARE_SCREENSHOT_NAME))) {
            assertEquals("shot", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(Uri.parse("content://" + CacheFileProvider.AUTHORITY + "/missing")));
        // A path of more than one segment is refused outright rather than looked up.
        assertThrows(IllegalArgumentException.class, () -> resolver.openInputStream(Uri.parse("content://" + CacheFileProvider.AUTHORITY + "/a/b")));
    }
}
