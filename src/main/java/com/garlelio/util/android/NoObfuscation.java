package com.garlelio.util.android;

/**
 * Marks classes whose member names must stay as written, such as objects handed to a web view's
 * JavaScript.
 */
public interface NoObfuscation {
}
