/*
 * Unchecked wrapper for encrypt or decrypt failures; the credentials manager catches it.
 */
package com.draverel.xraccount.service.storage;

/**
 * An Exception for a crypto operation
 */
public class CryptoException extends RuntimeException {

    public CryptoException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
