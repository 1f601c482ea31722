/*
 * Exercises Compressor end to end under Robolectric with generated noisy PNGs, checking the
 * listener's event order, where output files land, the sizes that CompressEngine's pixel and
 * quality rules produce, pass-through cases and error reporting. Each test builds its Compressor
 * through small(), whose tiny limits make a 300 x 200 picture big enough to be scaled and too big
 * for maxSize at full quality. Runs started by compress() are awaited through Recorder's latch,
 * while get, getFiles and getString return their results directly.
 */
package com.raltedor.compress.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.raltedor.compress.core.bean.CompressorBean;
import com.raltedor.compress.core.exception.CompressException;
import com.raltedor.compress.core.exception.CompressExceptionType;
import com.raltedor.compress.core.impl.SimpleCompressListener;
import com.raltedor.compress.core.listener.DialogListener;
import com.raltedor.compress.core.utils.CachePathUtils;
import com.raltedor.compress.core.utils.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CompressorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /** A PNG of random pixels, which no encoder shrinks much. */
    private File picture(String name, int width, int height) throws IOException {
        // Seeding from the name gives the same pixels for a given name on every run, and different
        // pixels for different names.
        Random random = new Random(name.hashCode());
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Keeps alpha at full and fills the 24 colour bits at random, so the picture is opaque
            // noise.
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        File file = new File(tmp.getRoot(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Limits for every test: the longer side is scaled to 100 px, a picture whose shorter side is
     * at most 50 or whose longer side is at most 100 keeps its size, and maxSize is 10 KB.
     */
    private Compressor.Builder small(Object... files) {
        return Compressor.with(context).load(Arrays.asList(files))
                .maxPixel(100).unCompressMinPixel(50).unCompressNormalPixel(100).maxSize(10 * 1024);
    }

    /**
     * Reads only the header, so outWidth and outHeight give the stored size without decoding
     * pixels.
     */
    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /** Records the callbacks of a background compress() and counts down when the batch ends. */
    private static class Recorder extends SimpleCompressListener implements DialogListener {
        /**
         * Counted down only in the success callback, which every background run here is expected
         * to reach.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Synchronized because the callbacks of compress() run on another thread while the test
         * thread reads the list.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        List<CompressorBean> photos;

        @Override
        public void onCompressStart() {
            events.add("start");
        }

        @Override
        public void onCompressSuccessful(List<CompressorBean> photos) {
            this.photos = photos;
            events.add("successful");
            done.countDown();
        }

        @Override
        public void show() {
            events.add("show");
        }

        @Override
        public void dismiss() {
            events.add("dismiss");
        }

        void await() throws InterruptedException {
            // Fails after 30 seconds instead of hanging if the batch never reports success.
            assertTrue(done.await(30, TimeUnit.SECONDS));
        }
    }

    @Test
    public void compressInBackground() throws Exception {
        // This folder does not exist yet, so output landing in it shows the directory is created
        // on demand.
        File targetDir = new File(tmp.getRoot(), "out");
        Recorder recorder = new Recorder();
        small(picture("a", 300, 200), picture("b", 200, 300)).targetDir(targetDir.getPath())
                .setCompressListener(recorder).showCompressDialog(recorder).compress();
        recorder.await();
        // The dialog is shown after start and dismissed before the final success callback.
        assertEquals(Arrays.asList("start", "show", "dismiss", "successful"), recorder.events);
        assertEquals(2, recorder.photos.size());
        for (CompressorBean photo : recorder.photos) {
            assertTrue(photo.isCompressed());
            assertEquals(targetDir, new File(photo.getCompressPath()).getParentFile());
        }

        // A missing file in the batch still lets it finish with the same four events.
        Recorder failing = new Recorder();
        small(picture("c", 300, 200), new File(tmp.getRoot(), "missing.png"))
                .setCompressListener(failing).showCompressDialog(failing).compress();
        failing.await();
        assertEquals(Arrays.asList("start", "show", "dismiss", "successful"), failing.events);
    }

    @Test
    public void compressHandsOnWhatTheFilterRejects() throws Exception {
        File rejected = picture("rejected", 300, 200);
        Recorder recorder = new Recorder();
        // The filter returns false only for the rejected path, which must come back with its
        // original path as its compress path, while the kept picture gets a new file.
        small(picture("kept", 300, 200), rejected).filter(path -> !path.equals(rejected.getPath()))
                .setCompressListener(recorder).showCompressDialog(recorder).compress();
        recorder.await();
        assertEquals(Arrays.asList("start", "show", "dismiss", "successful"), recorder.events);
        for (CompressorBean photo : recorder.photos) {
            boolean isRejected = photo.getOriginalPath().equals(rejected.getPath());
            assertEquals(isRejected, photo.getCompressPath().equals(rejected.getPath()));
        }
    }

    @Test
    public void synchronousCallsReturnTheResults() throws Exception {
        // With no targetDir set, outputs are expected in this compress cache directory.
        File cacheDir = CachePathUtils.getCacheDir(context, Constants.COMPRESS_CACHE);

        List<CompressorBean> photos = small(picture("get", 300, 200)).get();
        assertEquals(1, photos.size());
        assertTrue(photos.get(0).isCompressed());
        assertEquals(cacheDir, new File(photos.get(0).getCompressPath()).getParentFile());

        List<File> files = small(picture("files", 300, 200)).getFiles();
        assertEquals(1, files.size());
        assertEquals(cacheDir, files.get(0).getParentFile());

        List<String> strings = small(picture("string", 300, 200)).getString();
        assertEquals(1, strings.size());
        assertEquals(cacheDir, new File(strings.get(0)).getParentFile());

        Recorder recorder = new Recorder();
        // A synchronous call still drives the listener and the dialog in the same order as
        // compress().
        small(picture("one", 300, 200), picture("two", 300, 200))
                .setCompressListener(recorder).showCompressDialog(recorder).getFiles();
        assertEquals(Arrays.asList("start", "show", "dismiss", "successful"), recorder.events);
        assertEquals(2, recorder.photos.size());
    }

    @Test
    public void pixelCompressScalesOnlyBigPictures() throws Exception {
        // Big: shorter side 200 > 50 and longer 300 > 100, so sample size 2 decodes 150 x 100 and
        // scaling gives 100 x round(66.7) = 67. Small: longer side 90 is at most 100, so it stays
        // 90 wide. Narrow: shorter side 40 is at most 50, so it stays 300 wide.
        List<String> paths = small(picture("big", 300, 200), picture("small", 90, 80), picture("narrow", 300, 40))
                .maxSize(0).getString();
        assertEquals(100, bounds(paths.get(0)).outWidth);
        assertEquals(67, bounds(paths.get(0)).outHeight);
        assertEquals(90, bounds(paths.get(1)).outWidth);
        assertEquals(300, bounds(paths.get(2)).outWidth);

        // With pixel compression off, no picture is scaled whatever its size.
        String unscaled = small(picture("off", 300, 200)).maxSize(0).enablePixelCompress(false).getString().get(0);
        assertEquals(300, bounds(unscaled).outWidth);
    }

    @Test
    public void qualityCompressBringsThePictureUnderMaxSize() throws Exception {
        // Only quality compression runs: quality drops from 100 in steps of 5 until the JPEG is at
        // most 10 KB or quality reaches 5.
        File compressed = small(picture("noisy", 300, 200)).enablePixelCompress(false).getFiles().get(0);
        assertTrue(compressed.length() <= 10 * 1024);

        // With both switches off the input path is handed back, so this file is the noisy PNG
        // itself, which is larger than the compressed JPEG.
        File full = small(picture("full", 300, 200)).enablePixelCompress(false)
                .enableQualityCompress(false).getFiles().get(0);
        assertTrue(full.length() > compressed.length());
    }

    @Test
    public void bothCompressionsOffGivesTheOriginal() throws Exception {
        File original = picture("both", 300, 200);
        // When both compressions are off, the engine reports the input path unchanged without
        // decoding it.
        List<String> paths = small(original).enablePixelCompress(false).enableQualityCompress(false).getString();
        assertEquals(Collections.singletonList(original.getPath()), paths);
    }

    @Test
    public void reserveRawDecidesWhetherTheOriginalStays() throws Exception {
        File kept = picture("kept", 300, 200);
        // The original stays by default and is removed only when enableReserveRaw(false) is set.
        small(kept).get();
        assertTrue(kept.exists());

        File deleted = picture("deleted", 300, 200);
        small(deleted).enableReserveRaw(false).get();
        assertFalse(deleted.exists());
    }

    @Test
    public void passThroughsKeepTheirOriginalPath() throws Exception {
        String noisy = picture("noisy", 300, 200).getPath();
        // Three inputs are expected back untouched: a 10 x 10 picture, a bean carrying a network
        // URL and a bean already marked compressed.
        CompressorBean underMaxSize = CompressorBean.create(picture("tiny", 10, 10).getPath());
        CompressorBean net = CompressorBean.create(noisy);
        net.setNetPhotoUrl("http://x/a.jpg");
        CompressorBean done = CompressorBean.with(noisy);
        done.setCompressed(true);
        for (CompressorBean photo : small(underMaxSize, net, done).get()) {
            assertEquals(photo.getOriginalPath(), photo.getCompressPath());
        }
    }

    @Test
    public void errorsAreReported() throws Exception {
        // A Compressor with nothing loaded fails at get() with the PHOTOS_NULL message.
        CompressException empty = assertThrows(CompressException.class, () -> Compressor.with(context).get());
        assertEquals(CompressExceptionType.PHOTOS_NULL.getStringValue(), empty.getMessage());

        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no Bitmap for it
        File notAPicture = tmp.newFile("text.png");
        // The 20 KB of zeros is larger than the 10 KB maxSize.
        Files.write(notAPicture.toPath(), new byte[20 * 1024]);
        List<String> failures = new ArrayList<>();
        small(new File(tmp.getRoot(), "missing.png"), notAPicture).setCompressListener(new SimpleCompressListener() {
            @Override
            public void onCompressFailed(CompressException exception, String... message) {
                failures.add(exception.getMessage() + Arrays.toString(message));
            }
        }).get();
        // Failures arrive in input order: the missing file reports PHOTOS_NULL with no message
        // arguments, the undecodable one reports COMPRESS_FAILED with its path, and get() still
        // returns.
        assertEquals(Arrays.asList(CompressExceptionType.PHOTOS_NULL.getStringValue() + "[]",
                CompressExceptionType.COMPRESS_FAILED.getStringValue() + "[" + notAPicture.getPath() + "]"), failures);

        // load throws at once for an element type it does not accept, here an Integer.
        assertThrows(IllegalArgumentException.class, () -> Compressor.with(context).load(Collections.singletonList(1)));
    }
}
