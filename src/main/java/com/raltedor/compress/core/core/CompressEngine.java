package com.raltedor.compress.core.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.raltedor.compress.core.Compressor;
import com.raltedor.compress.core.exception.CompressException;
import com.raltedor.compress.core.exception.CompressExceptionType;
import com.raltedor.compress.core.listener.CompressSingleListener;
import com.raltedor.compress.core.utils.CachePathUtils;
import com.raltedor.compress.core.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compresses one image on the calling thread with the Compressor's settings and calls exactly one
 * of the listener's methods before it returns. It keeps no per-image state, so several pool
 * threads may use it at once.
 */
public class CompressEngine {
    private final Context context;
    private final Compressor compressor;

    public CompressEngine(Context context, Compressor compressor) {
        this.context = context;
        this.compressor = compressor;
    }

    /**
     * Returns only through the listener: exactly one of success or failure is called on every
     * path, and a failure leaves the original file in place.
     */
    public void compress(String imagePath, CompressSingleListener listener) {
        //尺寸压缩和质量压缩都关闭时，直接返回原图
        if (!compressor.isEnablePixelCompress() && !compressor.isEnableQualityCompress()) {
            listener.onCompressSuccessful(imagePath);
            return;
        }
        Bitmap bitmap = decode(imagePath);
        if (bitmap == null) {
            listener.onCompressFailed(new CompressException(CompressExceptionType.BITMAP_NULL), imagePath);
            return;
        }
        File output = new File(getTargetDir(), CachePathUtils.getCompressCacheFile());
        try (FileOutputStream out = new FileOutputStream(output)) {
            encode(bitmap).writeTo(out);
        } catch (IOException e) {
            listener.onCompressFailed(new CompressException(CompressExceptionType.SAVE_FAILED), imagePath);
            return;
        } finally {
            // Runs after both the write and the failed write, so the bitmap is released even when
            // the method returns from the catch.
            bitmap.recycle();
        }
        // Deletes the original only after the output is fully written, so a failed save never
        // loses the picture.
        if (!compressor.isEnableReserveRaw()) {
            CachePathUtils.delete(imagePath);
        }
        listener.onCompressSuccessful(output.getAbsolutePath());
    }

    /**
     * Pixel compression: a picture whose shorter side is at most unCompressMinPixel, or whose
     * longer side is at most unCompressNormalPixel, keeps its size; any other is sampled down by a
     * power of two and then scaled so that its longer side is maxPixel.
     */
    private Bitmap decode(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int longer = Math.max(width, height);
        int maxPixel = compressor.getMaxPixel();
        boolean scale = compressor.isEnablePixelCompress()
                && Math.min(width, height) > compressor.getUnCompressMinPixel()
                && longer > compressor.getUnCompressNormalPixel();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while the halved longer side stays at least maxPixel, so the
        // scale below only shrinks. Example: longer 300, maxPixel 100 stops at 2, decoding 150
        // pixels.
        while (scale && longer / (options.inSampleSize * 2) >= maxPixel) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (!scale || bitmap == null) {
            return bitmap;
        }
        // Sizes come from the original bounds, not the sampled bitmap, so the aspect ratio holds:
        // 300x200 with maxPixel 100 gives 100x67.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round((float) width * maxPixel / longer),
                Math.round((float) height * maxPixel / longer), true);
        // createScaledBitmap may return its input when the size is unchanged; recycling it then
        // would return a recycled bitmap.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Quality compression: JPEG from quality 100 down by 5 while larger than maxSize and above 5.
     */
    private ByteArrayOutputStream encode(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        // Lowest quality tried is 5; above maxSize there, those bytes are still returned. Quality
        // off means one encode at 100.
        while (compressor.isEnableQualityCompress() && stream.size() > compressor.getMaxSize() && quality > 5) {
            // Without the reset each encode would append to the previous bytes.
            stream.reset();
            quality -= 5;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
        return stream;
    }

    /**
     * 未设置targetDir时使用压缩缓存目录，并回写到Compressor
     */
    private File getTargetDir() {
        if (TextUtils.isEmpty(compressor.getTargetDir())) {
            // Writing back makes later calls on the same Compressor reuse this directory.
            compressor.setTargetDir(CachePathUtils.getCacheDir(context, Constants.COMPRESS_CACHE).getAbsolutePath());
        }
        File targetDir = new File(compressor.getTargetDir());
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        return targetDir;
    }
}
