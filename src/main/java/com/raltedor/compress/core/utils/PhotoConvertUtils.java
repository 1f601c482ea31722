/*
 * Converts image paths into CompressorBean lists, and back into a list of network addresses or one
 * joined string. Each input shape has its own images2Photos overload, and null input yields an
 * empty list rather than null.
 */
package com.raltedor.compress.core.utils;

import android.text.TextUtils;

import com.raltedor.compress.core.bean.CompressorBean;

import java.util.ArrayList;

/**
 * ClassName      PhotoConvertUtils
 * <p>
 * Description    图片格式转换工具类
 */
public class PhotoConvertUtils {

    /**
     * 单张图片
     */
    public static ArrayList<CompressorBean> images2Photos(String images) {
        ArrayList<CompressorBean> selectedPhotos = new ArrayList<>();
        // A null or empty string gives an empty list, so callers can iterate without a null check.
        if (TextUtils.isEmpty(images)) {
            return selectedPhotos;
        }
        selectedPhotos.add(CompressorBean.create(images));
        return selectedPhotos;
    }

    /**
     * 多张图片
     */
    public static ArrayList<CompressorBean> images2Photos(String[] images) {
        ArrayList<CompressorBean> selectedPhotos = new ArrayList<>();
        if (images == null) {
            return selectedPhotos;
        }
        // Elements are passed to CompressorBean.create as they are; null or empty entries are not
        // skipped here.
        for (String image : images) {
            selectedPhotos.add(CompressorBean.create(image));
        }
        return selectedPhotos;
    }

    /**
     * 多张图片
     */
    public static ArrayList<CompressorBean> images2Photos(ArrayList<String> images) {
        ArrayList<CompressorBean> selectedPhotos = new ArrayList<>();
        if (images == null) {
            return selectedPhotos;
        }
        for (int i = 0; i < images.size(); i++) {
            selectedPhotos.add(CompressorBean.create(images.get(i)));
        }
        return selectedPhotos;
    }

    /**
     * 把List<CompressorBean>变为网络地址list接口可以用的List<String>
     */
    public static ArrayList<String> photoListParams(ArrayList<CompressorBean> selectedPhotos) {
        ArrayList<String> selectedImages = new ArrayList<>();
        if (selectedPhotos == null) {
            return selectedImages;
        }
        for (int i = 0; i < selectedPhotos.size(); i++) {
            // Only items with a non-empty network URL are kept, so the result can be shorter than
            // the input.
            if (!TextUtils.isEmpty(selectedPhotos.get(i).getNetPhotoUrl()))
                selectedImages.add(selectedPhotos.get(i).getNetPhotoUrl());
        }
        return selectedImages;
    }

    /**
     * @param split          分割符
     * @return 转变为string
     */
    public static String photoStringParams(ArrayList<CompressorBean> selectedPhotos, String split) {
        // Null input returns null here, unlike the list converters, which return an empty list.
        if (selectedPhotos == null) return null;
        String pics = null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selectedPhotos.size(); i++) {
            if (!TextUtils.isEmpty(selectedPhotos.get(i).getNetPhotoUrl()))
                sb.append(selectedPhotos.get(i).getNetPhotoUrl() + split);
        }

        // An empty builder means no item had a URL, so null is returned; with split "; " and URLs
        // a and b, sb is "a; b; " and two characters are cut.
        if (!TextUtils.isEmpty(sb)) {
            // Drops the trailing split, giving "a,b".
            pics = sb.substring(0, sb.length() - split.length());
        }
        return pics;
    }
}
