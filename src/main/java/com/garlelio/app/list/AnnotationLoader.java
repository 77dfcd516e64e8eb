/*
 * Loads pages of recent annotations from the API and turns each page into a flat list of rows, one
 * per annotation, grouped by the item they belong to. AnnotationLoader plugs an AnnotationSource
 * into the paged list. The source issues one request per page label, where the label is the
 * numeric offset written as a string, and keeps the latest request for each label. On a response
 * it groups annotations by item, orders the groups by each item's largest patch value, flattens
 * them and posts the page to the callback through the app executor. Failures post an unsuccessful
 * empty page instead.
 */
package com.garlelio.app.list;

import com.garlelio.app.AppExecutor;
import com.garlelio.app.AppMode;
import com.garlelio.app.App;
import com.garlelio.app.reader.annotation.AnnotationComparator;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.util.paging.DefaultPagedList;
import com.garlelio.sdk.util.paging.PageLoader;
import com.garlelio.sdk2.PocketApi;
import com.garlelio.sdk2.api.dispatch.ActionConverters;
import com.garlelio.sdk2.api.generated.thing.Annotation;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.model.ApiRequest;
import com.garlelio.sdk2.api.model.Syncer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A paging loader for recent annotation rows
 */
final class AnnotationLoader extends DefaultPagedList<AnnotationRow> {

    /**
     * Hands the paged list the same AnnotationSource that was given to the constructor, by way of
     * source().
     */
    @Override
    protected PageLoader<AnnotationRow> getLoader() {
        return source();
    }

    AnnotationLoader(PocketApi api) {
        super(new AnnotationSource(api));
    }

    /**
     * The cast holds because the constructor always passes an AnnotationSource to super.
     */
    protected AnnotationSource source() {
        return (AnnotationSource) super.getLoader();
    }

    /**
     * Resets the paged list first, then cancels every request the source still tracks, so loads
     * started before the reset are stopped.
     */
    @Override public void resetState() {
        super.resetState();
        source().cancelAll();
    }

    private static class AnnotationSource implements PageLoader<AnnotationRow> {

        /**
         * Label of the first page, which is parsed back to offset 0 when the request is built.
         */
        private static final String ZERO = String.valueOf(0);

        private final PocketApi api;
        /**
         * Remembers the page label under which each item first arrived, and an item is only turned
         * into rows on that page. For example, an item first returned on page "0" and again on
         * page "20" is skipped on "20".
         */
        private final Map<Item, String> itemLabels = new HashMap<>();
        /**
         * Holds the largest patch value per item while the current response is grouped; sortGroups
         * reads it, and it is cleared after each response.
         */
        private final Map<Item2, String> sortKeys = new HashMap<>();
        /**
         * Latest request per page label, so a repeated load of the same label can cancel the
         * earlier one.
         */
        private final Map<String, ApiRequest> pendingRequests = new HashMap<>();
        private final AnnotationComparator annotationOrder = new AnnotationComparator();

        private AnnotationSource(PocketApi api) {
            this.api = api;
        }

        @Override
        public void loadFirstPage(int fetchSize, LoadCallback<AnnotationRow> callback) {
            loadPageAsync(ZERO, fetchSize, callback);
        }

        @Override
        public PageResult<AnnotationRow> loadPage(String label, int fetchSize) {
            return null;
        }

        @Override
        public void loadPageAsync(String label, int fetchSize, LoadCallback<AnnotationRow> callback) {
            AppExecutor executor = App.getApp().getExecutor();
            // Any failure, whether from the request or from processing the response, ends as an
            // unsuccessful EmptyResult posted to the callback for this label.
            Syncer.Callbacks.ErrorCallback errorCb = (error, failure) ->
                    executor.post(() -> callback.onPageLoaded(label, fetchSize, new EmptyResult<>()));

            // A new load for a label replaces one that is still in flight for the same label.
            if (pendingRequests.containsKey(label)) {
                pendingRequests.get(label).cancel();
            }

            // A null label is treated as offset 0; any other label must parse as an integer.
            ApiRequest t = api.request(api.spec().things().getAnnotations()
                    .offset(label != null ? Integer.valueOf(label) : 0)
                    .count(fetchSize).build(), response -> {
                try {
                    List<List<AnnotationRow>> itemHighlights = groupAnnotations(label, response.items);
                    sortGroups(itemHighlights);
                    // atEnd depends on the raw item count from the server, not on how many rows
                    // survived grouping, so a page whose items were all skipped still lets paging
                    // continue.
                    LoadedResult result = new LoadedResult(flatten(itemHighlights), response.items.isEmpty());
                    executor.post(() -> callback.onPageLoaded(label, fetchSize, result));
                    // Clearing after the sort keeps the keys from one page out of the next page's
                    // ordering.
                    sortKeys.clear();

                } catch (Throwable e) {
                    // Internal builds rethrow so processing errors surface; other builds report
                    // them as a failed page.
                    if (AppMode.isInternal()) {
                        throw e;
                    }
                    else {
                        errorCb.onError(e, null);
                    }

                }

            }, errorCb);

            // Replaces any earlier entry for this label.
            pendingRequests.put(label, t);
        }

