/*
 * Wraps an API Item and chooses among its overlapping fields: titles fall back from resolved to
 * given to plain title to a URL, and URLs are picked among the AMP, resolved and given variants.
 * The presenter loads getDisplayUrl and uses getCanonicalUrl for feeds and sharing.
 */
package com.garlelio.app.instantreader;

import com.garlelio.sdk2.api.generated.thing.Image;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.util.json.UrlUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

class ReaderItem {
    private final Item item;

    static ReaderItem of(Item item) {
        return new ReaderItem(item);
    }

    private ReaderItem(Item item) {
        this.item = item;
    }

    String getItemId() {
        return item.itemId;
    }

    String getTitle() {
        // Blank strings count as missing, so a whitespace-only resolved title falls through to the
        // given title.
        if (StringUtils.isNotBlank(item.resolvedTitle)) {
            return item.resolvedTitle;
        }
        if (StringUtils.isNotBlank(item.givenTitle)) {
            return item.givenTitle;
        }
        if (StringUtils.isNotBlank(item.title)) {
            return item.title;
        }
        return getDomainUrl();
    }

    String getCanonicalUrl() {
        // With no usable resolved URL the given URL is returned, so givenUrl must be set in that
        // case.
        if (item.resolvedUrl != null && StringUtils.isNotBlank(item.resolvedUrl.url)) {
            return item.resolvedUrl.url;
        }
        return item.givenUrl.url;
    }

    String getDisplayUrl() {
        // The AMP URL wins, so an item with both AMP and resolved URLs displays the AMP one.
        if (item.ampUrl != null && StringUtils.isNotBlank(item.ampUrl.url)) {
            return item.ampUrl.url;
        }
        return getCanonicalUrl();
    }

    /**
     * Prefers the given URL, the reverse of the order getCanonicalUrl uses.
     */
    String getDomainUrl() {
        if (item.givenUrl != null && StringUtils.isNotBlank(item.givenUrl.url)) {
            return item.givenUrl.url;
        }
        return item.resolvedUrl.url;
    }

    String getHost() {
        return StringUtils.replace(UrlUtil.extractHost(getDomainUrl()), "www.", "");
    }

    String getImageUrl() {
        List<Image> images = item.images;
        // The first image's src wins over topImageUrl; with neither, null is returned.
        if (images != null && images.size() > 0) {
            return images.get(0).src;
        }
        if (item.topImageUrl != null) {
            return item.topImageUrl.url;
        }
        return null;
    }
}
