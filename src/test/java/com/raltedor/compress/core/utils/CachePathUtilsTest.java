/*
 * Checks where CachePathUtils places its cache files and that delete removes a file. Camera, crop
 * and download files each lie in their own existing folder under CACHE, with their prefix and the
 * JPG suffix. The compress file is only a bare name, which CompressEngine joins with its target
 * directory.
 */
package com.raltedor.compress.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CachePathUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The expected folder is CACHE, a separator, then the cache name for this kind of file.
     */
    private void assertCacheFile(File file, String cache, String prefix) {
        assertEquals(CachePathUtils.getCacheDir(context, Constants.CACHE + File.separator + cache), file.getParentFile());
        assertTrue(file.getParentFile().isDirectory());
        assertTrue(file.getName().startsWith(prefix));
        assertTrue(file.getName().endsWith(Constants.JPG_SUFFIX));
    }

    @Test
    public void cacheFilesLieInTheirOwnFolders() {
        assertCacheFile(CachePathUtils.getCameraCacheFile(context), Constants.CAMERA_CACHE, Constants.CAMERA_PREFIX);
        assertCacheFile(CachePathUtils.getCropCacheFile(context), Constants.CROP_CACHE, Constants.CROP_PREFIX);
        assertCacheFile(CachePathUtils.getDownCacheFile(context), Constants.DOWN_CACHE, Constants.DOWN_PREFIX);

        String compress = CachePathUtils.getCompressCacheFile();
        // A bare name equals its own File name; any directory part would make them differ.
        assertEquals(compress, new File(compress).getName());
        assertTrue(compress.startsWith(Constants.COMPRESS_PREFIX));
        assertTrue(compress.endsWith(Constants.JPG_SUFFIX));
    }

    @Test
    public void deleteRemovesTheFile() throws Exception {
        // Created in the system temp directory, so delete is shown to work outside the cache
        // folders too.
        File file = File.createTempFile("delete", Constants.JPG_SUFFIX);
        CachePathUtils.delete(file.getPath());
        assertFalse(file.exists());
    }
}
