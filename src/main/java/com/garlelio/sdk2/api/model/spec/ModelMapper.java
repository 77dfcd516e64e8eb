package com.garlelio.sdk2.api.model.spec;

/**
 * A codec that also merges models of its type.
 */
public interface ModelMapper<T, W, R, S> extends Codec<T, W, R, S> {
}
