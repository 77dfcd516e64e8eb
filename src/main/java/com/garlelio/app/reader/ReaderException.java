/*
 * Unchecked exception that carries a message plus a separate reason string.
 */
package com.garlelio.app.reader;

public class ReaderException extends RuntimeException {
    /**
     * Why an error occurred.
     */
    private final String reason;

    public ReaderException(String message, String reason) {
        super(message);
        this.reason = reason;
    }
}
