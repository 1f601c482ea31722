/*
 * Callback contract for batch compression: a start notice, success with the resulting
 * CompressorBean list, and failure with a CompressException plus optional message strings.
 */
package com.raltedor.compress.core.listener;

import com.raltedor.compress.core.bean.CompressorBean;
import com.raltedor.compress.core.exception.CompressException;

import java.util.List;

public interface CompressListener {
    //开始压缩
    void onCompressStart();

    /**
     * 压缩成功返回
     *
     * @param photos 压缩后的集合
     */
    void onCompressSuccessful(List<CompressorBean> photos);

    /**
     * 压缩失败回调
     *
     * @param exception 异常信息
     */

    void onCompressFailed(CompressException exception, String... message);
}
