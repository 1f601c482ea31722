/*
 * Carries one image through compression: its source path, the path after compression, and flags
 * for crop, compression and upload state. The remaining fields are only stored and returned here.
 * Compressor reads originalPath, the compressed flag and netPhotoUrl to decide whether to
 * compress, then writes compressPath and sets the flag once the image is done. Two beans are equal
 * when their originalPath values are equal, or when both are null.
 */
package com.raltedor.compress.core.bean;

import android.net.Uri;

import java.io.Serializable;

public class CompressorBean implements Serializable {

    private String originalPath;
    private String cropPath;
    private String compressPath;
    private String netPhotoUrl;//网络地址
    private String photoPixel;//图片像素
    private String photoSize;//图片大小
    private boolean isUploaded;//图片是否上传成功
    private boolean cropped;//判断图片是否已经裁剪
    /**
     * Set by Compressor.pass; a bean already marked true is passed on without going to the engine
     * again.
     */
    private boolean compressed;//判断图片是否已经压缩
    private long uploadLength;
    private int group;

    public CompressorBean() {
    }

    /**
     * with() goes through these private constructors and create() uses the public one plus the
     * setter; both leave only originalPath set.
     */
    private CompressorBean(String originalPath) {
        this.originalPath = originalPath;
    }

    private CompressorBean(Uri photoUri) {
        // Keeps only the URI's path component; the scheme and authority are dropped.
        this.originalPath = photoUri.getPath();
    }

    public static CompressorBean with(String originalPath) {
        return new CompressorBean(originalPath);
    }

    public static CompressorBean with(Uri photoUri) {
        return new CompressorBean(photoUri);
    }

    public static CompressorBean create(String originalPath) {
        CompressorBean photoBean = new CompressorBean();
        photoBean.setOriginalPath(originalPath);
        return photoBean;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getCropPath() {
        return cropPath;
    }

    public void setCropPath(String cropPath) {
        this.cropPath = cropPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getNetPhotoUrl() {
        return netPhotoUrl;
    }

    public void setNetPhotoUrl(String netPhotoUrl) {
        this.netPhotoUrl = netPhotoUrl;
    }

    public String getPhotoPixel() {
        return photoPixel;
    }

    public void setPhotoPixel(String photoPixel) {
        this.photoPixel = photoPixel;
    }

    public String getPhotoSize() {
        return photoSize;
    }

    public void setPhotoSize(String photoSize) {
        this.photoSize = photoSize;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }

    public long getUploadLength() {
        return uploadLength;
    }

    public void setUploadLength(long uploadLength) {
        this.uploadLength = uploadLength;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public boolean isCropped() {
        return cropped;
    }

    public void setCropped(boolean cropped) {
        this.cropped = cropped;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    @Override
    public boolean equals(Object obj) {
        // Only originalPath is compared, so two beans for the same path with different compress or
        // upload state are equal.
        if (this == obj) {
            return true;
        }

        if (obj instanceof CompressorBean) {
            CompressorBean photo = (CompressorBean) obj;
            return originalPath != null ? originalPath.equals(photo.originalPath) : photo.originalPath == null;
        }

        // Reached only for objects that are not CompressorBean; since this == obj already failed,
        // Object.equals returns false here.
        return super.equals(obj);
    }
}
