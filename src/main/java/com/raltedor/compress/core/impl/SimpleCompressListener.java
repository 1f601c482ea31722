/*
 * No-op CompressListener whose three callbacks have empty bodies, so a subclass can override only
 * the callbacks it needs and ignore the rest.
 */
package com.raltedor.compress.core.impl;

import com.raltedor.compress.core.bean.CompressorBean;
import com.raltedor.compress.core.exception.CompressException;
import com.raltedor.compress.core.listener.CompressListener;

import java.util.List;

public class SimpleCompressListener implements CompressListener {
    @Override
    public void onCompressStart() {

    }

    @Override
    public void onCompressSuccessful(List<CompressorBean> photos) {

    }

    @Override
    public void onCompressFailed(CompressException exception, String... message) {

    }
}
