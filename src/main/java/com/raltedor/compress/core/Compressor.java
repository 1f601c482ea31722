/*
 * Queues image paths through a Builder, then compresses them either asynchronously on a cached
 * thread pool (compress) or on the caller's thread (start, reached through get, getFiles and
 * getString). Each image ends in one of three ways. It may be handed on unchanged through pass,
 * when the filter rejects it, it is under maxSize, it is already marked compressed or it has a net
 * URL. It may be compressed by CompressEngine and passed with the new path. Or it may be reported
 * to the listener as a failure. A shared countDown, set to the image count before work begins and
 * decremented once per finished image in the synchronized isCompleted, picks the call that ends
 * the batch by dismissing the dialog and sending the listener a copy of the image list.
 */
package com.raltedor.compress.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.raltedor.compress.core.bean.CompressorBean;
import com.raltedor.compress.core.core.CompressEngine;
import com.raltedor.compress.core.exception.CompressException;
import com.raltedor.compress.core.exception.CompressExceptionType;
import com.raltedor.compress.core.listener.CompressFilter;
import com.raltedor.compress.core.listener.CompressListener;
import com.raltedor.compress.core.listener.CompressSingleListener;
import com.raltedor.compress.core.listener.DialogListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class Compressor {

    /**
     * Not final: setTargetDir can replace it after construction, unlike every other setting copied
     * from the builder.
     */
    private String targetDir;
    /**
     * The builder's own list, not a copy; start() clears it after a synchronous run, which also
     * empties the builder.
     */
    private final List<CompressorBean> needCompressImages;
    private CompressEngine compressEngine;
    /**
     * The three pixel values are only exposed through getters here; their builder defaults are
     * 1000, 2000 and 1200.
     */
    private final int   unCompressMinPixel,
            unCompressNormalPixel,
            maxPixel,               //最大像素
            maxSize;                //当图片的大小小于maxSize时，不进行压缩
    private final boolean enablePixelCompress,      //启用尺寸压缩功能
            enableQualityCompress,  //启用质量压缩功能
            enableReserveRaw;       //是否保留原始图片

    private final DialogListener dialog;
    private final CompressFilter filter;
    private final CompressListener listener;
    /**
     * Built once per Compressor by createTaskDistributor; only the asynchronous compress() submits
     * work to it.
     */
    private final Executor taskDistributor;

    /**
     * Set to the image count before any image runs, and changed afterwards only inside the
     * synchronized isCompleted.
     */
    private int countDown;//线程中的倒计时

    /**
     * Null unless getFiles() created it, in which case pass() appends one File per passed image.
     */
    private List<File> compressedFiles;//最终压缩完成的文件，当start方法启动时不为空
    /**
     * Null unless getString() created it; pass() then appends each passed path.
     */
    private List<String> compressedString;//当start方法启动时不为空

    private Compressor(Builder builder) {
        this.needCompressImages = builder.needCompressImages;
        this.targetDir = builder.targetDir;
        this.unCompressMinPixel = builder.unCompressMinPixel;
        this.unCompressNormalPixel = builder.unCompressNormalPixel;
        this.maxPixel = builder.maxPixel;
        this.maxSize = builder.maxSize;
        this.enablePixelCompress = builder.enablePixelCompress;
        this.enableQualityCompress = builder.enableQualityCompress;
        this.enableReserveRaw = builder.enableReserveRaw;
        this.dialog = builder.dialog;
        this.filter = builder.filter;
        this.listener = builder.listener;
        // Must come after needCompressImages is assigned, because DefaultThreadFactory seeds its
        // thread counter from the list size.
        this.taskDistributor = createTaskDistributor();
        // Without a Context no engine is created, and images that reach the engine step are not
        // compressed.
        if (builder.context != null) {
            compressEngine = new CompressEngine(builder.context, this);
        }
    }

    /**
     * Entry point; the returned Builder starts with an empty list and the default settings.
     */
    public static Builder with(Context context) {
        return new Builder(context);
    }


    /**
     * 异步压缩所有图片
     */
    private void compress() {
        // An empty list returns quietly with no listener or dialog callback, whereas start()
        // throws for the same case.
        if (needCompressImages.isEmpty()) {
            return;
        }
        // One count per queued image. Each image decrements it exactly once through pass() or a
        // failure, and whichever call brings it to zero reports success.
        countDown = needCompressImages.size();
        if (listener != null) {
            listener.onCompressStart();
        }
        if (dialog != null) {
            dialog.show();
        }
        for (final CompressorBean next : needCompressImages) {
            // Each image is its own pool task, so images run concurrently and may finish in any
            // order; the filter is called on the worker thread.
            taskDistributor.execute(() -> {
                // An image the filter rejects is handed on unchanged, as a file under maxSize is.
                if (filter != null) {
                    //如果为true就去压缩
                    if (filter.apply(next.getOriginalPath())) {
                        compress(next);
                    } else {
                        pass(next, next.getOriginalPath());
                    }
                } else {
                    compress(next);
                }
            });
        }
    }

    /**
     * Decides one image's outcome. Every branch except the missing-engine one ends in pass or in a
     * failure that calls isCompleted, so each such image counts down once.
     */
    private void compress(final CompressorBean compressorBean) {
        // An empty path and a missing file both fail, and still count toward completion as an
        // engine failure does.
        if (TextUtils.isEmpty(compressorBean.getOriginalPath())) {
            if (listener != null) {
                listener.onCompressFailed(new CompressException(CompressExceptionType.PHOTOS_NULL));
            }
            if (isCompleted()) {
                onCompressTaskFinish();
            }
            return;
        }
        final File tmpFile = new File(compressorBean.getOriginalPath());
        if (!tmpFile.exists() || !tmpFile.isFile()) {
            //找不到该文件
            if (listener != null) {
                listener.onCompressFailed(new CompressException(CompressExceptionType.PHOTOS_NULL));
            }
            if (isCompleted()) {
                onCompressTaskFinish();
            }
            return;
        }
        // Example: with the default maxSize of 204800, a 153600-byte file is passed under its
        // original path, while a file of exactly 204800 bytes goes on to compression.
        if (tmpFile.length() < maxSize) {
            pass(compressorBean, compressorBean.getOriginalPath());
            return;
        }
        // A bean already marked compressed is passed with its original path, which also overwrites
        // its compressPath.
        if (compressorBean.isCompressed()) {
            pass(compressorBean, compressorBean.getOriginalPath());
            return;
        }
        //网络图片地址不为空，直接回调该数据
        if (!TextUtils.isEmpty(compressorBean.getNetPhotoUrl())) {
            pass(compressorBean, compressorBean.getOriginalPath());
            return;
        }

        // This branch only dismisses the dialog; it neither notifies the listener nor decrements
        // countDown for this image.
        if (compressEngine == null) {
            dismiss();
            return;
        }
        // pass and isCompleted are reached from whatever thread the engine invokes this callback
        // on.
        compressEngine.compress(compressorBean.getOriginalPath(), new CompressSingleListener() {
            @Override
            public void onCompressSuccessful(final String path) {
                //压缩成功
                pass(compressorBean, path);
            }

            @Override
            public void onCompressFailed(final CompressException e, final String photoPath) {
                //压缩失败
                if (listener != null) {
                    // The engine's own exception is replaced by a COMPRESS_FAILED one, sent
                    // together with the failing path.
                    listener.onCompressFailed(new CompressException(CompressExceptionType.COMPRESS_FAILED), photoPath);
                }
                if (isCompleted()) {
                    onCompressTaskFinish();
                }
            }
        });
    }


    /**
     * Used only by the missing-engine branch: it hides the dialog without reporting completion.
     */
    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 通过countDown对线程倒数来获取当前线程是否已经全部结束
     *
     * @return boolean
     */
    private synchronized boolean isCompleted() {
        // Pre-decrement, then compare: with 3 images the calls leave 2, 1 and 0, and only the
        // third returns true. Synchronized so concurrent pool tasks do not interleave their
        // decrements.
        return --countDown <= 0;
    }

    /**
     * 这个方法之后数据将不会再被修改，表示该图片已经压缩并，返回到调用方数据
     */
    private void onCompressTaskFinish() {
        // Reached from the call whose isCompleted returned true.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (listener != null) {
            // The listener gets a copy, so the clear() at the end of start() does not empty the
            // list it was handed.
            listener.onCompressSuccessful(new ArrayList<>(needCompressImages));
        }
    }

    /**
     * Records the result on the bean before counting down, so the final callback sees this bean's
     * compressed flag and path.
     */
    private void pass(final CompressorBean compressorBean, final String path) {
        compressorBean.setCompressed(true);
        compressorBean.setCompressPath(path);
        if (compressedString != null) {
            compressedString.add(path);
        }
        if (compressedFiles != null) {
            compressedFiles.add(new File(path));
        }
        if (isCompleted()) {
            onCompressTaskFinish();
        }
    }

    /**
     * 同步压缩，返回压缩后的图片信息
     */
    private List<CompressorBean> get() throws CompressException {
        //start会清空待压缩列表，先保留一份
        List<CompressorBean> photos = new ArrayList<>(needCompressImages);
        // The copy holds the same bean objects that pass() updates, so the returned beans carry
        // whatever compressPath and compressed flag start() gave them.
        start();
        return photos;
    }

    private List<File> getFiles() throws CompressException {
        // Created before start() so that pass() collects one File per passed image; images that
        // fail add nothing to it.
        compressedFiles = new ArrayList<>();
        start();
        return compressedFiles;
    }

    private List<String> getString() throws CompressException {
        // Same flow as getFiles, collecting path strings instead of File objects.
        compressedString = new ArrayList<>();
        start();
        return compressedString;
    }

    private void start() throws CompressException {
        // Unlike compress(), an empty list is an error here.
        if (needCompressImages.isEmpty()) {
            throw new CompressException(CompressExceptionType.PHOTOS_NULL);
        }
        countDown = needCompressImages.size();
        if (listener != null) {
            listener.onCompressStart();
        }
        if (dialog != null) {
            dialog.show();
        }
        // Runs on the caller's thread, one image at a time. The list is emptied after the last
        // compress call, so the listener gets every bean and after start() the list is empty.
        for (CompressorBean next : needCompressImages) {
            // Runs on the caller's thread with no pool, so the filter is not consulted on this
            // path.
            compress(next);
        }
        needCompressImages.clear();
    }

    public void setTargetDir(String targetDir) {
        this.targetDir = targetDir;
    }

    public String getTargetDir() {
        return targetDir;
    }

    public int getUnCompressMinPixel() {
        return unCompressMinPixel;
    }

    public int getUnCompressNormalPixel() {
        return unCompressNormalPixel;
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public boolean isEnablePixelCompress() {
        return enablePixelCompress;
    }

    public boolean isEnableQualityCompress() {
        return enableQualityCompress;
    }

    public boolean isEnableReserveRaw() {
        return enableReserveRaw;
    }

    /**
     * Names threads from one counter that starts at the image count. With 3 images the prefix
     * becomes images-pool-d-3-thread- and the threads are numbered from 4.
     */
    private class DefaultThreadFactory implements ThreadFactory {
        private final AtomicInteger poolOrThreadNumber = new AtomicInteger(needCompressImages.size());
        private final ThreadGroup group;
        private final int threadPriority;
        private final String namePrefix;

        DefaultThreadFactory(int threadPriority, String threadNamePrefix) {
            this.threadPriority = threadPriority;
            group = Thread.currentThread().getThreadGroup();
            namePrefix = threadNamePrefix + poolOrThreadNumber.getAndIncrement() +
                    "-thread-";
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            // A stack size of 0 leaves the choice to the VM; the daemon flag is then forced off
            // and the factory's priority applied.
            Thread t = new Thread(group, r, namePrefix + poolOrThreadNumber.getAndIncrement(), 0);
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            t.setPriority(threadPriority);
            return t;
        }
    }

    private Executor createTaskDistributor() {
        // A cached pool creates a new thread whenever no idle one is free, so a large batch can
        // start about one thread per image.
        return Executors.newCachedThreadPool(createThreadFactory());
    }

    private ThreadFactory createThreadFactory() {
        return new DefaultThreadFactory(Thread.NORM_PRIORITY, "images-pool-d-");
    }

    /**
     * Each terminal call (compress, get, getFiles, getString) builds a fresh Compressor that
     * shares this builder's list.
     */
    public static class Builder {
        private final Context context;
        private final List<CompressorBean> needCompressImages;
        private String targetDir;
        private int unCompressMinPixel = 1000;
        private int unCompressNormalPixel = 2000;
        private int maxPixel = 1200;
        /**
         * 200 * 1024 = 204800 bytes.
         */
        private int maxSize = 200 * 1024;
        private boolean enablePixelCompress = true;
        private boolean enableQualityCompress = true;
        private boolean enableReserveRaw = true;
        private DialogListener dialog;
        private CompressFilter filter;
        private CompressListener listener;

        Builder(Context context) {
            this.context = context;
            needCompressImages = new ArrayList<>();
        }

        public Builder load(File file) {
            // A null file throws here from getAbsolutePath; a null path string in load(String) is
            // still added as a bean.
            needCompressImages.add(CompressorBean.create(file.getAbsolutePath()));
            return this;
        }

        public Builder load(String string) {
            needCompressImages.add(CompressorBean.create(string));
            return this;
        }

        public Builder load(Uri uri) {
            needCompressImages.add(CompressorBean.with(uri));
            return this;
        }

        public Builder load(CompressorBean photo) {
            // Null beans are skipped, unlike the other single-item load overloads.
            if (photo != null) {
                needCompressImages.add(photo);
            }
            return this;
        }

        public <T> Builder load(List<T> list) {
            // Dispatches each element by its runtime type. A null element or any other type throws
            // IllegalArgumentException, and the elements before it stay added.
            for (T src : list) {
                if (src instanceof String) {
                    load((String) src);
                } else if (src instanceof File) {
                    load((File) src);
                } else if (src instanceof Uri) {
                    load((Uri) src);
                } else if (src instanceof CompressorBean) {
                    load((CompressorBean) src);
                } else {
                    throw new IllegalArgumentException("泛型T异常，必须是：String、File、Uri、PhotoBean");
                }
            }

            return this;
        }

        public Builder unCompressMinPixel(int unCompressMinPixel) {
            this.unCompressMinPixel = unCompressMinPixel;
            return this;
        }

        public Builder unCompressNormalPixel(int unCompressNormalPixel) {
            this.unCompressNormalPixel = unCompressNormalPixel;
            return this;
        }

        public Builder maxPixel(int maxPixel) {
            this.maxPixel = maxPixel;
            return this;
        }

        /**
         * 最大长度，超过这个长度就压缩，否则不进行压缩
         */
        public Builder maxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        /**
         * 是否开启尺寸压缩
         */
        public Builder enablePixelCompress(boolean enablePixelCompress) {
            this.enablePixelCompress = enablePixelCompress;
            return this;
        }

        /**
         * 是否开启质量压缩
         */
        public Builder enableQualityCompress(boolean enableQualityCompress) {
            this.enableQualityCompress = enableQualityCompress;
            return this;
        }

        /**
         * 是否保留原始文件。
         */
        public Builder enableReserveRaw(boolean enableReserveRaw) {
            this.enableReserveRaw = enableReserveRaw;
            return this;
        }

        public Builder targetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        /**
         * 设置压缩时显示的加载框
         */
        public Builder showCompressDialog(DialogListener dialog) {
            this.dialog = dialog;
            return this;
        }

        /**
         * 压缩过滤,判断是否开始压缩，在子线程进行调用
         */
        public Builder filter(CompressFilter filter) {
            this.filter = filter;
            return this;
        }

        /**
         * 设置回调
         */
        public Builder setCompressListener(CompressListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Private: callers never hold the Compressor and reach it only through the four terminal
         * methods.
         */
        private Compressor build() {
            return new Compressor(this);
        }

        /**
         * 触发压缩任务，由于无法取得压缩后返回值，将执行onCompressSuccessful回调
         */
        public void compress() {
            // Returns at once; results arrive only through the listener, and an empty list
            // produces no callback at all.
            build().compress();
        }

        /**
         * 同步方法，请在子线程中调用，返回的将是压缩后生成的所有文件本地路径列表
         */
        public List<String> getString() throws CompressException {
            return build().getString();
        }

        /**
         * 同步方法，请在子线程中调用，返回的将是压缩后的PhotoBean信息
         */
        public List<CompressorBean> get() throws CompressException {
            return build().get();
        }

        /**
         * 同步方法，请在子线程中调用，返回的将是压缩后生成的所有文件列表
         */
        public List<File> getFiles() throws CompressException {
            return build().getFiles();
        }
    }
}
