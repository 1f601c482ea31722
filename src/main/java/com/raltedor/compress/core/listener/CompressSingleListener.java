package com.raltedor.compress.core.listener;

import com.raltedor.compress.core.exception.CompressException;

/**
 * Callbacks for compressing one photo; success reports only the resulting path.
 */
public interface CompressSingleListener {

    /**
     * 压缩成功返回
     *
     * @param photoPath 压缩后的图片路径
     */
    void onCompressSuccessful(String photoPath);

    /**
     * 压缩失败回调
     *
     * @param exception 异常信息
     */

    void onCompressFailed(CompressException exception, String message);
}
