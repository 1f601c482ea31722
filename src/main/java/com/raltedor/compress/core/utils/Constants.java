/*
 * Shared constants: two integer codes, the pre-Android-10 base cache path, cache folder names,
 * file name prefixes and suffix, and the log tag.
 */
package com.raltedor.compress.core.utils;

import android.os.Environment;

public class Constants {
    public final static int CAMERA_CODE = 1001;
    public final static int ALBUM_CODE = 1002;

    /**
     * Evaluated once at class load from the external storage directory; CachePathUtils appends the
     * package name to it.
     */
    public final static String BASE_CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/";

    public static final String CACHE = "cache";

    public static final String CAMERA_CACHE = "camera_cache";
    public static final String CAMERA_PREFIX = "camera_";
    public static final String JPG_SUFFIX = ".jpg";

    public static final String CROP_CACHE = "crop_cache";
    public static final String CROP_PREFIX = "crop_";

    public static final String DOWN_CACHE = "down_cache";
    public static final String DOWN_PREFIX = "down_";

    public static final String COMPRESS_CACHE = "compress_cache";
    public static final String COMPRESS_PREFIX = "compress_";

    public static final String LOG_TAG = "compressor >>> ";
}
