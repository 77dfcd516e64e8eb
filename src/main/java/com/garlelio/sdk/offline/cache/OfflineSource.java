/*
 * Enum with two constants, ALWAYS and ONLY_WHEN_SPACE_AVAILABLE, and no fields.
 */
package com.garlelio.sdk.offline.cache;

public enum  OfflineSource {
    ALWAYS,
    ONLY_WHEN_SPACE_AVAILABLE
}