        // go through raw list of annotations and bind it to items
        private List<List<AnnotationRow>> groupAnnotations(String label, List<Item> response) {
            List<List<AnnotationRow>> groupedAnnotations = new ArrayList<>(response.size());
            for (Item it : response) {
                if (!itemLabels.containsKey(it)) {
                    itemLabels.put(it, label);
                }

                // Items with no annotations produce no group, so every group added below is
                // non-empty.
                if (itemLabels.get(it).equals(label) && it.annotations != null && !it.annotations.isEmpty()) {
                    ArrayList<Annotation> annotations = new ArrayList<>(it.annotations);
                    // Sorts a copy, so the item's own annotation list keeps its order; the
                    // comparator sets the order of rows within the group.
                    Collections.sort(annotations, annotationOrder);

                    int size = annotations.size();
                    List<AnnotationRow> rows = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        Annotation annotation = annotations.get(i);
                        AnnotationRow.ItemPosition position;
                        // The last row of a group marks the boundary to the next item, and only
                        // the first row is expanded. With three annotations the positions are
                        // INSIDE_ITEM, INSIDE_ITEM, BETWEEN_ITEMS, and a lone annotation is both
                        // first and BETWEEN_ITEMS.
                        if (i == size - 1) {
                            position = AnnotationRow.ItemPosition.BETWEEN_ITEMS;
                        }
                        else {
                            position = AnnotationRow.ItemPosition.INSIDE_ITEM;
                        }

                        AnnotationRow row = new AnnotationRow(annotation, ActionConverters.convert(it),
                                i == 0, position);
                        rows.add(row);

                        // We group annotations by their item, so they can be displayed like they are
                        // grouped in the item view. When ordering between groups, we track the maximum
                        // order for each item, and use it to compare them
                        String sort = annotation.patch;
                        // Keyed by the converted item, so all rows of one item share one entry;
                        // patch values are compared as strings.
                        if (!sortKeys.containsKey(row.item) || sortKeys.get(row.item).compareTo(sort) < 0) {
                            sortKeys.put(row.item, sort);
                        }
                    }

                    groupedAnnotations.add(rows);
                }

            }
            return groupedAnnotations;
        }


        /**
         * Sorts groups in descending order of their keys. Each key is looked up through the
         * group's first row, which exists because groups are never empty.
         */
        private void sortGroups(List<List<AnnotationRow>> rows) {
            Collections.sort(rows, (a, b) -> {
                String aSort = sortKeys.get(a.get(0).item);
                String bSort = sortKeys.get(b.get(0).item);
                return bSort.compareTo(aSort);
            });
        }

        private List<AnnotationRow> flatten(List<List<AnnotationRow>> itemHighlights) {
            List<AnnotationRow> flattened = new ArrayList<>();
            for (List<AnnotationRow> ih : itemHighlights) {
                flattened.addAll(ih);
            }
            return flattened;
        }

        /**
         * Cancels each tracked request but leaves it in the map.
         */
        public void cancelAll() {
            for (ApiRequest t : pendingRequests.values()) {
                t.cancel();
            }
        }

        /**
         * A successful page whose getPageInfo returns null.
         */
        private static class LoadedResult implements PageResult<AnnotationRow> {

            private final List<AnnotationRow> items;
            private final boolean atEnd;

            LoadedResult(List<AnnotationRow> items, boolean atEnd) {
                this.items = items;
                this.atEnd = atEnd;
            }

            @Override
            public List<AnnotationRow> getItems() {
                return items;
            }

            @Override
            public boolean isAtEnd() {
                return atEnd;
            }

            @Override
            public boolean isSuccess() {
                return true;
            }

            @Override
            public PageInfo getPageInfo() {
                return null;
            }
        }

        /**
         * An unsuccessful page with null items; it does not mark the end of the list.
         */
        private static class EmptyResult<T> implements PageResult<T> {

            @Override
            public PageInfo getPageInfo() {
                return new PageInfo() {

                    @Override
                    public String getCursor() {
                        return null;
                    }

                    @Override
                    public int getOffset() {
                        return 0;
                    }

                };
            }

            @Override
            public boolean isSuccess() {
                return false;
            }

            @Override
            public List<T> getItems() {
                return null;
            }

            @Override
            public boolean isAtEnd() {
                return false;
            }

        };

    }

}
