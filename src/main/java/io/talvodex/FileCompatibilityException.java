/*
 * Checked IOException subtype whose constructors forward any message and cause to IOException, so
 * callers can handle it as an I/O failure.
 */
package io.talvodex;

import java.io.IOException;

class FileCompatibilityException extends IOException {
    public FileCompatibilityException() {
    }

    public FileCompatibilityException(String detailMessage) {
        super(detailMessage);
    }

    public FileCompatibilityException(String message, Throwable cause) {
        super(message, cause);
    }

    public FileCompatibilityException(Throwable cause) {
        super(cause);
    }
}
