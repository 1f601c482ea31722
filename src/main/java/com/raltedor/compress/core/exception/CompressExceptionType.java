/*
 * Lists the kinds of compression failure, each paired with a fixed Chinese message string that
 * CompressException copies into its own message.
 */
package com.raltedor.compress.core.exception;

public enum CompressExceptionType {
    PERMISSION_FAILED("权限异常"),
    PHOTOS_NULL("需要压缩的图片为空"),
    BITMAP_NULL("Bitmap对象为空"),
    COMPRESS_FAILED("压缩失败"),
    INSERT_IMAGE_FAILED("更新图库失败"),
    SAVE_FAILED("保存图片失败"),
    NO_CAMERA("设备没有相机");

    String stringValue;

    CompressExceptionType(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }
}
