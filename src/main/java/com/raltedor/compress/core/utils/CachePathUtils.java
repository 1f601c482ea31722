/*
 * Builds cache file locations for camera, crop and download images, and names compressed files.
 * Each get*CacheFile method builds a unique name and asks getCacheDir for a cache/<kind> folder,
 * creating that folder on demand. From Android 10 the root is the app's external files directory,
 * or internal files when storage is not mounted; earlier versions use the shared
 * Android/data/<package> path.
 */
package com.raltedor.compress.core.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class CachePathUtils {
    private CachePathUtils() {
    }

    public static File getCacheDir(Context context, String dir) {
        String dirTemp = dir;
        // A null or empty dir falls back to "temp", so the result is never the root folder itself.
        if (TextUtils.isEmpty(dirTemp)) {
            dirTemp = "temp";
        }
        //适应android 10，使用外部私有路径
        String path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = getFileRoot(context) + File.separator + dirTemp;
        } else {
            // Before Android 10, package a.b with dir cache/crop_cache gives <external
            // storage>/Android/data/a.b/cache/crop_cache.
            path = Constants.BASE_CACHE_PATH + context.getPackageName() + File.separator + dirTemp;
        }

        if (!isFolderExist(path)) {
            // A failed mkdirs is only logged; the File is still returned, so a caller can receive
            // a folder that does not exist.
            makeDirs(path);
        }

        return new File(path);
    }


    private static String getFileRoot(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File external = context.getExternalFilesDir(null);
            // getExternalFilesDir can return null even when the storage state reads mounted, hence
            // this check before the internal fallback.
            if (external != null) {
                return external.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }


    private static boolean isFolderExist(String directoryPath) {
        if (TextUtils.isEmpty(directoryPath)) {
            return false;
        }
        File dire = new File(directoryPath);
        return (dire.exists() && dire.isDirectory());
    }

    /**
     * 创建目录
     */
    private static void makeDirs(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File folder = new File(filePath);
        if (!folder.exists() || !folder.isDirectory()) {
            if (!folder.mkdirs()) {
                Log.e(Constants.LOG_TAG, filePath + " make dirs is failed!");
            }
        }
    }

    /**
     * 获取当前本地时间：年月日时分秒
     */
    private static String getYMD_HMS() {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
        return dateFormat.format(new Date());
    }

    private static String getCacheDirName(@NonNull String prefix) {
        return Constants.CACHE + File.separator + prefix;
    }

    public static File getCameraCacheFile(@NonNull Context context) {
        // The name is the prefix, the timestamp, then the UUID with no separator, and .jpg; the
        // UUID keeps names distinct within one second.
        String imgName = Constants.CAMERA_PREFIX + getYMD_HMS() + UUID.randomUUID() + Constants.JPG_SUFFIX;
        File cacheDir = CachePathUtils.getCacheDir(context, getCacheDirName(Constants.CAMERA_CACHE));
        return new File(cacheDir, imgName);
    }

    public static File getCropCacheFile(@NonNull Context context) {
        String imgName = Constants.CROP_PREFIX + getYMD_HMS() + UUID.randomUUID() + Constants.JPG_SUFFIX;
        File cacheDir = CachePathUtils.getCacheDir(context, getCacheDirName(Constants.CROP_CACHE));
        return new File(cacheDir, imgName);
    }

    public static String getCompressCacheFile() {
        // Returns only a file name, with no folder, and creates no directory.
        return Constants.COMPRESS_PREFIX + getYMD_HMS() + UUID.randomUUID() + Constants.JPG_SUFFIX;
    }

    public static File getDownCacheFile(@NonNull Context context) {
        String imgName = Constants.DOWN_PREFIX + getYMD_HMS() + UUID.randomUUID() + Constants.JPG_SUFFIX;
        File cacheDir = CachePathUtils.getCacheDir(context, getCacheDirName(Constants.DOWN_CACHE));
        return new File(cacheDir, imgName);
    }

    public static void delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        // If immediate deletion fails, deletion is deferred to VM exit through deleteOnExit.
        if (!file.delete()) {
            file.deleteOnExit();
        }
    }
}
