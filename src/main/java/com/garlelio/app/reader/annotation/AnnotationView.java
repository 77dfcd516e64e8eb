/*
 * A list row that shows a saved highlight: its quote is painted with a HighlightSpan, and an
 * optional item view below it can be shown or hidden. bind stores the annotation and item and must
 * run before any of the three click handlers or expand, since they all read those fields. Delete
 * asks for confirmation and then submits a delete-annotation action. Share and recommend both pass
 * the quote and a UI context tagged with the annotation id to ShareLauncher and differ only in
 * which ShareLauncher method they call. The view provides its own action context with the view
 * name "highlights".
 */
package com.garlelio.app.reader.annotation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.share.ShareLauncher;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk2.PocketApi;
import com.garlelio.sdk2.analytics.context.ActionContextProvider;
import com.garlelio.sdk2.analytics.context.TrackingParams;
import com.garlelio.sdk2.analytics.context.TrackingResult;
import com.garlelio.sdk2.api.dispatch.ActionConverters;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.api.generated.thing.Annotation;
import com.garlelio.sdk2.view.model.item.AbstractPostItemView;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.view.ThemedConstraintLayout;

public class AnnotationView extends ThemedConstraintLayout implements ActionContextProvider {

    /**
     * These resources and views are filled in by ButterKnife.bind in the constructor.
     */
    @BindColor(R.color.highlight_bg) ColorStateList highlightBackground;
    @BindDimen(R.dimen.highlight_line_margin) int highlightMargin;
    @BindDimen(R.dimen.highlight_horizontal_line_padding) int highlightHorizontalLinePadding;
    @BindDimen(R.dimen.highlight_line_spacing_extra) int highlightLineSpacingExtra;

    @BindView(R.id.selection) TextView selection;
    @BindView(R.id.item) AbstractPostItemView itemView;
    @BindView(R.id.divider) View divider;
    @BindView(R.id.padded_divider) View paddedDivider;
    @BindView(R.id.darker_divider) View darkerDivider;
    private Annotation annotation;
    private Item2 item;

    public enum DividerStyle {
        NONE,
        FULL_WIDTH,
        PADDED,
        FULL_WIDTH_DARKER
    }

    public AnnotationView(Context context) {
        this(context, null);
    }

    public AnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.annotationViewStyle);
        // The layout must be inflated into this view before ButterKnife.bind, so the bound ids can
        // be found.
        inflate(context, R.layout.view_annotation, this);
        ButterKnife.bind(this);
    }

    @OnClick void onDeleteClick() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.annotations_delete_confirm)
                .setPositiveButton(R.string.ac_delete, (d, w) -> {
                    PocketApi api = App.from(getContext()).getApi();
                    // Passes this view as the ActionContextProvider, whose getActionContext names
                    // the "highlights" view.
                    TrackingResult result = TrackingParams.forAction(this, annotation);
                    // The action carries the annotation, the item converted through
                    // ActionConverters, and the time and context from the tracking result.
                    api.submit(null, api.spec().actions().deleteAnnotation()
                            .annotation(annotation)
                            .item(ActionConverters.fromItem(item))
                            .time(result.time)
                            .context(result.context)
                            .build());
                })
                .setNegativeButton(R.string.ac_cancel, null)
                .show();
    }

    @OnClick void onShareClick() {
        ActivityHost host = ActivityHost.from(getContext());
        String message = annotation.quote; // message to share along with link = the quote
        UiContext uiContext = UiContext.from(TrackingParams.actionContext(this));
        // The annotation id is added to the tracking data so the share is tied to this highlight.
        uiContext.getData().put("annotation_id", annotation.annotationId);
        ShareLauncher.shareItem(host, item, message, uiContext);
    }

    @OnClick void onRecommendClick() {
        ActivityHost host = ActivityHost.from(getContext());
        String message = annotation.quote; // message to share along with link = the quote
        UiContext uiContext = UiContext.from(TrackingParams.actionContext(this));
        uiContext.getData().put("annotation_id", annotation.annotationId);
        // Builds the same message and context as onShareClick, but shares to the app instead.
        ShareLauncher.shareItemToApp(host, item, message, uiContext);
    }

    public void bind(Annotation annotation, Item2 item) {
        String text = annotation.quote;
        SpannableString s = new SpannableString(text);
        // One span covers the whole quote, from 0 to its length. The drawable-state wrapper lets
        // the span pick the highlight color from the TextView's current state each time it draws.
        s.setSpan(new HighlightSpan(
                        highlightMargin,
                        highlightHorizontalLinePadding,
                        highlightLineSpacingExtra,
                        highlightBackground,
                        TextViewDrawableState.wrap(selection)),
                0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        selection.setText(s);
        this.annotation = annotation;
        this.item = item;
    }

    public Annotation getAnnotation() {
        return annotation;
    }

    public void expand() {
        // Binds the item stored by bind each time before showing it, so expand needs bind to have
        // run first.
        itemView.bindItem(item);
        itemView.setVisibility(VISIBLE);
    }

    public void collapse() {
        itemView.setVisibility(GONE);
    }

    public void setDivider(DividerStyle style) {
        // Each divider is visible only for its own style, so at most one shows and NONE hides all
        // three.
        ViewMargins.setVisible(divider, style == DividerStyle.FULL_WIDTH);
        ViewMargins.setVisible(paddedDivider, style == DividerStyle.PADDED);
        ViewMargins.setVisible(darkerDivider, style == DividerStyle.FULL_WIDTH_DARKER);
    }

    @Override
    public ActionContext getActionContext() {
        return new ActionContext.Builder().view("highlights").build();
    }
}
