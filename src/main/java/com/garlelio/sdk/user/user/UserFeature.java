/*
 * Names the features that an account's feature set can contain.
 */
package com.garlelio.sdk.user.user;

public enum UserFeature {
    LIBRARY,
    AD_FREE,
    TAGS,
    SEARCH,
    ANNOTATIONS,
}
