/*
 * Assigns the sixteen view fields of InstantReaderActivity from the activity's layout and clears
 * them on unbind. The constructor must run after the layout is inflated, because each field is
 * looked up by id under source. A missing view, or one of the wrong type, throws an exception
 * naming the field. unbind releases every reference in one pass and refuses a second call.
 */
package com.garlelio.app.instantreader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;

public class InstantReaderActivity_ViewBinding implements Unbinder {
  private InstantReaderActivity target;

  public InstantReaderActivity_ViewBinding(InstantReaderActivity target, View source) {
    this.target = target;

    // Fields declared as ViewGroup, CompoundButton, TextView or InstantReaderWebView are checked
    // against that type; the rest are stored as plain View.
    target.parent = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.parent, "field 'parent'", ViewGroup.class);
    target.logo = butterknife.internal.Utils.findRequiredView(source, R.id.logo, "field 'logo'");
    target.articleViewToggle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.article_view_toggle, "field 'articleViewToggle'", CompoundButton.class);
    target.share = butterknife.internal.Utils.findRequiredView(source, R.id.share, "field 'share'");
    target.articleViewTooltipCaret = butterknife.internal.Utils.findRequiredView(source, R.id.article_view_tooltip_caret, "field 'articleViewTooltipCaret'");
    target.articleViewTooltip = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.article_view_tooltip, "field 'articleViewTooltip'", TextView.class);
    target.article = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.article, "field 'article'", ViewGroup.class);
    // Both web views must be the custom subclass so the activity can read their touch streams.
    target.webView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", InstantReaderWebView.class);
    target.articleView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.article_view, "field 'articleView'", InstantReaderWebView.class);
    target.progress = butterknife.internal.Utils.findRequiredView(source, R.id.progress, "field 'progress'");
    target.bottomSheet = butterknife.internal.Utils.findRequiredView(source, R.id.bottom_sheet, "field 'bottomSheet'");
    target.recsTooltipShadow = butterknife.internal.Utils.findRequiredView(source, R.id.recs_tooltip_drop_shadow, "field 'recsTooltipShadow'");
    target.recsTooltip = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recs_tooltip, "field 'recsTooltip'", TextView.class);
    target.recsTooltipCaret = butterknife.internal.Utils.findRequiredView(source, R.id.recs_tooltip_caret, "field 'recsTooltipCaret'");
    target.recs = butterknife.internal.Utils.findRequiredView(source, R.id.recs, "field 'recs'");
    // The recommendations header uses the generic id header, the same id ItemFeedBinding binds as
    // its own header field.
    target.recsHeader = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.header, "field 'recsHeader'", TextView.class);
  }

  @Override
  public void unbind() {
    InstantReaderActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first marks this binder as used, so any later unbind throws.
    this.target = null;

    target.parent = null;
    target.logo = null;
    target.articleViewToggle = null;
    target.share = null;
    target.articleViewTooltipCaret = null;
    target.articleViewTooltip = null;
    target.article = null;
    target.webView = null;
    target.articleView = null;
    target.progress = null;
    target.bottomSheet = null;
    target.recsTooltipShadow = null;
    target.recsTooltip = null;
    target.recsTooltipCaret = null;
    target.recs = null;
    target.recsHeader = null;
  }
}
