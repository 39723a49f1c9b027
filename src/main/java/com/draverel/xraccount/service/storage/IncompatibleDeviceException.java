/*
 * Thrown when the device lacks the cipher the credentials are encrypted with.
 */
package com.draverel.xraccount.service.storage;

public class IncompatibleDeviceException extends CryptoException {

    public IncompatibleDeviceException(Throwable throwable) {
        super("The device is not compatible with the CryptoUtil class", throwable);
    }
}
