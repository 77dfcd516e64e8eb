/*
 * A runtime exception whose message is the given type and whose cause is the wrapped throwable.
 */
package com.garlelio.sdk.debug;

@SuppressWarnings("UnusedDeclaration")
public class WrappedException extends RuntimeException {

    public WrappedException(Throwable wrapped, String type) {
        super(type, wrapped);
    }

}
