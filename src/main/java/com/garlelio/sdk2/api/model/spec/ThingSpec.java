package com.garlelio.sdk2.api.model.spec;

/**
 * The model mapper under another name.
 */
public interface ThingSpec<T, W, R, S> extends ModelMapper<T, W, R, S> {
}
