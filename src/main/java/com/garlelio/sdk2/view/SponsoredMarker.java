package com.garlelio.sdk2.view;

/**
 * Marker type for {@link SponsoredItemActions}.
 */
public interface SponsoredMarker {

}
