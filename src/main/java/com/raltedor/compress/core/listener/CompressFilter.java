/*
 * Single-method callback that judges an image path, returning a boolean.
 */
package com.raltedor.compress.core.listener;

public interface CompressFilter {
    boolean apply(String path);
}
