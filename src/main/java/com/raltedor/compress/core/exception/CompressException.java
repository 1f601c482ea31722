/*
 * Checked exception whose message comes from a CompressExceptionType, stored both as the standard
 * message and as detailMessage.
 */
package com.raltedor.compress.core.exception;

public class CompressException extends Exception {
    private final String detailMessage;

    public CompressException(CompressExceptionType exceptionType) {
        super(exceptionType.getStringValue());
        this.detailMessage = exceptionType.getStringValue();
    }

    public String getDetailMessage() {
        return detailMessage;
    }
}
